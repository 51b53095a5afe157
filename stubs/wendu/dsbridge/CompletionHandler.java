// Stand-in for DSBridge's CompletionHandler (wendu.dsbridge, JitPack only): how a native method
// registered with DWebView.addJavascriptObject answers the page, once (complete) or as progress.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
