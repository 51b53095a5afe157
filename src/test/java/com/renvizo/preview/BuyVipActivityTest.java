package com.renvizo.preview;

import static com.renvizo.testsupport.WeChatPayTestSupport.idle;
import static com.renvizo.testsupport.WeChatPayTestSupport.startAnswer;
import static com.renvizo.testsupport.WeChatPayTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.renvizo.main.SettingsTestSupport;
import com.renvizo.network.TokenRequest;
import com.renvizo.stub.backend.BackendState;
import com.renvizo.stub.wechat.WeChatStandIn;
import com.renvizo.testsupport.Backend;
import com.renvizo.testsupport.Finger;
import com.renvizo.testsupport.WeChatPayTestSupport;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/**
 * The domestic VIP page lists the plans, orders one, pays through WeChat, and stays unpaid. The
 * page's controls are tapped through the window at the size StartApp draws.
 */
@RunWith(RobolectricTestRunner.class)
// The WeChat SDK's classes carry no stack-map frames (Java 7 class files, verified by the JVM):
// Robolectric instruments them and so rewrites them with frames.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, instrumentedPackages = "com.tencent.mm.opensdk", qualifiers = "w360dp-h780dp-xxhdpi")
public class BuyVipActivityTest {
    @Rule
    public final Backend backend = new Backend();

    private Context context;
    private BuyVipActivity page;

    @Before
    public void setUp() {
        context = SettingsTestSupport.reset();
        WeChatPayTestSupport.reset();
        SettingsTestSupport.login(backend, "13900000016");
        page = Robolectric.buildActivity(BuyVipActivity.class,
                new Intent(context, BuyVipActivity.class).putExtra("key_from", "setting")).setup().get();
        waitFor(() -> page.subscribeList.size() == 3, 10);
    }

    @After
    public void tearDown() {
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
    }

    @Test
    public void plansOrderAndWeChatPayEndUnpaid() {
        assertEquals(101L, page.subscribeList.get(0).mBusinessId);
        assertTrue(page.payButton.getText().toString().contains("12.00"));
        // Without the agreement ticked no order is made.
        Finger.tap(page.payButton);
        idle(1000);
        assertTrue(backend.state().orders().isEmpty());

        BackendState.Order order = pay();
        assertEquals(101L, order.skuId);
        assertEquals("NOTPAY", order.orderPayStatus);
        // WeChat (stand-in) answers that the user did not pay: the page says so, nobody is VIP.
        assertEquals(context.getString(R.string.errcode_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(TokenRequest.isVip());
        assertFalse(page.resultOk);
    }

    @Test
    public void payResultOkStillWaitsForTheServerWhichSaysUnpaid() {
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_OK;
        BackendState.Order order = pay();
        // The order is asked about until the polls run out; the server keeps it unpaid.
        waitFor(() -> context.getString(R.string.preview_buy_error2).equals(ShadowToast.getTextOfLatestToast()), 40);
        assertEquals("NOTPAY", backend.state().orders().get(0).orderPayStatus);
        assertEquals(order.outTradeNo, backend.state().orders().get(0).outTradeNo);
        assertFalse(TokenRequest.isVip());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aSignedOrderIsReusedFor30Seconds() {
        BackendState.Order first = pay();
        String prepay = ((PayReq) WeChatStandIn.requests.get(0)).prepayId;
        idle(5_000);
        Finger.tap(page.payButton);
        waitFor(() -> WeChatStandIn.requests.size() == 2, 10);
        assertEquals(1, backend.state().orders().size());
        assertEquals(prepay, ((PayReq) WeChatStandIn.requests.get(1)).prepayId);
        idle(30_000);
        Finger.tap(page.payButton);
        waitFor(() -> backend.state().orders().size() == 2, 10);
        assertTrue(!first.outTradeNo.equals(backend.state().orders().get(1).outTradeNo));
        // The new order goes to WeChat too (before the test ends, so no later test gets it).
        waitFor(() -> WeChatStandIn.requests.size() == 3, 10);
    }

    @Test
    public void onlyAnOrderTheServerMarksPaidMakesTheUserVip() {
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_OK;
        Finger.tap(page.agreeCheck);
        Finger.tap(page.payButton);
        waitFor(() -> !WeChatStandIn.requests.isEmpty(), 10);
        // Only this test switch of the server's makes an order paid.
        backend.state().testMarkOrderPaid(backend.state().orders().get(0).outTradeNo);
        deliverWeChatAnswer();
        waitFor(() -> page.isFinishing(), 20);
        assertTrue(page.resultOk);
        assertEquals(1, TokenRequest.vipLevel);
    }

    /** Ticks the agreement, taps pay and hands WeChat's answer to the app; returns the order. */
    private BackendState.Order pay() {
        if (!page.agreeChecked) {
            Finger.tap(page.agreeCheck);
        }
        Finger.tap(page.payButton);
        waitFor(() -> !WeChatStandIn.requests.isEmpty() && !backend.state().orders().isEmpty(), 10);
        deliverWeChatAnswer();
        return backend.state().orders().get(backend.state().orders().size() - 1);
    }

    /** The stand-in opened the app's WXPayEntryActivity with the pay result: run it. */
    private void deliverWeChatAnswer() {
        assertTrue(startAnswer().isFinishing());
        idle(300);
    }
}
