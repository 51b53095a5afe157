// Stand-in for ShareSDK's AuthorizeListener (cn.sharesdk.framework.authorize, not served here):
// the result of a platform's sign-in flow.
package cn.sharesdk.framework.authorize;

import android.os.Bundle;

public interface AuthorizeListener {
    void onComplete(Bundle values);

    void onError(Throwable throwable);

    void onCancel();
}
