/*
 * Logs the value the page returns from native-to-page handler calls, cast to Integer.
 */
package com.sensetime.oversea.fragment;

import logging.Logger;

import wendu.dsbridge.OnReturnValue;

public final class SuccessLogCallback implements OnReturnValue {
    @Override
    public void onValue(Object obj) {
        Logger.debug("call succeed,return value is " + (Integer) obj, "GooglePayFragment");
    }
}
