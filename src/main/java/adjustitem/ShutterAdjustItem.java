package adjustitem;

import android.view.View;
import android.widget.ImageView;

/** Shutter speed as the denominator N of 1/N s; the panel's ends read "1/8" .. "1/2000". */
public class ShutterAdjustItem extends AdjustItem {
    public ShutterAdjustItem(String key, ImageView icon, View dot, int minValue, int maxValue, long currentValue, String tips) {
        super(key, icon, dot, minValue, maxValue, currentValue, tips);
    }

    @Override
    public String getLeftText() {
        return "1/" + mMinValue;
    }

    @Override
    public String getRightText() {
        return "1/" + mMaxValue;
    }
}
