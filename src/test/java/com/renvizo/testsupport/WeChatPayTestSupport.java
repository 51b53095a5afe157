package com.renvizo.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.renvizo.action.wxapi.WXPayEntryActivity;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.stub.wechat.WeChatStandIn;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The WeChat Pay steps shared by the VIP-page tests: a fresh stand-in, its answer run by the app, waiting. */
public final class WeChatPayTestSupport {

    private WeChatPayTestSupport() {
    }

    /**
     * What a fresh process has: no pay result on the bus (it keeps a channel's last value for the process;
     * a new page would get the last test's), a stand-in that answers "cancelled" and has had no request.
     */
    @SuppressWarnings("unchecked")
    public static void reset() {
        try {
            java.lang.reflect.Field channels = LiveDataBus.class.getDeclaredField("channels");
            channels.setAccessible(true);
            ((java.util.Map<String, ?>) channels.get(LiveDataBus.Holder.INSTANCE)).remove("wx_pay_event");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WeChatStandIn.payErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        WeChatStandIn.requests.clear();
    }

    /** The stand-in opened the app's WXPayEntryActivity with the pay result: creates it and returns it. */
    public static WXPayEntryActivity startAnswer() {
        idle(100);
        Application app = ApplicationProvider.getApplicationContext();
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        return Robolectric.buildActivity(WXPayEntryActivity.class, answer).create().get();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the clock by 100 ms steps until the condition holds. */
    public static void waitFor(BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            idle(100);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
