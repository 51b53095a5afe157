package listeners;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.paywall.mainland.dialog.MainlandSubscribeImportDialog;
import com.renvizo.preview.utils.SubscriptionDataManager;

/** The subscribe-import dialog's price: a loaded one fills its price line; a failure keeps what it shows. */
public final class PriceCallback implements SubscriptionDataManager.PriceCallback {
    private final MainlandSubscribeImportDialog dialog;

    public PriceCallback(MainlandSubscribeImportDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLoaded(@NonNull SubscriptionDataManager.PriceInfo priceInfo) {
        dialog.applyPrice(priceInfo);
    }

    @Override
    public void onError(@Nullable Throwable throwable) {
        LogUtils.warn("MainlandSubscribeImportDialog", "import subscription price failed", throwable);
    }
}
