package paywall;

import com.renvizo.common.bean.SubscribeBean;

import java.util.List;

import paywallplan.SubscribePlan;

/**
 * The screen that hosts a paywall page: it knows how the page was entered, holds the plans the
 * server listed and runs the purchase the page asks for.
 */
public interface PaywallHost {
    /** Entered from a scene (a feature that needs membership) rather than the general VIP entries. */
    boolean isSceneEntry();

    /** A purchase is running: the page can neither pay again nor close. */
    boolean isPaying();

    boolean shouldTrackStay();

    String getSceneId();

    String getCheckpointId();

    /** When the page was entered (System.currentTimeMillis). */
    long getEnterTime();

    void closePaywall();

    /** Buys the plan with this server id. */
    void pay(String planId, boolean restorePurchase);

    /** The screen can take no purchase (closing or gone). */
    boolean isUnavailable();

    /** Buys the product with this id (a retention offer's). */
    void purchase(String productId, boolean freeTrial);

    /** Buys the plan with this product id. */
    void startPurchase(String productId, boolean freeTrial, boolean fromPlansSheet);

    /** The plans the host already holds, merged after the ones a page shows. */
    List<SubscribePlan> getCachedPlans();

    /** The server's plan with this product id, or null. */
    SubscribeBean getSubscribeBean(String productId);

    /** The order of the running purchase, or null. */
    String getOrderId();

    String getTrackSource();

    /** This paywall visit, for the reports. */
    String getSessionId();
}
