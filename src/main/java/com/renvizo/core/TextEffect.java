package com.renvizo.core;

/**
 * A text overlay on a clip: the text, its font and its place (centre, as fractions of the frame).
 */
public class TextEffect extends Effect {
    public String text;
    public String fontPath;
    public float centerX = 0.5f;
    public float centerY = 0.5f;
    public float scale = 1.0f;

    @Override
    public void copyTo(Effect target) {
        super.copyTo(target);
        if (target instanceof TextEffect) {
            TextEffect text = (TextEffect) target;
            text.text = this.text;
            text.fontPath = fontPath;
            text.centerX = centerX;
            text.centerY = centerY;
            text.scale = scale;
        }
    }
}
