package mainlandpaywall;

import android.view.View;

import androidx.core.widget.NestedScrollView;

/**
 * After a swipe tab switch: scrolls the page back so the benefits section sits where it was
 * before the switch (previousScrollY minus the section's old top gave offsetInSection).
 */
public final class ScrollRestoreCallback implements Runnable {
    public final int previousScrollY;
    public final NestedScrollView scroll;
    public final View benefits;
    public final int offsetInSection;
    public final int kind;

    public ScrollRestoreCallback(int previousScrollY, NestedScrollView scroll, View benefits, int offsetInSection, int kind) {
        this.previousScrollY = previousScrollY;
        this.scroll = scroll;
        this.benefits = benefits;
        this.offsetInSection = offsetInSection;
        this.kind = kind;
    }

    @Override
    public void run() {
        scroll.scrollTo(0, Math.max(0, benefits.getTop() + offsetInSection));
    }
}
