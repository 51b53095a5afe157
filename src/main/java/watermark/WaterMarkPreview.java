package watermark;

/**
 * The watermark drawn over the picture being edited, as the time-watermark panel drives it: a
 * date mode and time shown at once, and a redraw from the saved theme.
 */
public interface WaterMarkPreview {
    void setTimeMark(int timeMarkMode, long customTimeMills);

    void refresh();
}
