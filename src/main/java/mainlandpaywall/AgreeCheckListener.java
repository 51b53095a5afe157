/*
 * Mirrors the agreement checkbox into the fragment's agreedToTerms flag, so the page can read the
 * agreement without querying the view.
 */
package mainlandpaywall;

import android.widget.CompoundButton;

import com.renvizo.paywall.mainland.MainlandAiProPaywallFragment;

/** The agreement checkbox: its state is the page's agreement. */
public final class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final MainlandAiProPaywallFragment fragment;

    public AgreeCheckListener(MainlandAiProPaywallFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Runs on every change of state, including setChecked calls made from code, so the flag
        // also follows programmatic ticks.
        fragment.agreedToTerms = isChecked;
    }
}
