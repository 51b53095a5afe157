/*
 * Carries a button's text, text size, text style, and colour and background-image strings for the
 * normal, focused and pressed states, and moves them through an Android Parcel on top of the
 * SkinView fields. writeToParcel writes the parent's data first and then twelve values in a fixed
 * order. The Parcel constructor and readFromParcel both call the parent first and then read the
 * same twelve values in the same order. CREATOR is how Android rebuilds instances, and it does so
 * through the Parcel constructor. The getters and setters only store and return values.
 */
package com.renvizo.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ButtonSkinView extends SkinView {


    /**
     * Only text_size is an int; every other field is a String that may be null, which
     * Parcel.writeString and readString carry through as null.
     */
    private String text;
    private int text_size;
    private String text_style;
    private String text_color;
    private String text_color_focused;
    private String text_color_pressed;

    private String background_color;
    private String background_color_focused;
    private String background_color_pressed;

    private String background_image;
    private String background_image_focused;
    private String background_image_pressed;

    /**
     * Leaves every string null and text_size 0 until setters or readFromParcel fill them.
     */
    public ButtonSkinView() {

    }
    /**
     * Required by the Parcelable contract: createFromParcel delegates to the Parcel constructor,
     * whose read order is what reverses writeToParcel, and newArray returns an array whose slots
     * are all null.
     */
    public static  final Parcelable.Creator<ButtonSkinView> CREATOR = new Parcelable.Creator<ButtonSkinView>() {
        @Override
        public ButtonSkinView createFromParcel(Parcel source) {
            return new ButtonSkinView(source);
        }

        @Override
        public ButtonSkinView[] newArray(int size) {
            return new ButtonSkinView[size];
        }
    };


    @Override
    public int describeContents() {
        // Zero flags that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // writeToParcel puts the parent's values first in the stream, so they must be consumed
        // before this class's twelve; reading out of order would shift every later value into the
        // wrong field.
        super.readFromParcel(source);
        text = source.readString();
        text_size = source.readInt();
        text_style = source.readString();
        text_color = source.readString();
        text_color_focused = source.readString();
        text_color_pressed = source.readString();

        background_color = source.readString();
        background_color_focused = source.readString();
        background_color_pressed = source.readString();

        background_image = source.readString();
        background_image_focused = source.readString();
        background_image_pressed = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract for both readers; adding, removing or reordering a
        // field means changing all three methods the same way, and text_size must stay writeInt to
        // match readInt.
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeInt(text_size);
        dest.writeString(text_style);
        dest.writeString(text_color);
        dest.writeString(text_color_focused);
        dest.writeString(text_color_pressed);

        dest.writeString(background_color);
        dest.writeString(background_color_focused);
        dest.writeString(background_color_pressed);

        dest.writeString(background_image);
        dest.writeString(background_image_focused);
        dest.writeString(background_image_pressed);
    }

    public ButtonSkinView(Parcel in) {
        // Same read sequence as readFromParcel, written out a second time rather than shared, so
        // both copies must be edited together.
        super(in);
        text = in.readString();
        text_size = in.readInt();
        text_style = in.readString();
        text_color = in.readString();
        text_color_focused = in.readString();
        text_color_pressed = in.readString();

        background_color = in.readString();
        background_color_focused = in.readString();
        background_color_pressed = in.readString();

        background_image = in.readString();
        background_image_focused = in.readString();
        background_image_pressed = in.readString();
    }


    public String getBackground_color() {
        return background_color;
    }

    public String getBackground_color_focused() {
        return background_color_focused;
    }

    public String getBackground_color_pressed() {
        return background_color_pressed;
    }

    public String getBackground_image() {
        return background_image;
    }

    public String getBackground_image_focused() {
        return background_image_focused;
    }

    public String getBackground_image_pressed() {
        return background_image_pressed;
    }

    public String getText() {
        return text;
    }

    public String getText_color() {
        return text_color;
    }

    public String getText_color_focused() {
        return text_color_focused;
    }

    public String getText_color_pressed() {
        return text_color_pressed;
    }

    public int getText_size() {
        return text_size;
    }

    public String getText_style() {
        return text_style;
    }

    public void setBackground_color(String background_color) {
        this.background_color = background_color;
    }

    public void setBackground_color_focused(String background_color_focused) {
        this.background_color_focused = background_color_focused;
    }

    public void setBackground_color_pressed(String background_color_pressed) {
        this.background_color_pressed = background_color_pressed;
    }

    public void setBackground_image(String background_image) {
        this.background_image = background_image;
    }

    public void setBackground_image_focused(String background_image_focused) {
        this.background_image_focused = background_image_focused;
    }

    public void setBackground_image_pressed(String background_image_pressed) {
        this.background_image_pressed = background_image_pressed;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setText_color(String text_color) {
        this.text_color = text_color;
    }

    public void setText_color_focused(String text_color_focused) {
        this.text_color_focused = text_color_focused;
    }

    public void setText_color_pressed(String text_color_pressed) {
        this.text_color_pressed = text_color_pressed;
    }

    public void setText_size(int text_size) {
        this.text_size = text_size;
    }

    public void setText_style(String text_style) {
        this.text_style = text_style;
    }
}
