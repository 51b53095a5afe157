/*
 * Fixed names of the media data center: the content Uri its reports are sent to.
 */
package com.hihonor.mcs.media.datacenter.livephoto;

import android.net.Uri;

final class Constants {
    static final Uri BASE_URI = Uri.parse("content://com.hihonor.mcs.media.datacenter");

    private Constants() {
    }
}
