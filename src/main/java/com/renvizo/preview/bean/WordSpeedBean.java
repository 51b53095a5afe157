/*
 * Represents one selectable speed option with a level number, a display label and a selection
 * flag.
 */
package com.renvizo.preview.bean;

public class WordSpeedBean {
    private int speedLevel;
    private String text;
    private boolean isSelect;

    /**
     * The selection flag is not a constructor argument and starts false.
     */
    public WordSpeedBean(int speedLevel, String text) {
        this.speedLevel = speedLevel;
        this.text = text;
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    public void setSpeedLevel(int speedLevel) {
        this.speedLevel = speedLevel;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
