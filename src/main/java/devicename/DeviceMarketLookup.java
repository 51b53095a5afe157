package devicename;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Looks up the market (consumer) name of this device: the vendor's marketing-name system property
 * when there is one, else the device name the system settings hold.
 */
public final class DeviceMarketLookup {
    private static final String[] MARKET_NAME_PROPERTIES = {
            "ro.product.marketname", "ro.config.marketing_name", "ro.product.vendor.marketname",
            "ro.vendor.oplus.market.name", "ro.vivo.market.name"
    };

    private final Context context;

    /** The codename, model and market name found. */
    public static final class Device {
        public final String codename;
        public final String model;
        public final String marketName;

        public Device(String codename, String model, String marketName) {
            this.codename = codename;
            this.model = model;
            this.marketName = marketName;
        }
    }

    public DeviceMarketLookup(Context context) {
        this.context = context;
    }

    /** The device's market name, or null when none is known. */
    public Device query(String codename, String model) {
        String name = null;
        for (String key : MARKET_NAME_PROPERTIES) {
            name = systemProperty(key);
            if (!TextUtils.isEmpty(name)) {
                break;
            }
        }
        if (TextUtils.isEmpty(name) && context != null) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return TextUtils.isEmpty(name) ? null : new Device(codename, model, name);
    }

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
