/*
 * Shows a countdown picker panel with three options (off, 3 s and 10 s) and reports which one the
 * user taps. Nothing is inflated at construction: the first setVisibility(VISIBLE) inflates the
 * layout, binds the three options and the icon, wires their clicks to selectCountDownTime and sets
 * initialized. Until then setCurrCountDownTime only stores the value, and the next show applies
 * it. Each show reruns updateSelectionState, which highlights the matching option and swaps the
 * icon; under the film skin it also rotates the views to the orientation of the hosting
 * PreviewActivity. hide() either hides the view or, under the film skin, only logs, and then
 * always runs the hidden callback.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renvizo.common.utils.SkinUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;

/*
 * 倒计时选择面板
 */
public class CountDownSelectView extends ConstraintLayout {

    // 没有定时器
    private static final int COUNTDOWN_NONE = -1;
    // 3s
    private static final int COUNTDOWN_3S = 3;

    // 10s
    private static final int COUNTDOWN_10S = 10;

    // 当前选择的倒计时长,单位s
    private int countDownTime = COUNTDOWN_NONE;

    // 当前方向: 0 时控件旋转 90 度, 1 时旋转 -90 度, 其他不旋转
    private int orientation = 2;

    // 初始化过
    private boolean initialized;

    /**
     * Runs at the end of every hide() call, including under the film skin, where the view itself
     * is not made GONE.
     */
    private Runnable hiddenCallback;

    /**
     * Null until the first VISIBLE inflation, so every use of it checks for null.
     */
    private ImageView iconView;

    /**
     * Kept from construction so that setVisibility can inflate the panel lazily on first show.
     */
    private final LayoutInflater inflater;

    /**
     * Called only when a click changes the value; setCurrCountDownTime never notifies it.
     */
    private OnCountDownSelectedListener listener;

    /**
     * These three option views stay null until the first inflation, so updateSelectionState must
     * not touch them before initialized is true.
     */
    TextView closeOption;
    TextView threeSecondOption;
    TextView tenSecondOption;
    /**
     * When set, isContentVisible reads this view's visibility instead of the panel's own.
     */
    View parentView;

    private void noop() {

    }

    /**
     * Delegates with null attributes so that both constructors create the inflater.
     */
    public CountDownSelectView(@NonNull Context context) {
        this(context, null);
    }

    public CountDownSelectView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
    }

    /**
     * 获取当前的倒计时
     *
     * @return 倒计时 （单位秒）
     */
    public int getCurrCountDownTime() {
        return countDownTime;
    }

    /**
     * Stores the value but refreshes the highlight only once the views exist; the listener is not
     * called.
     */
    public void setCurrCountDownTime(int time) {
        countDownTime = time;
        if (initialized) {
            updateSelectionState();
        }
    }

    /**
     * Under the film skin, setVisibility overwrites this with the activity's orientation whenever
     * the context is a PreviewActivity.
     */
    public void setCurrOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOnCountDownSelectedListener(OnCountDownSelectedListener listener) {
        this.listener = listener;
    }

    public void setRunnableOnHidden(Runnable runnable) {
        hiddenCallback = runnable;
    }

    /**
     * Under the film skin, visibility is left unchanged and the call is only logged; the hidden
     * callback runs either way.
     */
    public void hide() {

        if (SkinUtils.isFilmSkinEnabled()) {
            Logger2.debug("CountDownSelectView", "hide: " + this, null);
        } else {
            setVisibility(View.GONE);
        }

        if (hiddenCallback != null) {
            hiddenCallback.run();
        }
    }

    private boolean isContentVisible() {
        if (parentView != null) {
            return parentView.getVisibility() == VISIBLE;
        } else {
            return getVisibility() == VISIBLE;
        }
    }

    /**
     * This guard matters because the option views are still null before the first inflation.
     */
    private void updateSelectionState() {
        if (!initialized) {
            return;
        }

        // All three options are cleared first, so an earlier choice never stays highlighted. A
        // value other than -1, 3 or 10 leaves no option selected and the icon unchanged.
        closeOption.setSelected(false);
        threeSecondOption.setSelected(false);
        tenSecondOption.setSelected(false);

        if (countDownTime == COUNTDOWN_NONE) {
            closeOption.setSelected(true);
            if (iconView != null) {
                iconView.setImageResource(R.drawable.preview_ic_count_gray);
            }
        } else if (countDownTime == COUNTDOWN_3S) {
            threeSecondOption.setSelected(true);
            if (iconView != null) {
                iconView.setImageResource(R.drawable.preview_ic_count_3s_gray);
            }
        } else if (countDownTime == COUNTDOWN_10S) {
            tenSecondOption.setSelected(true);
            if (iconView != null) {
                iconView.setImageResource(R.drawable.preview_ic_count_10s_gray);
            }
        }
    }

    /**
     * Tapping the option that is already current sends no event and only hides the panel under the
     * film skin. For example, with the current value 3, tapping 10s sets countDownTime to 10,
     * highlights tenSecondOption, shows the 10s icon and passes 10 to the listener.
     */
    private static void selectCountDownTime(@NonNull CountDownSelectView view, int time) {
        if (view.countDownTime == time) {

            if (SkinUtils.isFilmSkinEnabled()) {
                view.hide();
            }

            return;
        }

        view.countDownTime = time;
        view.updateSelectionState();
        if (view.listener != null) {
            view.listener.onCountDownTimeSelected(time);
        }
    }

    @Override
    public void setVisibility(int visibility) {

        if (visibility == VISIBLE) {
            // Inflation and binding happen only once, on the first request to become visible.
            if (!initialized) {
                inflater.inflate(R.layout.preview_countdown_list_film, this, true);
                LinearLayout countDownLayout = findViewById(R.id.countDownLayout);
                closeOption = findViewById(R.id.tvClose);
                threeSecondOption = findViewById(R.id.tv3s);
                tenSecondOption = findViewById(R.id.tv10s);
                iconView = findViewById(R.id.ivIcon);
                // The empty listener makes the icon clickable, so taps on it are consumed and do
                // nothing.
                iconView.setOnClickListener(v -> {});

                closeOption.setOnClickListener(
                        v -> selectCountDownTime(CountDownSelectView.this, COUNTDOWN_NONE));

                threeSecondOption.setOnClickListener(
                        v -> selectCountDownTime(CountDownSelectView.this, COUNTDOWN_3S));

                tenSecondOption.setOnClickListener(
                        v -> selectCountDownTime(CountDownSelectView.this, COUNTDOWN_10S));
                // Set only after every view is bound, so updateSelectionState never sees a partly
                // inflated panel.
                initialized = true;
            }

            updateSelectionState();
            super.setVisibility(VISIBLE);

            // Resets the alpha and the icon offset each time the panel is shown, so any earlier
            // fade or slide does not carry over.
            setAlpha(1f);
            if (iconView != null) {
                iconView.setTranslationX(0);
            }

            if (initialized && SkinUtils.isFilmSkinEnabled()) {
                int orientation = this.orientation;

                // The activity's current orientation takes priority over the value stored through
                // setCurrOrientation, and it is saved back here.
                if (getContext() instanceof PreviewActivity) {
                    PreviewActivity activity = (PreviewActivity) getContext();
                    orientation = activity.orientation;
                    this.orientation = orientation;
                }

                // Orientation 0 maps to 90 degrees and 1 maps to -90; any other value gives 0. For
                // example, with the activity's orientation at 1, the icon and all three options
                // rotate to -90.
                int degree = 0;
                if (orientation == 0) {
                    degree = 90;
                } else if (orientation == 1) {
                    degree = -90;
                }

                if (iconView != null) {
                    iconView.setRotation(degree);
                }

                if (closeOption != null) {
                    closeOption.setRotation(degree);
                }

                if (threeSecondOption != null) {
                    threeSecondOption.setRotation(degree);
                }

                if (tenSecondOption != null) {
                    tenSecondOption.setRotation(degree);
                }
            }
        }

        // For VISIBLE this repeats the earlier call; for GONE or INVISIBLE it is the only step
        // taken.
        super.setVisibility(visibility);
    }

    public interface OnCountDownSelectedListener {
        /**
         * 倒计时选择回调
         *
         * @param time 时间, 单位秒
         */
        void onCountDownTimeSelected(int time);
    }
}
