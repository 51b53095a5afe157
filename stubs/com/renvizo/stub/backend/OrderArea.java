// Stands in for the app server's order and subscription endpoints (/order/*, /subscribe/info, /social/v2/subscribe/info, /membership/reconcile).
package com.renvizo.stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.renvizo.stub.backend.BackendServer.Auth;
import com.renvizo.stub.backend.BackendState.Order;
import com.renvizo.stub.backend.BackendState.User;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Plans come from subscriptions.json. An order is created for a known plan and stays unpaid
 * ("NOTPAY"): no payment reaches this server, so no call makes a user a member (only a test can
 * mark an order paid, through {@link BackendState#testMarkOrderPaid}).
 */
final class OrderArea {

    private OrderArea() {
    }

    static void register(BackendServer s) {
        s.post("/order/subscribe", Auth.USER, OrderArea::subscribe);
        s.get("/order/query", Auth.USER, OrderArea::query);
        s.get("/subscribe/info", Auth.OPTIONAL, c -> Reply.ok(skus(c.data())));
        s.get("/social/v2/subscribe/info", Auth.OPTIONAL, c -> Reply.ok(c.data().object("subscriptions.json")));
        s.post("/membership/reconcile", Auth.USER_OR_DEVICE, OrderArea::reconcile);
    }

    private static Reply subscribe(Call c) {
        BackendState st = c.state();
        String skuParam = c.param("bussId", c.param("skuId", c.param("productId", c.param("id"))));
        JsonObject sku = sku(c.data(), skuParam);
        if (sku == null) {
            return Reply.fail(40400, "SKU_NOT_FOUND", "套餐不存在");
        }
        Order o = new Order();
        o.outTradeNo = "T" + st.day() + st.newId("") + st.digits(4);
        o.userId = c.userId;
        o.skuId = sku.get("id").getAsLong();
        o.paymentChannel = c.param("paymentChannel", "wechat");
        o.createdAt = st.now();
        st.orders.put(o.outTradeNo, o);

        JsonObject pay = new JsonObject();
        String nonce = st.secret(8);
        String timestamp = String.valueOf(st.now() / 1000L);
        // The prepay id is built here from local text, unlike WeChat Pay, where an app payment's
        // prepay id is issued by WeChat's own order API; no WeChat order stands behind this one.
        String prepayId = "wx" + st.secret(10);
        String partnerId = c.data().ruleText("wxPartnerId");
        pay.addProperty("noncestr", nonce);
        pay.addProperty("packageValue", "Sign=WXPay");
        pay.addProperty("partnerId", partnerId);
        pay.addProperty("prepayId", prepayId);
        pay.addProperty("timestamp", timestamp);
        pay.addProperty("sign", BackendData.md5(("noncestr=" + nonce + "&package=Sign=WXPay&partnerid=" + partnerId
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&key=" + st.secret(4))
                .getBytes(StandardCharsets.UTF_8)).toUpperCase());
        if ("alipay".equalsIgnoreCase(o.paymentChannel)) {
            String link = "alipays://platformapi/startApp?appId=20000067&url="
                    + URLEncoder.encode(c.baseUrl() + "pay/alipay?outTradeNo=" + o.outTradeNo, StandardCharsets.UTF_8);
            pay.addProperty("alipay_jump_schema", link);
            pay.addProperty("alipay_schema", link);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
            pay.addProperty("schema_effective_end", f.format(new Date(st.now() + 15 * 60_000L)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("outTradeNo", o.outTradeNo);
        data.addProperty("paymentChannel", o.paymentChannel);
        data.add("payParam", pay);
        return Reply.ok(data);
    }

    private static Reply query(Call c) {
        Order o = c.state().orders.get(c.required("outTradeNo"));
        if (o == null || !o.userId.equals(c.userId)) {
            return Reply.fail(40400, "ORDER_NOT_FOUND", "订单不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("outTradeNo", o.outTradeNo);
        data.addProperty("paymentChannel", o.paymentChannel);
        data.addProperty("orderPayStatus", o.orderPayStatus);
        return Reply.ok(data);
    }

    /** The caller's membership as its paid orders give it. */
    private static Reply reconcile(Call c) {
        if (c.userId == null) {
            return Reply.fail(40100, "NOT_LOGGED_IN", "device token without an account");
        }
        User u = c.state().user(c.userId);
        int paid = 0;
        for (Order o : c.state().orders.values()) {
            if (o.userId.equals(u.userId) && "SUCCESS".equals(o.orderPayStatus)) {
                paid++;
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("level", u.level);
        data.addProperty("subLevel", u.subLevel);
        data.addProperty("isVip", u.level == 1);
        data.addProperty("paidOrders", paid);
        return Reply.ok(data);
    }

    static int subLevelOf(BackendData data, long skuId) {
        JsonObject sku = sku(data, String.valueOf(skuId));
        return sku == null || !sku.has("subLevel") ? 0 : sku.get("subLevel").getAsInt();
    }

    private static JsonArray skus(BackendData data) {
        return data.object("subscriptions.json").getAsJsonArray("skus");
    }

    private static JsonObject sku(BackendData data, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : skus(data)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
