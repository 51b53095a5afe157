/*
 * Adds text color, size, spacing, date format, stroke, render color and font fields, all public,
 * to those of BorderItemBean.
 */
package com.renvizo.preview.bean;

public class TextItemBean extends BorderItemBean{

    public String text_color;
    public float text_size;
    public float text_kern;
    public String date_formatter;
    public String stroke_color;
    public String render_color;
    public String font_source;
}
