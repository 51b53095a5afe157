/*
 * Skin data for an image widget: an image, background colours and background images for the
 * normal, focused and pressed states, plus a full background image. It is Parcelable.
 * writeToParcel writes the superclass fields first and then eight strings in a fixed order, and
 * the Parcel constructor and readFromParcel read them back in that same order, so all three must
 * change together. The recording and photo strings and bindingView are not written, so they come
 * back null after a round trip.
 */
package com.renvizo.preview.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.google.gson.annotations.Expose;

public class ImageSkinView extends SkinView {

  /**
   * Android looks up a public static field named CREATOR to rebuild parcelled objects;
   * createFromParcel delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<ImageSkinView> CREATOR = new Parcelable.Creator<ImageSkinView>() {
    @Override
    public ImageSkinView createFromParcel(Parcel source) {
      return new ImageSkinView(source);
    }

    @Override
    public ImageSkinView[] newArray(int size) {
      return new ImageSkinView[size];
    }
  };

  /**
   * Leaves every string field and bindingView null.
   */
  public ImageSkinView() {
  }

  /**
   * Reads fields in the same order writeToParcel writes them, background_image_full included,
   * like readFromParcel.
   */
  public ImageSkinView(Parcel in) {
    // Must run first, because writeToParcel writes the superclass fields before this class's
    // strings.
    super(in);
    image = in.readString();
    background_color = in.readString();
    background_color_focused = in.readString();
    background_color_pressed = in.readString();
    background_image = in.readString();
    background_image_focused = in.readString();
    background_image_pressed = in.readString();
    background_image_full = in.readString();
  }

  /**
   * Refills an existing instance instead of creating one. Reading any string out of order would
   * shift every later value into the wrong field.
   */
  @Override
  public void readFromParcel(Parcel in) {
    super.readFromParcel(in);
    image = in.readString();
    background_color = in.readString();
    background_color_focused = in.readString();
    background_color_pressed = in.readString();
    background_image = in.readString();
    background_image_focused = in.readString();
    background_image_pressed = in.readString();
    background_image_full = in.readString();

  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Superclass fields go first; both readers depend on this order.
    super.writeToParcel(dest, flags);
    dest.writeString(image);
    dest.writeString(background_color);
    dest.writeString(background_color_focused);
    dest.writeString(background_color_pressed);
    dest.writeString(background_image);
    dest.writeString(background_image_focused);
    dest.writeString(background_image_pressed);
    dest.writeString(background_image_full);
  }

  /**
   * 0 means no file descriptors are written into the parcel.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Expose(deserialize = false, serialize = false)
  public ImageView bindingView;
  private String image;
  private String background_color;
  private String background_color_focused;
  private String background_color_pressed;
  private String background_image;
  private String background_image_focused;
  private String background_image_pressed;

  /**
   * These two public strings have no accessors here and are left out of the parcel.
   */
  public String background_image_recording;
  public String background_image_photo;

  private String background_image_full;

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

  public String getBackground_image_full() {
    return background_image_full;
  }

  public String getBackground_image_pressed() {
    return background_image_pressed;
  }

  public String getImage() {
    return image;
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

  public void setBackground_image_full(String background_image_full) {
    this.background_image_full = background_image_full;
  }

  public void setBackground_image_pressed(String background_image_pressed) {
    this.background_image_pressed = background_image_pressed;
  }

  public void setImage(String image) {
    this.image = image;
  }
}
