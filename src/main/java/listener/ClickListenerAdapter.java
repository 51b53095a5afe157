package listener;

import android.view.View;

import com.renvizo.paywall.common.dialog.CommonSubscribePlansBottomDialog;

/**
 * Taps on the plans sheet, by index: 0 close; 1 continue, which goes to the sheet's subscribe
 * listener when one takes it, else buys the selected plan.
 */
public final class ClickListenerAdapter implements View.OnClickListener {
    public final CommonSubscribePlansBottomDialog dialog;
    public final int index;

    public ClickListenerAdapter(CommonSubscribePlansBottomDialog dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        if (index == 0) {
            dialog.dismiss();
            return;
        }
        if (dialog.selectedPlan == null) {
            return;
        }
        if (dialog.subscribeListener != null
                && dialog.subscribeListener.onSubscribe(dialog.selectedPlan, success -> dialog.dismiss())) {
            return;
        }
        dialog.onSubscribeClicked(dialog.selectedPlan);
    }
}
