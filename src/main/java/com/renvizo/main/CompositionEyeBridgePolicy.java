package com.renvizo.main;

import android.net.Uri;

/**
 * What the composition-eye page may reach: pages under its own address only, and images only as
 * PNG or JPEG data URLs.
 */
public final class CompositionEyeBridgePolicy {
    private CompositionEyeBridgePolicy() {
    }

    /** Whether URL lies under BASE (same scheme, host, port and path prefix). */
    public static boolean isAllowedUrl(String base, String url) {
        if (base == null || url == null) {
            return false;
        }
        Uri b = Uri.parse(base);
        Uri u = Uri.parse(url);
        if (b.getScheme() == null || !b.getScheme().equalsIgnoreCase(u.getScheme())
                || !String.valueOf(b.getHost()).equalsIgnoreCase(String.valueOf(u.getHost()))
                || b.getPort() != u.getPort()) {
            return false;
        }
        String basePath = b.getPath() == null ? "" : b.getPath();
        String path = u.getPath() == null ? "" : u.getPath();
        return path.equals(basePath) || path.startsWith(basePath.endsWith("/") ? basePath : basePath + "/");
    }

    /** "image/png" or "image/jpeg" for a base64 data URL of that type, else null. */
    public static String extractMimeType(String dataUrl) {
        if (dataUrl == null) {
            return null;
        }
        if (dataUrl.startsWith("data:image/png;base64,")) {
            return "image/png";
        }
        if (dataUrl.startsWith("data:image/jpeg;base64,") || dataUrl.startsWith("data:image/jpg;base64,")) {
            return "image/jpeg";
        }
        return null;
    }
}
