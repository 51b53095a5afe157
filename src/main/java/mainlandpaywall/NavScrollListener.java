package mainlandpaywall;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * The AI-Pro paywall's top bar: its background fades in as the page scrolls, fully opaque once
 * the page has scrolled by the bar's height.
 */
public final class NavScrollListener implements Runnable {
    public final Drawable background;
    public final int kind;
    public final NestedScrollView content;
    public final View navigation;

    public NavScrollListener(Drawable background, int kind, NestedScrollView content, View navigation) {
        this.background = background;
        this.kind = kind;
        this.content = content;
        this.navigation = navigation;
    }

    @Override
    public void run() {
        int height = Math.max(1, navigation.getHeight());
        float fraction = Math.min(1f, Math.max(0f, content.getScrollY() / (float) height));
        background.setAlpha(Math.round(fraction * 255));
    }
}
