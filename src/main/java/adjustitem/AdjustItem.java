package adjustitem;

import android.view.View;
import android.widget.ImageView;

import cameraparam.ItemParam;

/**
 * One item of the camera adjust bar (exposure, colour temperature, shutter, ISO): the value-panel
 * parameter it opens, with its icon, the dot shown while its value is changed, the tip shown when
 * it is picked and whether the current filter allows it.
 */
public class AdjustItem extends ItemParam {
    public final ImageView icon;
    public final View dot;
    public final String tips;
    /** The value a reset returns to: the lower end of the range (auto ISO, slowest shutter). */
    public final long defaultValue;
    public boolean unsupported;

    public AdjustItem(String key, ImageView icon, View dot, int minValue, int maxValue, long currentValue, String tips) {
        super(key, minValue, maxValue, (int) currentValue);
        this.icon = icon;
        this.dot = dot;
        this.tips = tips;
        this.defaultValue = minValue;
    }

    public String getKey() {
        return mKey;
    }

    public long getCurrentValue() {
        return mCurrValue;
    }

    public void setCurrentValue(long value) {
        mCurrValue = (int) value;
    }
}
