package com.renvizo.preview.utils;

/**
 * The filter sheet's float-view switch as the oversea filter sheet keeps it in step with its view
 * model's flag.
 */
public class FloatViewController {
    public boolean floatView;
}
