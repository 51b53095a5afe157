package globalconfig;

import com.google.gson.JsonObject;

/**
 * The oversea app's global settings from /social/global/config (GlobalConfigService); nothing reads
 * a key of it yet, so the payload is kept whole.
 */
public class GlobalConfig {
    public JsonObject config;
}
