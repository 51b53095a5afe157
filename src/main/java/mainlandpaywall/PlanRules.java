package mainlandpaywall;

import android.text.TextUtils;

import com.renvizo.common.bean.SubscribeBean;

/** Which of the server's plans the AI-Pro paywall may show and preselect. */
public final class PlanRules {
    private PlanRules() {
    }

    /** A plan the page can show: known to the server (an id to order) and priced. */
    public static boolean isDisplayable(SubscribeBean bean) {
        return bean != null && bean.mBusinessId >= 0L && !TextUtils.isEmpty(bean.mCurrentPrice);
    }

    /** A plan that can be preselected: one the page can show. */
    public static boolean isAvailable(SubscribeBean bean) {
        return isDisplayable(bean);
    }
}
