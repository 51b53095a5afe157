/*
 * Checks the two gates MainlandPayParamBean puts on an Alipay jump. isValidAlipayUrl is fed URLs
 * that must pass or fail, and isSchemaEffective is given caller-supplied epoch milliseconds to
 * compare with an end string read as Shanghai time.
 */
package com.renvizo.pay.mainland.bean;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The Alipay jump link is checked before the paywall hands it on. */
public class MainlandPayParamBeanTest {

    @Test
    public void onlyAlipayLinksPass() {
        assertTrue(MainlandPayParamBean.isValidAlipayUrl("alipays://platformapi/startApp?appId=1"));
        assertTrue(MainlandPayParamBean.isValidAlipayUrl("https://render.ALIPAY.com/p/s/i"));
        // An alipays link without a query is rejected. So are a host that only ends in alipay.com
        // with no dot before it, plain http, and a URL carrying user info before the host.
        assertFalse(MainlandPayParamBean.isValidAlipayUrl("alipays://platformapi/startApp"));
        assertFalse(MainlandPayParamBean.isValidAlipayUrl("https://evilalipay.com/x"));
        assertFalse(MainlandPayParamBean.isValidAlipayUrl("http://alipay.com/x"));
        assertFalse(MainlandPayParamBean.isValidAlipayUrl("https://u@alipay.com/x"));
    }

    @Test
    public void schemaExpiresAtItsEndInShanghaiTime() {
        MainlandPayParamBean bean = new MainlandPayParamBean();
        bean.alipayJumpSchema = "https://qr.alipay.com/abc";
        bean.schemaEffectiveEnd = "2026-01-01 08:00:00"; // 2026-01-01T00:00:00Z
        // The end string read at UTC+8 gives exactly this epoch value. One millisecond before it
        // the schema is still live; at the value itself it has already expired.
        long end = 1767225600000L;
        assertTrue(bean.isSchemaEffective(end - 1));
        assertFalse(bean.isSchemaEffective(end));
        // The day does not exist in that month, so the end cannot be parsed and the schema is
        // treated as not effective even at time zero.
        bean.schemaEffectiveEnd = "2026-02-30 08:00:00";
        assertFalse(bean.isSchemaEffective(0));
    }
}
