// Stand-in for ShareSDK (cn.sharesdk.framework, not served here): the callback an asynchronous
// check of the SDK answers to, such as Platform.isClientValid(callback).
package cn.sharesdk.framework;

public interface ShareSDKCallback<T> {
    void onCallback(T result);
}
