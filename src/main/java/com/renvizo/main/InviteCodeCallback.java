package com.renvizo.main;

import applogger.Logger2;
import wendu.dsbridge.OnReturnValue;

/** What the New Year page answered to the invite code it was handed. */
public final class InviteCodeCallback implements OnReturnValue<Object> {
    @Override
    public void onValue(Object retValue) {
        Logger2.logDebug("NewYearH5WebViewActivity", "nativeToH5_useInviteCode return: " + retValue, null);
    }
}
