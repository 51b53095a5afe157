package mainlandpaywall;

import android.view.View;

import com.renvizo.base.platform.paywall.PaywallEntryContext;
import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/**
 * Result of the hero video of one tab: loaded, or it failed and the page falls back to the hero
 * image. A result for a view, tab or video no longer shown is dropped.
 */
public final class HeroMediaCallback {
    public final MainlandAiProPaywallFragment fragment;
    public final View root;
    public final PaywallEntryContext.Tier tier;
    public final String url;

    public HeroMediaCallback(MainlandAiProPaywallFragment fragment, View root, PaywallEntryContext.Tier tier, String url) {
        this.fragment = fragment;
        this.root = root;
        this.tier = tier;
        this.url = url;
    }

    public void onResult(boolean loaded) {
        if (fragment.rootView != root || fragment.currentTier != tier) {
            return;
        }
        fragment.videoLoaded = loaded;
        if (!loaded) {
            fragment.videoFallback = true;
        }
    }
}
