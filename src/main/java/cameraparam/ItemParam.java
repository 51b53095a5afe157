package cameraparam;

/**
 * One manual camera parameter (exposure "key_exp", ISO "key_iso", shutter "key_shutter_sp") as
 * the value panel shows it: its range, current value and end labels.
 */
public class ItemParam {
    public String mKey;
    public int mMinValue;
    public int mMaxValue;
    public int mCurrValue;

    public ItemParam(String key, int minValue, int maxValue, int currValue) {
        mKey = key;
        mMinValue = minValue;
        mMaxValue = maxValue;
        mCurrValue = currValue;
    }

    public String getLeftText() {
        return String.valueOf(mMinValue);
    }

    public String getRightText() {
        return String.valueOf(mMaxValue);
    }

    /** The current value on the -1..1 scale of the slider. */
    public float getProgress() {
        if (mMaxValue == mMinValue) {
            return 0f;
        }
        return (float) (mCurrValue - mMinValue) / (mMaxValue - mMinValue) * 2f - 1f;
    }

    /** The value at a -1..1 slider position, kept as the current one. */
    public int setProgress(float progress) {
        mCurrValue = Math.round(mMinValue + (progress + 1f) / 2f * (mMaxValue - mMinValue));
        return mCurrValue;
    }
}
