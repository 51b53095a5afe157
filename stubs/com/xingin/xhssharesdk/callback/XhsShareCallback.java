// Stand-in for the Xiaohongshu share SDK (com.xingin.xhssharesdk, not served here): a note share's result.
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onError(String xhsShareErrorCode, int errorCode, String errorMessage, Throwable throwable);

    void onError2(String xhsShareErrorCode, int errorCode, int subErrorCode, String errorMessage, Throwable throwable);

    void onSuccess(String resultCode);
}
