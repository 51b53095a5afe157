/*
 * Plain mutable holder of a lock flag and a guide resource name.
 */
package com.renvizo.preview.bean;

public class BorderConfig {
    public boolean mLock;
    public String mGuideResName;
}
