/*
 * One selectable item with a title, a click action and an icon taken either from a drawable
 * resource or from a URL. The constructors and setters each keep a single icon source by clearing
 * the other one, setting the URL to null or the resource to 0. isUsingUrlIcon tells which one to
 * load.
 */
package com.renvizo.preview.bean;

import androidx.annotation.DrawableRes;

public class AIPopupItem {
    private String title;
    private Runnable onClickAction;
    @DrawableRes
    private int iconRes;
    private String iconUrl;

    public AIPopupItem(@DrawableRes int iconRes, String title, Runnable onClickAction) {
        this.iconRes = iconRes;
        this.iconUrl = null;
        this.title = title;
        this.onClickAction = onClickAction;
    }

    public AIPopupItem(String iconUrl, String title, Runnable onClickAction) {
        this.iconRes = 0;
        this.iconUrl = iconUrl;
        this.title = title;
        this.onClickAction = onClickAction;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public Runnable getOnClickAction() {
        return onClickAction;
    }

    public String getTitle() {
        return title;
    }

    /**
     * An empty URL counts as absent. After setIconUrl with an empty string, neither source is set:
     * this returns false and iconRes is 0.
     */
    public boolean isUsingUrlIcon() {
        return iconUrl != null && !iconUrl.isEmpty();
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
        this.iconUrl = null;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        this.iconRes = 0;
    }

    public void setOnClickAction(Runnable onClickAction) {
        this.onClickAction = onClickAction;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
