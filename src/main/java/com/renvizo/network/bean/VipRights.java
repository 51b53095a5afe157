package com.renvizo.network.bean;

/** One VIP right shown in the subscribe dialog: its text and the words of it drawn as a link. */
public class VipRights {
    private final String originText;
    private final String lightText;

    public VipRights(String originText, String lightText) {
        this.originText = originText;
        this.lightText = lightText;
    }

    public String getOriginText() {
        return originText;
    }

    public String getLightText() {
        return lightText;
    }
}
