// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): the result of the
// installed-app check; 0 means a note can be shared.
package com.xingin.xhssharesdk.model.other;

public class VersionCheckResult {
    public final int checkResultCode;

    public VersionCheckResult(int checkResultCode) {
        this.checkResultCode = checkResultCode;
    }
}
