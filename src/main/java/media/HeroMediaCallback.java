package media;

import com.renvizo.main.aiinvite.AIInviteActivity;
import com.renvizo.main.aiinvite.AIInviteAvailabilityCallbacks;
import com.renvizo.main.aiinvite.ResponseCallback;
import com.renvizo.network.TokenRequest;

import org.json.JSONObject;

import java.util.function.Consumer;

/**
 * Answers the AI invite page's "AIInviteV1.getContext" once the feature is known to be open: the
 * page session token, campaign, code and entry, the sign-in state, and the invite taken over from
 * the clipboard if there is one. A closed feature or a changed account is answered as a failure.
 */
public final class HeroMediaCallback implements Consumer<AIInviteAvailabilityCallbacks.Result> {
    public final AIInviteActivity activity;
    public final String type;
    public final JSONObject payload;
    public final ResponseCallback reply;

    public HeroMediaCallback(AIInviteActivity activity, String type, JSONObject payload, ResponseCallback reply) {
        this.activity = activity;
        this.type = type;
        this.payload = payload;
        this.reply = reply;
    }

    @Override
    public void accept(AIInviteAvailabilityCallbacks.Result result) {
        if (result != AIInviteAvailabilityCallbacks.Result.AVAILABLE) {
            reply.accept(AIInviteActivity.buildFailure(
                    result == AIInviteAvailabilityCallbacks.Result.CONTEXT_CHANGED ? "CONTEXT_CHANGED" : "FEATURE_DISABLED"));
            return;
        }
        activity.syncAccountState();
        boolean clipboard = activity.session != null && !activity.session.invalidated;
        JSONObject data = AIInviteActivity.jsonOf(
                "sessionToken", activity.sessionToken,
                "campaign", activity.campaign,
                "code", clipboard ? activity.session.code : activity.code,
                "entry", activity.entry,
                "fromClipboard", clipboard,
                "loggedIn", TokenRequest.currentSession().isLoggedIn(),
                "eligible", activity.lastEligible);
        reply.accept(AIInviteActivity.jsonOf(
                "success", Boolean.TRUE,
                "httpStatus", 200,
                "body", AIInviteActivity.jsonOf("success", Boolean.TRUE, "code", 200, "data", data)));
    }
}
