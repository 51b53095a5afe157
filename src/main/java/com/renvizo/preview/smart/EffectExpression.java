/*
 * A named, typed list of effect items, each with a duration and key-value params.
 */
package com.renvizo.preview.smart;

import java.util.List;

public class EffectExpression {
    public String name;
    public String type;
    public List<Item> items;

    public static class Item {
        public String key;
        public String value;
        /**
         * enable is text here, unlike the boolean in Effect.
         */
        public String enable;
        public int duration;
        public List<Param> params;
    }

    public static class Param {
        public String key;
        public String value;
    }
}
