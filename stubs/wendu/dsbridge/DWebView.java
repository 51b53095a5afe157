// Stand-in for DSBridge's DWebView (wendu.dsbridge, JitPack only): a WebView on which native
// objects are registered under a namespace. The page calls them through the "_dsbridge" JS
// interface: call("namespace.method", "{\"data\": arg, \"_dscbstub\": \"cbName\"}"). A method taking
// (Object, CompletionHandler) answers later through window[cbName](json); one taking (Object)
// answers at once ({"code":0,"data":value}). Only methods marked @JavascriptInterface are reachable.
// callHandler runs window._dsbridgeHandle(name, argsArray) in the page and hands its return value on.
package wendu.dsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {
    private final Map<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.addJavascriptInterface(new Bridge(), "_dsbridge");
    }

    public void addJavascriptObject(Object object, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        if (object != null) {
            javaScriptNamespaceInterfaces.put(namespace, object);
        }
    }

    public void removeJavascriptObject(String namespace) {
        javaScriptNamespaceInterfaces.remove(namespace == null ? "" : namespace);
    }

    /**
     * In this stub the handler gets only what evaluateJavascript returns from the page's
     * synchronous call; DSBridge's DWebView waits for the page to answer through a callback id, so
     * asynchronous JS handlers can also reply.
     */
    public <T> void callHandler(String method, Object[] args, final OnReturnValue<T> handler) {
        JSONArray array = new JSONArray();
        if (args != null) {
            for (Object arg : args) {
                array.put(arg);
            }
        }
        String script = "window._dsbridgeHandle&&window._dsbridgeHandle(" + JSONObject.quote(method) + "," + array + ")";
        mainHandler.post(() -> evaluateJavascript(script, value -> {
            if (handler != null) {
                handler.onValue((T) parse(value));
            }
        }));
    }

    private static Object parse(String value) {
        if (value == null) {
            return null;
        }
        try {
            Object v = new JSONTokener(value).nextValue();
            return v == JSONObject.NULL ? null : v;
        } catch (JSONException e) {
            return value;
        }
    }

    private void answerPage(String callback, Object data, boolean complete) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("code", 0);
            ret.put("data", data == null ? JSONObject.NULL : data);
            ret.put("complete", complete);
        } catch (JSONException ignored) {
        }
        String script = "window." + callback + "&&window." + callback + "(" + ret + ")";
        mainHandler.post(() -> evaluateJavascript(script, null));
    }

    /** The JS object the page reaches as window._dsbridge. */
    public final class Bridge {
        @JavascriptInterface
        public String call(String methodName, String argStr) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("code", -1);
                int dot = methodName.lastIndexOf('.');
                String namespace = dot < 0 ? "" : methodName.substring(0, dot);
                String name = methodName.substring(dot + 1);
                Object target = javaScriptNamespaceInterfaces.get(namespace);
                if (target == null) {
                    return ret.toString();
                }
                JSONObject args = argStr == null || argStr.isEmpty() ? new JSONObject() : new JSONObject(argStr);
                Object data = args.opt("data");
                final String callback = args.optString("_dscbstub", null);
                for (Method m : target.getClass().getMethods()) {
                    if (!m.getName().equals(name) || m.getAnnotation(JavascriptInterface.class) == null) {
                        continue;
                    }
                    Class<?>[] types = m.getParameterTypes();
                    if (types.length == 2 && types[1] == CompletionHandler.class) {
                        m.invoke(target, data, new CompletionHandler<Object>() {
                            @Override
                            public void complete(Object retValue) {
                                if (callback != null) answerPage(callback, retValue, true);
                            }

                            @Override
                            public void complete() {
                                complete(null);
                            }

                            @Override
                            public void setProgressData(Object value) {
                                if (callback != null) answerPage(callback, value, false);
                            }
                        });
                        ret.put("code", 0);
                        return ret.toString();
                    }
                    if (types.length == 1) {
                        Object value = m.invoke(target, data);
                        ret.put("code", 0);
                        ret.put("data", value == null ? JSONObject.NULL : value);
                        return ret.toString();
                    }
                }
            } catch (Exception e) {
                try {
                    ret.put("error", String.valueOf(e.getCause() != null ? e.getCause() : e));
                } catch (JSONException ignored) {
                }
            }
            return ret.toString();
        }
    }
}
