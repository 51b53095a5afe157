/*
 * Extends SkinView with text, color, background, stroke, shadow and date settings for a text view,
 * and carries them through Android Parcels. Parent fields go first, then this class's values in
 * one fixed sequence that readFromParcel, writeToParcel and the Parcel constructor each repeat.
 * The three lists must stay in step, including each value's type, because a Parcel stores no field
 * names.
 */
package com.renvizo.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TextSkinView extends SkinView {

    public String text;
    public float text_size;
    public String text_style;
    public String text_color;
    public String text_color_focused;
    public String text_color_pressed;
    public String text_type;
    public String date_formatter;
    public String date_locale;
    public String background_color;
    public String background_color_focused;
    public String background_color_pressed;
    public String background_image;
    public String background_image_focused;
    public String background_image_pressed;
    public int stroke_width;
    public String stroke_color;
    public String shadow_color;
    public int shadow_radius;
    public int shadow_dx;
    public int shadow_dy;
    public String font_source;

    /**
     * Used with readFromParcel to fill an empty instance from an existing Parcel.
     */
    public TextSkinView() {};

    /**
     * super reads id, type and visibility first, so text is read right after them; inserting or
     * reordering a line here without the same change in writeToParcel shifts every later value.
     */
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        text = in.readString();
        // text_size is a float while stroke_width and the shadow values are ints, matching
        // writeFloat and writeInt on the writing side.
        text_size = in.readFloat();
        text_style = in.readString();
        text_color = in.readString();
        text_color_focused = in.readString();
        text_color_pressed = in.readString();
        text_type = in.readString();
        date_formatter = in.readString();
        date_locale = in.readString();
        background_color = in.readString();
        background_color_focused = in.readString();
        background_color_pressed = in.readString();
        background_image = in.readString();
        background_image_focused = in.readString();
        background_image_pressed = in.readString();
        stroke_width = in.readInt();
        stroke_color = in.readString();
        shadow_color = in.readString();
        shadow_radius = in.readInt();
        shadow_dx = in.readInt();
        shadow_dy = in.readInt();
    }

    /**
     * Calls the parent first, as SkinView's writeToParcel doc asks, so the stream begins with id,
     * type, visibility.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(text);
        out.writeFloat(text_size);
        out.writeString(text_style);
        out.writeString(text_color);
        out.writeString(text_color_focused);
        out.writeString(text_color_pressed);
        out.writeString(text_type);
        out.writeString(date_formatter);
        out.writeString(date_locale);
        out.writeString(background_color);
        out.writeString(background_color_focused);
        out.writeString(background_color_pressed);
        out.writeString(background_image);
        out.writeString(background_image_focused);
        out.writeString(background_image_pressed);
        out.writeInt(stroke_width);
        out.writeString(stroke_color);
        out.writeString(shadow_color);
        out.writeInt(shadow_radius);
        out.writeInt(shadow_dx);
        out.writeInt(shadow_dy);
    }

    public TextSkinView(Parcel in) {
        // Consumes the parent's three values so the cursor sits at text before the reads below.
        super(in);
        text = in.readString();
        text_size = in.readFloat();
        text_style = in.readString();
        text_color = in.readString();
        text_color_focused = in.readString();
        text_color_pressed = in.readString();
        text_type = in.readString();
        date_formatter = in.readString();
        date_locale = in.readString();
        background_color = in.readString();
        background_color_focused = in.readString();
        background_color_pressed = in.readString();
        background_image = in.readString();
        background_image_focused = in.readString();
        background_image_pressed = in.readString();
        stroke_width = in.readInt();
        stroke_color = in.readString();
        shadow_color = in.readString();
        shadow_radius = in.readInt();
        shadow_dx = in.readInt();
        shadow_dy = in.readInt();
    }

    /**
     * Declared here so that unparcelling this type creates a TextSkinView with its text fields,
     * not a plain SkinView.
     */
    public static final Creator<TextSkinView> CREATOR = new Creator<TextSkinView>() {

        @Override
        public TextSkinView createFromParcel(Parcel in) {
            return new TextSkinView(in);
        }

        @Override
        public TextSkinView[] newArray(int size) {
            return new TextSkinView[size];
        }
    };

    /**
     * Same as the parent: no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
