/*
 * Holds one image URL in the public field img_url.
 */
package com.renvizo.preview.bean;

import java.io.Serializable;

public class MakaImageBean implements Serializable {

  public String img_url;

}
