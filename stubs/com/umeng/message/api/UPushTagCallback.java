// Stand-in for Umeng push (com.umeng.message): the result callback of a tag operation.
package com.umeng.message.api;

public interface UPushTagCallback<T> {
    void onMessage(boolean isSuccess, T result);
}
