/*
 * Holds one effect setting as public fields: key, on/off flag, type and numeric value.
 */
package com.renvizo.preview.smart;

public class Effect {
    public String key;
    public boolean enable;
    public String type;
    public double value;
}
