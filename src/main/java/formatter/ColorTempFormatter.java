package formatter;

import java.util.Locale;

/**
 * Text of the exposure value on the colour/exposure panel: level is the slider position (0..1,
 * 0.5 neutral), format turns the -1..1 value into EV steps ("+0.7", "-1.3", "0.0"), 2 EV a side.
 */
public class ColorTempFormatter {
    public float level = 0.5f;

    public String format(float mapped) {
        float ev = Math.round(mapped * 20f) / 10f;
        if (ev == 0f) {
            return "0.0";
        }
        return String.format(Locale.ENGLISH, "%+.1f", ev);
    }
}
