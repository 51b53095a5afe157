/*
 * Represents one selectable text-size option: a display label, a size, a separate item text size
 * and a selection flag.
 */
package com.renvizo.preview.bean;

public class WordSizeBean {
    private int textSize;
    private String text;
    private boolean isSelect;
    private int itemTextSize;

    /**
     * Argument order is textSize, itemTextSize, text, unlike the field order, so swapping the two
     * ints compiles silently; isSelect starts false until setSelect is called.
     */
    public WordSizeBean(int textSize, int itemTextSize, String text) {
        this.textSize = textSize;
        this.text = text;
        this.itemTextSize = itemTextSize;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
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

    public int getItemTextSize() {
        return itemTextSize;
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }
}
