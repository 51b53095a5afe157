package observer;

import lifecycle.AppListener;

/** An app-state listener that also refreshes the user's VIP state when asked. */
public interface AppObserver extends AppListener {
    void updateVipInfo();
}
