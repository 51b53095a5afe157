package com.renvizo.main.aiinvite;

/** An invite taken over from the clipboard for one page session; invalidated when the account or page changes. */
public final class InviteSession {
    public final String token;
    public final String campaign;
    public final String code;
    public volatile boolean invalidated;

    public InviteSession(String token, String campaign, String code) {
        this.token = token;
        this.campaign = campaign;
        this.code = code;
    }
}
