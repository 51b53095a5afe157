package retention;

import com.renvizo.paywall.common.adapter.PayPlanSimpleAdapter;
import com.renvizo.paywall.common.dialog.PayRetentionDialogFragment;

import paywallplan.SubscribePlan;

/** A plan picked in the retention dialog's list (trial offers): it is bought. */
public final class TryOnlyPlanClickListener implements PayPlanSimpleAdapter.OnItemClickListener {
    public final PayRetentionDialogFragment dialog;

    public TryOnlyPlanClickListener(PayRetentionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(SubscribePlan item) {
        dialog.startPurchase(item.productId, item.name, true, false, item.price);
    }
}
