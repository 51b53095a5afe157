package push;

import android.content.Context;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;

/**
 * Push set-up: the Gson that reads push payloads, and the start of the push agent.
 */
public final class JsonUtils {
    public static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static void init(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }
}
