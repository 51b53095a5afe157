package com.renvizo.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.ArrayList;

/** The app's signing certificates as colon-separated MD5 fingerprints. */
public final class HardwareKeyUtils {
    private HardwareKeyUtils() {
    }

    @SuppressWarnings("deprecation")
    public static ArrayList<String> getSignatureKeys(Context context) {
        ArrayList<String> keys = new ArrayList<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return keys;
            }
            for (Signature signature : info.signatures) {
                byte[] digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < digest.length; i++) {
                    if (i > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", digest[i] & 0xff));
                }
                keys.add(sb.toString());
            }
        } catch (Exception ignored) {
        }
        return keys;
    }
}
