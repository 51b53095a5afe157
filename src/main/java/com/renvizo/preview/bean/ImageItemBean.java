/*
 * Extends BorderItemBean with four background image strings: plain, full, photo and recording. The
 * photo and recording fields are public and also have accessors, so they can be set either way.
 * background_image and background_image_full are reachable only through their getters and setters.
 */
package com.renvizo.preview.bean;

public class ImageItemBean extends BorderItemBean {

  public String background_image_recording;
  public String background_image_photo;

  private String background_image;
  private String background_image_full;

  public String getBackground_image() {
    return background_image;
  }

  public String getBackground_image_full() {
    return background_image_full;
  }

  public String getBackground_image_photo() {
    return background_image_photo;
  }

  public String getBackground_image_recording() {
    return background_image_recording;
  }

  public void setBackground_image(String background_image) {
    this.background_image = background_image;
  }

  public void setBackground_image_full(String background_image_full) {
    this.background_image_full = background_image_full;
  }

  public void setBackground_image_photo(String background_image_photo) {
    this.background_image_photo = background_image_photo;
  }

  public void setBackground_image_recording(String background_image_recording) {
    this.background_image_recording = background_image_recording;
  }
}
