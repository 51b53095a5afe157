/*
 * Adds nothing to BaseBorderBean and reuses its Gson mapping and helpers unchanged.
 */
package com.renvizo.preview.bean;

public class BorderContentBean extends BaseBorderBean {

}
