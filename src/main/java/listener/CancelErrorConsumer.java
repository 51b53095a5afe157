/*
 * Handles a failed auto-renewal cancel request. A late failure from an older attempt or session
 * changes nothing. Otherwise the view model stops cancelling, shows a cancel-failed notice,
 * reports the error by its class and publishes the new state.
 */
package listener;

import com.renvizo.main.SettingsWxSubscriptionState;
import com.renvizo.main.SettingsWxSubscriptionViewModel;
import com.renvizo.network.TokenRequest;

import io.reactivex.functions.Consumer;

/** The auto-renewal cancel failed (ignored when the session or attempt changed). */
public final class CancelErrorConsumer implements Consumer<Throwable> {
    public final SettingsWxSubscriptionViewModel viewModel;
    public final TokenRequest.TokenSession session;
    public final int attempt;

    public CancelErrorConsumer(SettingsWxSubscriptionViewModel viewModel, TokenRequest.TokenSession session, int attempt) {
        this.viewModel = viewModel;
        this.session = session;
        this.attempt = attempt;
    }

    @Override
    public void accept(Throwable throwable) {
        // The attempt captured at construction must still equal the view model's, and
        // TokenRequest.isCurrent must accept the captured session.
        if (attempt != viewModel.mAttempt || !TokenRequest.isCurrent(session)) {
            return;
        }
        viewModel.mState.cancelling = false;
        viewModel.mState.notice = SettingsWxSubscriptionState.Notice.CANCEL_FAILED;
        viewModel.reportCancel("request", SettingsWxSubscriptionViewModel.classifyError(throwable));
        // Publishing comes after every state field is set, so observers see one complete update.
        viewModel.publishState();
    }
}
