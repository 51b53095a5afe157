package retention;

import com.renvizo.paywall.common.adapter.PayPlanSimpleAdapter;
import com.renvizo.paywall.common.dialog.PayRetentionDialogFragment;

import paywallplan.SubscribePlan;

/** A plan picked in the retention dialog's list (plain plans): it is bought. */
public final class NormalAllPlanClickListener implements PayPlanSimpleAdapter.OnItemClickListener {
    public final PayRetentionDialogFragment dialog;

    public NormalAllPlanClickListener(PayRetentionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(SubscribePlan item) {
        dialog.startPurchase(item.productId, item.name, false, false, item.price);
    }
}
