package com.renvizo.main.aiinvite;

import android.net.Uri;
import android.view.View;

import java.util.function.Consumer;

/**
 * Answer of the availability check made when the page opens or is retried (index 0): an open
 * feature loads the invite page with the campaign, code and entry; a closed one shows it disabled;
 * a changed account asks again. Answers for an older page generation are dropped.
 */
public final class PageLoadCallback implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final AIInviteActivity activity;
    public final long generation;
    public final int index;

    public PageLoadCallback(AIInviteActivity activity, long generation, int index) {
        this.activity = activity;
        this.generation = generation;
        this.index = index;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        if (activity.isDestroyed() || activity.webView == null || generation != activity.sessionId) {
            return;
        }
        switch (result) {
            case AVAILABLE: {
                Uri.Builder url = Uri.parse(activity.inviteUrl).buildUpon();
                if (!activity.campaign.isEmpty()) {
                    url.appendQueryParameter("campaign", activity.campaign);
                }
                if (!activity.code.isEmpty()) {
                    url.appendQueryParameter("code", activity.code);
                }
                if (!activity.entry.isEmpty()) {
                    url.appendQueryParameter("entry", activity.entry);
                }
                activity.errorText.setVisibility(View.GONE);
                activity.retryButton.setVisibility(View.GONE);
                activity.webView.setVisibility(View.VISIBLE);
                activity.webView.loadUrl(url.build().toString());
                break;
            }
            case CONTEXT_CHANGED:
                AIInviteAvailability.checkAvailability(new PageLoadCallback(activity, activity.sessionId, index));
                break;
            default:
                activity.onFeatureDisabled();
                break;
        }
    }
}
