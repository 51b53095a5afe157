/*
 * Holds the payment parameters returned with an order and decides whether its Alipay jump link may
 * still be used. isValidAlipayUrl accepts only an alipays platformapi/startApp link with a
 * non-empty query, or an https link on one of three Alipay domains or their subdomains.
 * isSchemaEffective first applies that check to alipayJumpSchema, then compares the given time
 * against schemaEffectiveEnd.
 */
package com.renvizo.pay.mainland.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainlandPayParamBean implements Serializable {

    /**
     * Gson accepts either spelling of the nonce and timestamp keys.
     */
    @SerializedName(value = "noncestr", alternate = {"nonceStr"})
    public String nonceStr;
    @SerializedName("packageValue")
    public String packageValue;
    @SerializedName("partnerId")
    public String partnerId;
    @SerializedName("prepayId")
    public String prepayId;
    @SerializedName(value = "timestamp", alternate = {"timeStamp"})
    public String timeStamp;
    @SerializedName("sign")
    public String sign;

    @SerializedName("alipay_jump_schema")
    public String alipayJumpSchema; //支付宝跳转协议
    @SerializedName("alipay_schema")
    public String alipaySchema;

    @SerializedName("schema_effective_end")
    public String schemaEffectiveEnd;   // 协议有效期截止时间，供宿主端本地判断。格式"yyyy-MM-dd HH:mm:ss"（Asia/Shanghai）。

    public static boolean isValidAlipayUrl(String rawUrl) {
        if (rawUrl == null || rawUrl.trim().isEmpty()) {
            return false;
        }
        try {
            URI uri = new URI(rawUrl);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            // Any user info or explicit port fails here, before the host is checked, even when the
            // host itself is allowed.
            if (host == null || uri.getRawUserInfo() != null || uri.getPort() != -1) {
                return false;
            }
            if ("alipays".equalsIgnoreCase(scheme)) {
                return "platformapi".equalsIgnoreCase(host)
                        && "/startApp".equals(uri.getPath())
                        && uri.getRawQuery() != null
                        && !uri.getRawQuery().isEmpty();
            }
            if (!"https".equalsIgnoreCase(scheme)) {
                return false;
            }
            // Hosts are lower-cased and subdomains must sit after a dot, so an uppercase subdomain
            // passes while a host that merely ends in the same letters without the dot fails.
            String normalizedHost = host.toLowerCase(Locale.ROOT);
            return normalizedHost.equals("alipay.com")
                    || normalizedHost.endsWith(".alipay.com")
                    || normalizedHost.equals("alipay.cn")
                    || normalizedHost.endsWith(".alipay.cn")
                    || normalizedHost.equals("alipay.net")
                    || normalizedHost.endsWith(".alipay.net");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    public final boolean isSchemaEffective(long nowMillis) {
        if (!isValidAlipayUrl(alipayJumpSchema)) {
            return false;
        }
        // A missing end time means no expiry limit, so only the link check applies.
        if (schemaEffectiveEnd == null) {
            return true;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        // Strict parsing plus the full-length and round-trip checks below reject partial or
        // out-of-range text; for example a 30th of February or a trailing space makes the result
        // false.
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date expiresAt = format.parse(schemaEffectiveEnd, position);
        if (expiresAt == null
                || position.getIndex() != schemaEffectiveEnd.length()
                || !format.format(expiresAt).equals(schemaEffectiveEnd)) {
            return false;
        }
        // The end instant is exclusive and read in Asia/Shanghai time; a nowMillis equal to it
        // already counts as expired.
        return nowMillis < expiresAt.getTime();
    }
}
