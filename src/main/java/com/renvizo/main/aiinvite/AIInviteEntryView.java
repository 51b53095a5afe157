/*
 * Banner view that shows an invite entry label and, when the campaign endpoint returns a valid
 * per-invite reward, a reward label. refresh shows the view only while the main_to_vip view is
 * visible and the entry is enabled. It then snapshots the account and base URL and fetches
 * /referral/campaign. The parsed result is posted back and applied by applyResult only if its
 * sequence number still equals requestSeq and the snapshot is still current. cancelPending bumps
 * that number so late results are dropped. onSizeChanged builds the card path, gradient and inner
 * shadow that onDraw paints.
 */
package com.renvizo.main.aiinvite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvizo.main.R;
import com.renvizo.network.TokenRequest;

import java.util.Collections;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import actions.ResultRunnable;
import tasks.AvailabilityConsumer;

public final class AIInviteEntryView extends FrameLayout {
    public static final int initialCode = 0;
    public final AIInviteClient client = new AIInviteClient();
    public final TextView label;
    public final Paint fillPaint = new Paint(1);
    public final Paint strokePaint = new Paint(1);
    public final Paint shadowPaint = new Paint(1);
    public final Path clipPath = new Path();
    public final Path shadowPath = new Path();
    /**
     * While attached, this starts an availability check and schedules itself again after 10
     * seconds. It stops once attached is false or onDetachedFromWindow removes it. The this passed
     * to AvailabilityConsumer is this Runnable, not the view.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public final void run() {
            if (!attached) return;
            AIInviteAvailability.checkAvailability(new AvailabilityConsumer(AIInviteEntryView.this, 1));
            postDelayed(this, 10000L);
        }
    };
    /**
     * Increased for every request and every cancel. A result carrying any other number is ignored.
     */
    public long requestSeq;
    public boolean loading;
    public boolean showingReward;
    public boolean attached;
    public TokenRequest.TokenBundle tokenSnapshot;
    public String environmentSnapshot;
    public boolean wasLoggedIn;

    public AIInviteEntryView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        inflate(context, R.layout.main_view_ai_invite_entry, this);
        this.label = (TextView) findViewById(R.id.main_invite_entry_label);
        setWillNotDraw(false);
        // A software layer lets the Paint shadow layer set in onSizeChanged render on the drawn
        // paths.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.strokePaint.setColor(-15461356);
        this.label.addOnLayoutChangeListener(new com.google.android.material.navigation.LabelLayoutChangeListener(this, 1));
    }

    /**
     * Applies a posted result in a fixed order. A sequence mismatch is dropped untouched.
     * Otherwise loading clears. If the account or environment changed, the view resets to the
     * plain label. A detached or disabled entry keeps its state. A rejection disables availability
     * for the whole app. Anything else shows the reward, or the plain label when reward is null.
     * showingReward becomes true even then, so refresh will not fetch again until a context change
     * resets it.
     */
    public static void applyResult(AIInviteEntryView view, long seq, boolean rejected, Integer reward) {
        if (seq != view.requestSeq) return;
        view.loading = false;
        if (!view.isStateCurrent()) {
            view.cancelPending();
            view.showingReward = false;
            view.tokenSnapshot = null;
            view.setLabel(view.getContext().getString(R.string.main_invite_entry));
            return;
        }
        if (!view.attached || !AIInviteEnvironment.isEntryEnabled()) return;
        if (rejected) {
            AIInviteAvailability.disable();
            return;
        }
        view.showingReward = true;
        view.setLabel(reward == null ? view.getContext().getString(R.string.main_invite_entry) : view.getContext().getString(R.string.main_invite_entry_reward, reward));
    }

    /**
     * Builds a gradient through the view's center at the given angle. The line length |w·sin| +
     * |h·cos| covers the rectangle's full extent along that direction. Example: angle 90 gives sin
     * 1 and cos about 0, so the line runs from (0, h/2) to (w, h/2), left to right. Angle 0 gives
     * sin 0 and cos -1, so it runs from (w/2, h) up to (w/2, 0). scale stretches only the end
     * point.
     */
    public static LinearGradient createGradient(float width, float height, float angle, int[] colors, float[] positions, float scale) {
        double radians = Math.toRadians(angle);
        float sin = (float) Math.sin(radians);
        float cos = -((float) Math.cos(radians));
        float abs = Math.abs(width * sin);
        float length = Math.abs(height * cos) + abs;
        float dx = sin * length;
        float startX = (width / 2.0f) - (dx / 2.0f);
        float dy = cos * length;
        float startY = (height / 2.0f) - (dy / 2.0f);
        return new LinearGradient(startX, startY, (dx * scale) + startX, (dy * scale) + startY, colors, positions, Shader.TileMode.CLAMP);
    }

    private void setLabel(String text) {
        TextView textView = this.label;
        // Setting the same text again is skipped, which avoids needless text updates.
        if (text.contentEquals(textView.getText())) {
            return;
        }
        textView.setText(text);
    }

    /**
     * Each view has its own client, so cancelAll cancels only this view's calls. The sequence bump
     * also discards results that were already posted.
     */
    public final void cancelPending() {
        this.requestSeq++;
        this.client.httpClient.dispatcher().cancelAll();
        this.loading = false;
    }

    /**
     * Checks the view's snapshot against the current account in the same way as
     * AccountSnapshot.isValid, without comparing token strings. A missing snapshot or base URL
     * counts as not current.
     */
    public final boolean isStateCurrent() {
        TokenRequest.TokenBundle currentBundle = TokenRequest.snapshot();
        TokenRequest.TokenBundle bundle = this.tokenSnapshot;
        if (bundle == null || this.environmentSnapshot == null || !this.environmentSnapshot.equals(AIInviteEnvironment.getBaseUrl())) return false;
        if (bundle.generation != currentBundle.generation) return false;
        boolean loggedIn = currentBundle.hasAccount() && TokenRequest.isLoggedIn();
        if (this.wasLoggedIn == loggedIn) return !this.wasLoggedIn || TokenRequest.isCurrent(this.tokenSnapshot);
        return false;
    }

    public final void refresh() {
        // Only an existing snapshot is checked, so the first refresh skips this reset.
        if (this.tokenSnapshot != null && !isStateCurrent()) {
            cancelPending();
            this.showingReward = false;
            this.tokenSnapshot = null;
            setLabel(getContext().getString(R.string.main_invite_entry));
        }
        View toVip = getRootView().findViewById(R.id.main_to_vip);
        // The entry appears only while main_to_vip is visible, the view is attached and the entry
        // is enabled.
        boolean vipVisible = this.attached && AIInviteEnvironment.isEntryEnabled() && toVip != null && toVip.getVisibility() == View.VISIBLE;
        setVisibility((vipVisible) ? View.VISIBLE : View.GONE);
        if (!vipVisible) {
            cancelPending();
            return;
        }
        // At most one request runs at a time, and a shown result is kept instead of being fetched
        // again.
        if (this.loading || this.showingReward) return;
        this.environmentSnapshot = AIInviteEnvironment.getBaseUrl();
        this.tokenSnapshot = TokenRequest.snapshot();
        this.wasLoggedIn = this.tokenSnapshot.hasAccount() && TokenRequest.isLoggedIn();
        // The callbacks capture this number, which applyResult compares against requestSeq.
        long requestId = ++this.requestSeq;
        this.loading = true;
        try {
            // request can throw synchronously, for example on a changed environment. The catch
            // below posts a result with no rejection and no reward, so loading is still cleared.
            this.client.request("GET", "/referral/campaign", Collections.emptyMap(), this.tokenSnapshot).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable error) {
                    post(new ResultRunnable(AIInviteEntryView.this, requestId, false, null, 3));
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Integer reward = null;
                    boolean rejected = false;
                    try (ResponseBody body = response.isSuccessful() ? response.body() : response.errorBody()) {
                        JSONObject json = new JSONObject(body == null ? "" : body.string());
                        JSONObject optJSONObject = json.optJSONObject("data");
                        // A rejection needs both status 409 and the specific body code. An
                        // unparsable body leaves rejected false.
                        rejected = response.code() == 409 && json.optInt("code") == 42317;
                        // A reward is read only from a 200 status whose body has success true and
                        // a numeric code equal to 200.
                        if (response.code() == 200 && Boolean.TRUE.equals(json.opt("success")) && (json.opt("code") instanceof Number) && ((Number) json.opt("code")).doubleValue() == 200.0d) {
                            Boolean bool = Boolean.TRUE;
                            Object optValue = bool.equals(bool) ? optJSONObject == null ? null : optJSONObject.opt("inviterPointsPerSuccess") : null;
                            if (optValue instanceof Number) {
                                double number = ((Number) optValue).doubleValue();
                                // The reward must be finite, positive, whole and no larger than
                                // Integer.MAX_VALUE. Example: 50.0 gives 50, while 2.5, 0 and 3e9
                                // all leave reward null.
                                if (Double.isFinite(number) && number > 0.0d && number <= 2.147483647E9d) {
                                    double floor = Math.floor(number);
                                    int candidate = (int) floor;
                                    if (number == floor) {
                                        reward = candidate;
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    final boolean rejectedFinal = rejected;
                    final Integer rewardFinal = reward;
                    post(new ResultRunnable(AIInviteEntryView.this, requestId, rejectedFinal, rewardFinal, 3));
                }
            });
        } catch (Exception e) {
            post(new ResultRunnable(this, requestId, false, null, 3));
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
        removeCallbacks(this.refreshTask);
        post(this.refreshTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        // attached is cleared first, so a refreshTask already queued or a result still arriving
        // finds the view detached and does nothing.
        this.attached = false;
        removeCallbacks(this.refreshTask);
        cancelPending();
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path path = this.clipPath;
        // The card path is painted with strokePaint and then with the gradient fillPaint. The
        // shadow path is then clipped to the card, so only the part of its shadow that falls
        // inside the card is visible.
        canvas.drawPath(path, this.strokePaint);
        canvas.drawPath(path, this.fillPaint);
        // save and restoreToCount keep the clip from affecting anything drawn after this view.
        int save = canvas.save();
        canvas.clipPath(path);
        canvas.drawPath(this.shadowPath, this.shadowPaint);
        canvas.restoreToCount(save);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero or negative size would give an empty path and gradient, so those are not rebuilt.
        if (w <= 0 || h <= 0) return;
        float dimension = getResources().getDimension(R.dimen.common_16dp);
        Path path = this.clipPath;
        path.reset();
        // The radii give square top corners and rounded bottom corners of 16dp.
        path.addRoundRect(new RectF(0.0f, 0.0f, w, h), new float[]{0.0f, 0.0f, 0.0f, 0.0f, dimension, dimension, dimension, dimension}, Path.Direction.CW);
        this.fillPaint.setShader(createGradient(w, h, 114.07506f, new int[]{637455714, 110855754, 494729943}, new float[]{0.0094625f, 0.4397f, 0.99054f}, 1.0f));
        float shadowSize = getResources().getDimension(R.dimen.common_6dp);
        Path shadow = this.shadowPath;
        shadow.reset();
        // An oversized rectangle combined with the card path under EVEN_ODD fills only the area
        // around the card. After clipping, that area's blurred shadow, shifted up by 2dp, shows as
        // a shadow inside the card's edges.
        shadow.addRect(-shadowSize * 4.0f, -shadowSize * 4.0f, w + (4.0f * shadowSize), h + (4.0f * shadowSize), Path.Direction.CW);
        shadow.addPath(path);
        shadow.setFillType(Path.FillType.EVEN_ODD);
        Paint paint = this.shadowPaint;
        paint.setColor(Color.BLACK);
        paint.setShadowLayer(shadowSize / 2.0f, 0.0f, -getResources().getDimension(R.dimen.common_2dp), 1295072058);
    }
}
