package com.renvizo.preview.utils.border;

import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvizo.preview.R;
import com.renvizo.preview.bean.BaseBorderBean;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The borders (fittings) of the camera preview: the fitting in use by type, its border
 * description and install path, and the border file that fits a ratio and orientation.
 */
public class BorderHelper {
    public static final String OUT_BORDER_TYPE = "outBorder";

    /** A border file found for a ratio, with the ratio it is made for. */
    public static final class BorderResult {
        public final String name;
        public final int ratio;

        public BorderResult(String name, int ratio) {
            this.name = name;
            this.ratio = ratio;
        }
    }

    /** The border file for a ratio (file name relative to the install path). */
    public static final class BorderItem {
        public final int ratio;
        public final String fileName;

        public BorderItem(int ratio, String fileName) {
            this.ratio = ratio;
            this.fileName = fileName;
        }
    }

    /** The borders laid out over the preview by type, and whether they show recording. */
    public final class BorderLayout {
        public final Map<String, BaseBorder> borderMap = new LinkedHashMap<>();
        public int ratio;
        public int orientation = 2;
        public boolean front;
        private boolean recording;
        private boolean recordUiDifferent;
        private Runnable runOnTimeChanged;

        /** The preview's ratio, orientation or camera changed: the active border is laid out again for them. */
        public void updateLayout(int ratio, int orientation, boolean front) {
            this.ratio = ratio;
            this.orientation = orientation;
            this.front = front;
            layoutActiveBorder();
        }

        public void setRecording(boolean recording) {
            recordUiDifferent = this.recording != recording && !borderMap.isEmpty();
            this.recording = recording;
        }

        /** Whether the last recording change altered what the borders show. */
        public boolean isRecordUIDifferent() {
            return recordUiDifferent;
        }

        public void setRunOnTimeChanged(Runnable runnable) {
            runOnTimeChanged = runnable;
        }

        /** The time a border shows (time watermark) moved on. */
        public void onTimeChanged() {
            if (runOnTimeChanged != null) {
                runOnTimeChanged.run();
            }
        }
    }

    public final BorderLayout borderLayout = new BorderLayout();
    public BaseBorderBean borderBean;
    /** What the border is drawn for: the source file (its EXIF fills the border's fields). */
    public final InputProcessor processor = new InputProcessor();

    public static final class InputProcessor {
        public String inputPath;

        public void setInputPath(String path) {
            inputPath = path;
        }
    }
    public FittingConfig fittingConfig;
    public String resPath;
    public boolean recording;
    public int takeMode;
    public Runnable timeCallback;
    public ViewGroup container;
    /** The size of the container the import editor lays its borders in. */
    public int containerWidth;
    public int containerHeight;
    /** The type of the fitting put in use last (the import editor's active fitting). */
    public String activeTypeId;
    /** The time watermark the borders show: its mode and the user's own time (millis). */
    public int timeMarkMode;
    public long timeMarkMills;
    public boolean needsLayout = true;
    public boolean needsRefresh = true;
    /** Set by the laboratory's border test page (BorderTestActivity). */
    public boolean debugMode;
    /** False where a border is edited without its preview over the picture (the sheet's edit panel). */
    public boolean needShowEditBorderPreview = true;
    /** The active border laid out from its fitting's layout file (LayoutOutBorder), null until laid. */
    private LayoutOutBorder layoutBorder;

    /** The fitting of a type is put in use (null removes the type's fitting). */
    public void setFitting(String type, FittingConfig config) {
        if (config == null) {
            borderLayout.borderMap.remove(type);
            if (TextUtils.equals(type, activeTypeId) || borderLayout.borderMap.isEmpty()) {
                activeTypeId = null;
                fittingConfig = null;
                borderBean = null;
                resPath = null;
                for (Map.Entry<String, BaseBorder> entry : borderLayout.borderMap.entrySet()) {
                    activeTypeId = entry.getKey();
                    fittingConfig = entry.getValue().config;
                }
                if (fittingConfig != null) {
                    borderBean = fittingConfig.getFittingBean();
                    resPath = fittingConfig.getInstallPath();
                }
            }
            return;
        }
        borderLayout.borderMap.put(type, new BaseBorder(type, config));
        activeTypeId = type;
        fittingConfig = config;
        borderBean = config.getFittingBean();
        resPath = config.getInstallPath();
    }

    public void bindContainer(ViewGroup container) {
        this.container = container;
    }

    public void bindContainer(ViewGroup container, int width, int height) {
        this.container = container;
        containerWidth = width;
        containerHeight = height;
    }

    /** Puts the fittings of an import in use, by type, in place of the ones before. */
    public void setFittingConfigs(Map<String, FittingConfig> configs) {
        borderLayout.borderMap.clear();
        fittingConfig = null;
        borderBean = null;
        resPath = null;
        activeTypeId = null;
        if (configs != null) {
            for (Map.Entry<String, FittingConfig> entry : configs.entrySet()) {
                setFitting(entry.getKey(), entry.getValue());
            }
        }
    }

    /** The out border of the fitting is put in use from the files at {@code installPath}. */
    public void prepareBorder(String installPath, FittingConfig config) {
        setFitting(OUT_BORDER_TYPE, config);
        if (config != null && !TextUtils.isEmpty(installPath)) {
            resPath = installPath;
        }
    }

    /** The view the active border is drawn in, null until it is laid out. */
    public View getInnerView() {
        BaseBorder border = activeTypeId == null ? null : borderLayout.borderMap.get(activeTypeId);
        return border == null ? null : border.view;
    }

    /** The views the borders were laid out in were removed: they are laid out again when next shown. */
    public void clearBorderViews() {
        for (BaseBorder border : borderLayout.borderMap.values()) {
            border.view = null;
        }
        needsLayout = true;
    }

    public void setTimeMark(int mode, long mills) {
        timeMarkMode = mode;
        timeMarkMills = mills;
        borderLayout.onTimeChanged();
    }

    public void setTakeMode(int takeMode) {
        this.takeMode = takeMode;
    }

    public void updateRatio(int ratio) {
        borderLayout.ratio = ratio;
        layoutActiveBorder();
    }

    /** The active border's layout file for the ratio, laid into the container in place of the one laid before. */
    private void layoutActiveBorder() {
        if (layoutBorder != null && layoutBorder.mView != null && layoutBorder.mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) layoutBorder.mView.getParent()).removeView(layoutBorder.mView);
        }
        layoutBorder = null;
        BaseBorder border = activeTypeId == null ? null : borderLayout.borderMap.get(activeTypeId);
        BorderResult file = findBorder(borderLayout.ratio, 2);
        if (container == null || border == null || file == null) {
            return;
        }
        int width = containerWidth > 0 ? containerWidth : container.getWidth();
        int height = containerHeight > 0 ? containerHeight : container.getHeight();
        FrameLayout view = new FrameLayout(container.getContext());
        view.setTag(R.id.innerViewLayoutSize, new Size(width, height));
        container.addView(view, new ViewGroup.LayoutParams(width, height));
        layoutBorder = new LayoutOutBorder();
        layoutBorder.setFittingConfig(border.config);
        layoutBorder.setTimeMark(timeMarkMode, timeMarkMills);
        layoutBorder.setTakeMode(takeMode);
        layoutBorder.setView(view);
        layoutBorder.mViewWidth = width;
        layoutBorder.bindView(file.name, 0);
        border.view = view;
    }

    /** The capture filter of the border, when it renders one into the shots. */
    public String getFilterPath() {
        if (borderBean == null || TextUtils.isEmpty(borderBean.mCaptureEffectPath) || TextUtils.isEmpty(resPath)) {
            return null;
        }
        return resPath + File.separator + borderBean.mCaptureEffectPath;
    }

    /** The border file for the ratio as shown in the orientation (2 portrait: the code as is). */
    public String getBorderFileName(int ratio, int orientation) {
        BorderItem item = getBorderItem(ratio, orientation);
        return item == null ? null : item.fileName;
    }

    public BorderItem getBorderItem(int ratio, int orientation) {
        if (borderBean == null) {
            return null;
        }
        int code = orientation == 2 ? ratio : com.renvizo.preview.utils.RatioUtils.rotateRatio(ratio);
        String name = fileFor(borderBean.getOutBorderItem(), code);
        return name == null ? null : new BorderItem(code, name);
    }

    public BorderResult findBorder(int ratio, int orientation) {
        BorderItem item = getBorderItem(ratio, orientation);
        if (item == null && borderBean != null) {
            int other = borderBean.findNonNullRatio();
            item = other == -1 ? null : getBorderItem(other, 2);
        }
        return item == null ? null : new BorderResult(item.fileName, item.ratio);
    }

    /** The outer border shown on the preview: the ratio's own, else the nearest one. */
    public BorderResult findPreviewOutBorder(int ratio) {
        BorderResult result = findBorder(ratio, 2);
        if (result == null && borderBean != null) {
            int near = borderBean.findNearByRatio(1f / com.renvizo.preview.utils.RatioUtils.widthOverHeight(ratio));
            BorderItem item = near == -1 ? null : getBorderItem(near, 2);
            result = item == null ? null : new BorderResult(item.fileName, item.ratio);
        }
        return result;
    }

    public String findOutBorderName(int ratio, int orientation) {
        BorderResult result = findBorder(ratio, orientation);
        return result == null ? null : result.name;
    }

    private static String fileFor(List<com.renvizo.preview.bean.BorderItem> items, int code) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        com.renvizo.preview.bean.BorderItem item = items.get(0);
        switch (code) {
            case 34: return item.r3_4;
            case 43: return item.r4_3;
            case 916: return item.r9_16;
            case 169: return item.r16_9;
            case 11: return item.r1_1;
            default: return null;
        }
    }
}
