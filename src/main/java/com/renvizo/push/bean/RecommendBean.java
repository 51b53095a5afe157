/*
 * PushBean subtype with a width-to-height ratio defaulting to 16:9, a theme_key, and an actionKey
 * that can only be cleared.
 */
package com.renvizo.push.bean;

public class RecommendBean extends PushBean {
    private String actionKey;
    //比例
    public int width = 16;
    public int height = 9;

    public String theme_key;

    public final void clearActionKey() {
        this.actionKey = "";
    }
}
