// Stand-in for DSBridge's OnReturnValue (wendu.dsbridge, JitPack only): receives what a page
// handler called through DWebView.callHandler returns.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
