package adjustitem;

import android.view.View;
import android.widget.ImageView;

/** Exposure compensation, -20..20 in steps of 1/20 (the camera gets value / 20 as its bias). */
public class ExposureAdjustItem extends AdjustItem {
    public ExposureAdjustItem(String key, ImageView icon, View dot, int minValue, int maxValue, int currentValue, String tips) {
        super(key, icon, dot, minValue, maxValue, currentValue, tips);
    }
}
