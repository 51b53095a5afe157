/*
 * Runs the camera screen's function panel by holding its views and pushing user choices into the
 * activity's camera config. The constructor takes the flash icon and overlay from the activity,
 * builds the ratio list and syncs the flash state, so those activity fields must already be set.
 * Ratio taps step through the sorted list and hand the chosen item to the activity. ISO, shutter
 * and colour values land in the shared CameraConfig. Opening a panel first hides every other one,
 * so at most one adjust panel shows at a time.
 */
package com.renvizo.preview;

import android.view.View;
import android.widget.ImageView;

import com.renvizo.preview.bean.CameraConfig;
import com.renvizo.preview.bean.RatioItemInfo;
import com.renvizo.preview.widget.BeautyAdjustLayout;
import com.renvizo.preview.widget.ColorTemperatureAdjustLayout;
import com.renvizo.preview.widget.ExpAdjustLayout;
import com.renvizo.preview.widget.RatioSelectView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The camera screen's function panel: the flash button, the ratio list and the adjust panels
 * (exposure, colour temperature, beauty) that open one at a time over the preview.
 */
public final class PreviewPanelController {
    /** Order of the ratios in the list; higher comes first. */
    public static final Map<Integer, Integer> RATIO_ORDER_MAP = new HashMap<>();

    static {
        // Keys are the same ratio codes that RatioItemInfo carries as mVideoRatio, for example 34
        // for 3:4 and 916 for 9:16.
        RATIO_ORDER_MAP.put(34, 5);
        RATIO_ORDER_MAP.put(916, 4);
        RATIO_ORDER_MAP.put(11, 3);
        RATIO_ORDER_MAP.put(43, 2);
        RATIO_ORDER_MAP.put(169, 1);
    }

    /** Told the ISO or shutter value the camera now uses. */
    public interface ValueListener {
        void updateIsoValue(long value, boolean fromUser);

        void updateShutterValue(long value, boolean fromUser);
    }

    /** Told how the colour pad moves. */
    public interface PanelColorListener {
        void onAdjustStart();

        void onTemperatureChanged(float temperature, float tint, boolean fromUser);

        void onTintChanged(float tint, float temperature, boolean fromUser);
    }

    public final PreviewActivity mPreviewActivity;
    public ImageView mIvFlash;
    public ImageView mIvFlash2;
    public View mIvCaptureButton;
    public View mMaskView;
    public View mFilmPanel;
    public View mBeautyTab;
    public View mBeautyPanel;
    public ExpAdjustLayout mExpAdjustLayout;
    public ColorTemperatureAdjustLayout mColorTemperatureAdjustLayout;
    public BeautyAdjustLayout mBeautyAdjustLayout;
    public RatioSelectView mRatioSelectView;
    public final List<RatioItemInfo> mRatioList = new ArrayList<>();
    public int mColorTemperature = 6250;
    public int mTone;
    private boolean exposureChanged;
    private Runnable afterPanelShown;

    /**
     * Writes every ISO or shutter change straight into the activity's camera config, whether or
     * not it came from the user.
     */
    private final ValueListener valueListener = new ValueListener() {
        @Override
        public void updateIsoValue(long value, boolean fromUser) {
            mPreviewActivity.getCameraConfig().setISOValue(value);
        }

        @Override
        public void updateShutterValue(long value, boolean fromUser) {
            mPreviewActivity.getCameraConfig().setShutterSpeedValue(value);
        }
    };

    public PreviewPanelController(PreviewActivity activity) {
        mPreviewActivity = activity;
        mIvFlash = activity.mFlashIcon;
        mMaskView = activity.mOverlayView;
        updateRatioList();
        // Only mIvFlash is set at this point, so only that icon gets the selected state; mIvFlash2
        // is synced on later calls once it is assigned.
        updateFlashState(activity.mFlashOn);
    }

    public static int getFlashIcon(boolean on) {
        return R.drawable.screen_ic_flash;
    }

    public int getColor(int colorRes) {
        return mPreviewActivity.getResources().getColor(colorRes);
    }

    public String getString(int stringRes) {
        return mPreviewActivity.getString(stringRes);
    }

    public ValueListener getValueAdjustListener() {
        return valueListener;
    }

    public void updateFlashState(boolean on) {
        if (mIvFlash != null) {
            mIvFlash.setSelected(on);
        }
        if (mIvFlash2 != null) {
            mIvFlash2.setSelected(on);
        }
    }

    /** The ratios the camera offers, in list order. */
    public void updateRatioList() {
        mRatioList.clear();
        mRatioList.add(new RatioItemInfo(34, R.drawable.screen_ic_round, R.drawable.screen_ic_round, "3v4", "3:4"));
        mRatioList.add(new RatioItemInfo(916, R.drawable.screen_ic_round, R.drawable.screen_ic_round, "9v16", "9:16"));
        mRatioList.add(new RatioItemInfo(11, R.drawable.screen_ic_round, R.drawable.screen_ic_round, "1v1", "1:1"));
        // The list always holds three entries, so switchRatio can always index into it.
        Collections.sort(mRatioList, new RatioItemComparator());
    }

    /** The ratio button steps through the list. */
    public void switchRatio() {
        // If the current ratio matches no entry, index stays 0 and the first ratio is chosen. With
        // no break, the last match wins. With three entries and a match at position 2, (2 + 1) % 3
        // wraps to 0.
        int index = 0;
        for (int i = 0; i < mRatioList.size(); i++) {
            if (mRatioList.get(i).mVideoRatio == PreviewActivity.sCurrVideoRatio) {
                index = (i + 1) % mRatioList.size();
            }
        }
        RatioItemInfo item = mRatioList.get(index);
        if (mPreviewActivity.mRatioIcon instanceof android.widget.TextView) {
            ((android.widget.TextView) mPreviewActivity.mRatioIcon).setText(item.mShowText);
        }
        mPreviewActivity.onRatioClick(index, item, true);
    }

    public void applyCameraConfig(CameraConfig config) {
        mPreviewActivity.mCameraView.setExposureCompensation(config.getExposureValue(), null);
    }

    public void setExposureChanged(boolean changed) {
        exposureChanged = changed;
    }

    public void applyColorTemperature(int temperature, int tone, boolean fromUser) {
        CameraConfig config = mPreviewActivity.getCameraConfig();
        // Maps temperature linearly so that 2500 gives 0 and 10000 gives 1. The default 6250 gives
        // 3750 / 7500 = 0.5. Tone is mapped the same way: -50 gives 0, 0 gives 0.5 and 50 gives 1.
        config.setColorTemperatureValue((temperature - 2500f) / 7500f);
        config.setToneValue((tone + 50f) / 100f);
        mPreviewActivity.applyColorTemperature(temperature);
    }

    /** Closes the open panel and runs the next one's show. */
    public void switchPanel(Runnable show) {
        hideAllPanels();
        if (mColorTemperatureAdjustLayout != null) {
            show.run();
        }
    }

    public void runAfterPanelShown(Runnable action) {
        // Only the latest action is kept. If this is called twice before the handler runs, the
        // first posted task runs the second action and clears it, so the second task finds null
        // and nothing runs twice.
        afterPanelShown = action;
        mPreviewActivity.mUiHandler.post(() -> {
            if (afterPanelShown != null) {
                afterPanelShown.run();
                afterPanelShown = null;
            }
        });
    }

    public void hideExpAdjust() {
        if (mExpAdjustLayout != null) {
            mExpAdjustLayout.hide();
        }
    }

    public void hideFilmPanel() {
        if (mFilmPanel != null) {
            // Fades the panel to transparent over 200 ms rather than hiding it at once; the
            // listener receives the panel for the end of the fade.
            mFilmPanel.animate().alpha(0f).setDuration(200).setListener(new FadeOutListener(this, null, mFilmPanel)).start();
        }
    }

    public void hideAllPanels() {
        hideExpAdjust();
        if (mColorTemperatureAdjustLayout != null) {
            mColorTemperatureAdjustLayout.hide();
        }
        // The beauty and ratio panels are hidden only when they are actually showing, while
        // exposure and colour temperature are hidden unconditionally.
        if (mBeautyAdjustLayout != null && mBeautyAdjustLayout.getVisibility() == View.VISIBLE) {
            mBeautyAdjustLayout.hide();
        }
        if (mRatioSelectView != null && mRatioSelectView.isShowing()) {
            mRatioSelectView.hide();
        }
    }

    /** Slides a panel in (show) or out under its tab. */
    public void animatePanel(View tab, View panel, boolean show) {
        // With no panel the tab's selected state is left untouched as well, so the tab and panel
        // never get out of step.
        if (panel == null) {
            return;
        }
        if (tab != null) {
            tab.setSelected(show);
        }
        panel.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The top menu shows the items the function config puts there. */
    public void updateTopMenu() {
        // An empty top-menu config means show flash by default. A non-empty one must list
        // SWITCH_FLASH. In either case the device must support flash.
        boolean showFlash = (PreviewPanelDataProvider.getTopMenuItems().isEmpty()
                || PreviewPanelDataProvider.getTopMenuItems().contains(PreviewPanelDataProvider.FuncItem.SWITCH_FLASH))
                && mPreviewActivity.mFlashSupported;
        mPreviewActivity.mFlashLayout.setVisibility(showFlash ? View.VISIBLE : View.GONE);
    }
}
