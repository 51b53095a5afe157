package com.renvizo.preview;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.core.CameraConfig2;
import com.renvizo.core.CanvasSize;
import com.renvizo.core.EffectCollection;
import com.renvizo.preview.adapter.AiPlayerAdapter;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.BaseBorderBean;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.BorderEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.dialog.AiPlayerDialogFragment;
import com.renvizo.preview.dialog.ImportPhotoEditDialogFragment;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.StickerRenderer;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.BorderItem;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.widget.CustomTimeBar;
import editor.EditState;
import effects.EffectProcessor;
import effects.RenderParams;
import effects.RenderTask;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import logging.Logger;
import render.PreviewRender;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Import editor screen reached through the router path "/preview/ImPortEdit". Fields below are
 * shared with helper callbacks such as EditController and RenderResProvider, which receive this
 * activity.
 */
@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {
    public boolean isBusy;
    public ViewGroup itemContainer;
    public int currentIndex;
    public EffectCollection coreHolder;
    public ImageView backImage;
    public View contentView;
    public ZoomLayout zoomLayout;
    public View headerView;
    public int outerBorderWidth;
    public ImageView indicatorView;
    public int outerBorderHeight;
    @Nullable
    public Disposable loadDisposable;
    public CanvasSize canvasSize;
    public int selectedIndex;
    public CommonLoadingView loadingView;
    public EditController pendingAction;
    public boolean frozenUi;
    public EffectProcessor effectExecutor;
    public TaskResultResponse taskResult;
    public int aiProgress;
    public View aiGeneratingOverlay;
    public View aiGeneratingPanel;
    public PreviewFilterGLSurfaceView glView;
    public ExoPlayer exoPlayer;
    public boolean pictureMode;
    public boolean isPlayerReady;
    /**
     * Volatile because work running off the main thread reads it to stop early once resetAiState
     * sets it.
     */
    public volatile boolean isCancelled;
    public ThemeEntity currentTheme;
    public CustomTimeBar timeBar;
    public ArrayList pendingTasks;
    public TextView currentTimeText;
    public ImageView centerPlayIcon;
    public PhotoEditDialogFragment photoEditDialog;
    public TextView durationText;
    public ImageView volumeIcon;
    public ImageView controlButton;
    public View mPreviewPanel;
    public String lastEffectType;
    public String lastEffectValue;
    public ImageView backButton;
    public EditState editState;
    public View audioPanel;
    public ImageView saveButton;
    public ExoPlayer secondaryPlayer;
    public boolean forceSyncFlag;
    public boolean isSaving;
    public View bubbleView;
    public ImportEditCoverAdapter coverAdapter;
    public ImageView mOriginIcon;
    public boolean isFirstLoad = true;
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photoList = new ArrayList<>();
    public final EditController frameCallback = new EditController(this, 0);
    public boolean isApplyAll;
    public boolean isAdjusting;
    public final Handler uiHandler;
    public final BorderHelper borderController;
    public final HashMap borderCache;
    public final Gson gson;
    public int borderIndex;
    public final CameraConfig2 cameraConfig;
    public final CameraConfig2 layoutHelper;
    public final Handler progressHandler;
    public final Handler mainHandler;
    public final CompositeDisposable disposables;
    public int playPosition;
    public String currentKey;
    public long startTime;

    public final void clearLastEffectType() {
        if (lastEffectType != null) {
            lastEffectType = null;
        }
    }

    /**
     * 启动渲染任务
     */
    public final void startRenderTask() {
        // 生成 key（使用 PreviewRender 的 buildEffectKey）
        String key = glView.getPreviewRender().buildEffectKey(currentTheme);
        // border_type 直接使用 mThemeEntity 的 effect_path
        String borderType = null;
        // Without an active border type, borderType stays null and the task renders without a
        // border. With one, the theme's effect path is required, and the task is not submitted at
        // all if the theme is missing.
        if (!TextUtils.isEmpty(borderController.activeTypeId)) {
            if (currentEffectInfo == null || currentEffectInfo.mThemeEntity == null) {
                return;
            }
            borderType = currentEffectInfo.mThemeEntity.getEffectPath();
        }
        EffectProcessor effectProcessor = effectExecutor;
        RenderParams renderParams = buildRenderParams();
        ((ThreadPoolExecutor) effectProcessor.getExecutor()).execute(new RenderTask(effectProcessor, key, borderType, renderParams));
    }

    /**
     * 刷新预览
     */
    public final void refreshPreview() {
        // Runs only while an adjustment is active. The flag is cleared at once, so a second call
        // before the reset finishes returns immediately.
        if (!isAdjusting) {
            return;
        }
        isAdjusting = false;
        releaseAiTimer();
        releaseSecondaryPlayer();
        clearLastEffectType();
        // Drops pending progress updates (message 17) so none fire against the preview being
        // rebuilt.
        progressHandler.removeMessages(17);
        // The GL view is hidden until a ready callback is added below, which keeps a half-prepared
        // frame off screen.
        glView.setAlpha(0f);
        Photo region = getCurrentPhoto();
        // Live photos keep the player at frame 0, paused. Still photos switch to picture mode with
        // a fresh static-frame GL surface, with the Glide image shown behind it.
        if (region != null && region.isLiveType()) {
            glView.setPlayer(exoPlayer);
            if (exoPlayer != null) {
                exoPlayer.seekTo(0L);
                exoPlayer.pause();
                glView.requestRender();
            }
            glView.getPreviewRender().addReadyCallback(new EditController(this, 4));
        } else {
            pictureMode = true;
            recreateGlSurfaceView(true);
            glView.setImageRenderResProvider(new RenderResProvider(this));
            glView.getPreviewRender().staticFrame = true;
            glView.setVisibility(View.VISIBLE);
            String path = resolvePreviewPath(region, currentEffectInfo);
            Glide.with(this).load(path).into(backImage);
            backImage.setVisibility(View.VISIBLE);
            PreviewRender previewRender = glView.getPreviewRender();
            previewRender.prepareFrame();
            glView.requestRender();
            previewRender.addReadyCallback(new androidx.camera.camera2.interop.f_2(this, previewRender, 27));
        }
        timeBar.setVisibility(View.GONE);
        controlButton.setVisibility(View.GONE);
        volumeIcon.setVisibility(View.GONE);
        if (centerPlayIcon != null) {
            centerPlayIcon.setVisibility((region != null && region.isLiveType()) ? View.VISIBLE : View.GONE);
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(View.GONE);
        }
        if (mOriginIcon != null) {
            mOriginIcon.setImageResource(R.drawable.preivew_ic_show_origin_import_edit_disable);
        }
        mPreviewPanel.setVisibility(View.VISIBLE);
        audioPanel.setTranslationZ(0.0f);
        // Both effect markers are cleared, so the next effect selection is treated as new rather
        // than as a repeat.
        lastEffectValue = null;
        lastEffectType = null;
        updateApplyAllState();
    }

    public final void updateBorder(String typeId, FittingConfig fittingConfig) {
        // The call identity is the type id plus the fitting resource key, or the literal "null"
        // when there is no config. For example, "frame01_null" and "frame01_abc" count as
        // different calls.
        String key = typeId + "_" + (fittingConfig != null ? fittingConfig.getResKey() : "null");
        long time = System.currentTimeMillis();
        // Repeated calls with the same key within 100 ms are dropped. Identical calls further
        // apart still run.
        if (key.equals(currentKey) && time - startTime < 100) {
            Logger.debug("ImportEditActivityV2", "updateBorder: skip duplicate call for " + key, null);
            return;
        }
        currentKey = key;
        startTime = time;
        cn.fly.commons.a0_2.y(new StringBuilder("updateBorder: typeId=").append(typeId).append(", fittingConfig.resKey=")
                .append(fittingConfig != null ? fittingConfig.getResKey() : "null").append(", mItemContainer="),
                itemContainer != null ? "not null" : "null", "ImportEditActivityV2", null);
        String installPath = buildBorderPath(typeId, fittingConfig);
        borderController.prepareBorder(installPath, fittingConfig);
        borderController.bindContainer(itemContainer);
        BaseBorderBean frameBorderBean = borderController.frameBorder;
        FittingConfig outFittingConfig = borderController.outFittingConfig;
        cn.fly.commons.a0_2.y(new StringBuilder("updateBorder: frameBorderBean=")
                .append(frameBorderBean != null ? "not null" : "null").append(", outFittingConfig="),
                outFittingConfig != null ? "not null" : "null", "ImportEditActivityV2", null);
        if (frameBorderBean != null) {
            if (outFittingConfig != null) {
                String outBorderName = borderController.getOutBorderName(borderIndex);
                Logger.debug("ImportEditActivityV2", "updateBorder outBorderName = " + outBorderName + ",mCurrVideoRatio = " + borderIndex, null);
                if (!TextUtils.isEmpty(outBorderName)) {
                    // With no resource key but an outer border flag, the outer border is cleared
                    // instead of read from a file. This happens only once the render is ready.
                    if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder()) {
                        if (glView.getPreviewRender().isReady()) {
                            clearBorder();
                            submitEffectTask();
                        }
                    } else {
                        // The outer border JSON is read from the file named for the current
                        // borderIndex, inside the fitting config's install folder.
                        String outBorderJson = FileUtils.readText(outFittingConfig.getInstallPath() + File.separator + outBorderName, "utf-8");
                        OutBorderBean outBorderBean = gson.fromJson(outBorderJson, OutBorderBean.class);
                        androidx.paging.d.D("updateBorder outBorder config = ", outBorderJson, "ImportEditActivityV2");
                        if (outBorderBean != null) {
                            applyOutBorder(outBorderBean, outFittingConfig, false);
                            submitEffectTask();
                        } else {
                            if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder()) {
                                Logger.info("ImportEditActivityV2", "updateBorder resetOuterBorder = ");
                                if (glView.getPreviewRender().isReady()) {
                                    clearBorder();
                                    submitEffectTask();
                                }
                            }
                            Logger.error("The our border data is error!");
                        }
                    }
                }
            } else {
                // frameBorderBean 存在但 outFittingConfig 为 null 时只记录日志，不阻止后续流程
                Logger.verbose("ImportEditActivityV2", "updateBorder: frameBorderBean exists but outFittingConfig is null, skip outBorder update", null);
            }
        } else {
            Logger.info("ImportEditActivityV2", "updateBorder resetOuterBorder = ");
            if (fittingConfig.getResKey() == null && fittingConfig.hasOutBorder() && glView.getPreviewRender().isReady()) {
                clearBorder();
                submitEffectTask();
            }
        }
        // The border ratio is reapplied on every non-skipped call, whichever branch ran above.
        int ratio = applyBorderRatio(frameBorderBean);
        borderController.setBorderRatio(ratio);

        // 强制触发 layout 更新，避免视图状态问题
        if (itemContainer != null) {
            // Posted so the visibility and layout changes happen after the border views have been
            // attached to the container.
            itemContainer.post(() -> {
                // 确保容器及其父容器都是可见的
                if (itemContainer.getParent() instanceof View) {
                    View parent = (View) itemContainer.getParent();
                    // GONE views are skipped by layout, so they are raised only to INVISIBLE. That
                    // gives them a real size without showing them.
                    if (parent.getVisibility() == View.GONE) {
                        parent.setVisibility(View.INVISIBLE);
                    }
                }
                if (itemContainer.getVisibility() == View.GONE) {
                    itemContainer.setVisibility(View.INVISIBLE);
                }
                // 强制请求 layout 和 invalidate，触发绘制
                itemContainer.requestLayout();
                itemContainer.invalidate();
            });
        }
    }

    public final void resetAiState(boolean updatePlayer) {
        // Set first so any in-flight AI work sees the cancel before the UI is reset.
        isCancelled = true;
        // A null token removes every pending callback and message on this handler, not only AI
        // ones.
        mainHandler.removeCallbacksAndMessages(null);
        if (aiGeneratingOverlay != null) aiGeneratingOverlay.setVisibility(View.GONE);
        if (aiGeneratingPanel != null) aiGeneratingPanel.setVisibility(View.GONE);
        // Reset adapter selection
        if (updatePlayer && photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            ImportPhotoEditDialogFragment dialog = (ImportPhotoEditDialogFragment) photoEditDialog;
            Fragment fragment = dialog.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            if (fragment instanceof AiPlayerDialogFragment) {
                AiPlayerDialogFragment aiFragment = (AiPlayerDialogFragment) fragment;
                aiFragment.selectedPosition = -1;
                AiPlayerAdapter adapter = aiFragment.adapter;
                if (adapter != null) {
                    adapter.setSelectedPosition(-1);
                }
                aiFragment.refreshSelectionState();
            }
        }
        // 刷新 AI 列表
        if (photoEditDialog instanceof ImportPhotoEditDialogFragment) {
            ImportPhotoEditDialogFragment dialog = (ImportPhotoEditDialogFragment) photoEditDialog;
            Fragment fragment = dialog.getChildFragmentManager().findFragmentById(R.id.fl_sub_menu_content);
            if (fragment instanceof AiPlayerDialogFragment) {
                View view = fragment.getView();
                // The list is reloaded only while the fragment still has a view.
                if (view != null) {
                    ((AiPlayerDialogFragment) fragment).loadGameplayList(view);
                }
            }
        }
    }

    public final void showVideoItem() {
        int width = itemContainer.getLayoutParams().width;
        int height = itemContainer.getLayoutParams().height;
        // Explicit layout-param sizes are preferred. When they are MATCH_PARENT/WRAP_CONTENT
        // (negative) or 0, the last measured size is used. If both are unusable, the method stops.
        if (width <= 0) {
            width = itemContainer.getWidth();
            height = itemContainer.getHeight();
        }
        Logger.debug("ImportEditActivityV2", "showVideoItem getWidth:" + width + ",getHeight = "
                + height + ", viewWidth=" + itemContainer.getWidth() + ", viewHeight=" + itemContainer.getHeight(), null);
        if (width <= 0) {
            Logger.warn("ImportEditActivityV2", "showVideoItem width = " + width + ", height = " + height, null);
            return;
        }
        // 开始测量和布局
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        itemContainer.measure(widthSpec, heightSpec);
        itemContainer.layout(itemContainer.getLeft(), itemContainer.getTop(), itemContainer.getLeft() + width, itemContainer.getTop() + height);
        if (width == 0 || canvasSize == null) {
            return;
        }
        int outputWidth = canvasSize.width;
        int outputHeight = canvasSize.height;
        if (outputWidth > 0 && outputHeight > 0 && borderController.frameBorder != null && borderController.frameBorder.hasOutBorder()) {
            // Height-over-width ratio of the canvas. When the nearest border ratio is taller by at
            // least 0.01, the width is narrowed to fit it. For example, a 1080x1920 canvas has
            // ratio 1.78; against a border ratio of 2.0 the width becomes 1920/2.0 = 960.
            float targetRatio = (float) outputHeight / (float) outputWidth;
            float widthRatio = getAspectRatio(borderController.frameBorder.findNearByRatio(targetRatio));
            if (widthRatio > 0.0f && Math.abs(targetRatio - widthRatio) >= 0.01 && widthRatio >= targetRatio) {
                // 内边框大于外框的比例，需要调整 getOutputWidth
                outputWidth = (int) ((float) outputHeight / widthRatio);
            }
        }

        if (outputWidth <= 0) {
            Logger.verbose("ImportEditActivityV2", "changeItemBitmap outputWidth illegal", null);
            return;
        }
        outerBorderWidth = width;

        // 更新 borderController 的 itemContainer
        borderController.bindContainer(itemContainer);

        Logger.verbose("ImportEditActivityV2", "changeItemBitmap: borderMap.size=" + borderController.borderHolder.borderMap.size() + ", mItemContainer.childCount=" + itemContainer.getChildCount() + " \u2014 will create VeStickerEffect from mItemContainer bitmap", null);
        boolean canMerger;
        String innerPath = null;
        BorderItem innerItem = null;
        BorderItem outerItem = null;
        HashMap<String, BorderItem> borderMap = borderController.borderHolder.borderMap;
        // The last entry with an inner blend shader becomes the inner item and the last one
        // without becomes the outer item. HashMap order is undefined, so with duplicates of either
        // kind, which one wins is not fixed.
        for (Map.Entry<String, BorderItem> entry : borderMap.entrySet()) {
            BorderItem item = entry.getValue();
            BaseBorderBean borderBean = item.getContentBean();
            if (borderBean == null) {
                continue;
            }
            String innerBlendFS = borderBean.getInnerBlendFS();
            if (!TextUtils.isEmpty(borderBean.getInnerBlendFS())) {
                innerItem = item;
                innerPath = item.getFittingInstallPath() + File.separator + innerBlendFS;
            } else {
                outerItem = item;
            }
        }
        // A single merged sticker is used when there is no inner blend shader or at most one
        // border. Otherwise the inner and outer borders render separately.
        canMerger = TextUtils.isEmpty(innerPath) || borderMap.size() <= 1;
        float ratio = (float) height / (float) outerBorderWidth;

        // 根据预览帧的宽高比修正贴纸比例
        PreviewRender pr = glView.getPreviewRender();
        // Scale from view pixels to output pixels. For example, an output width of 960 with a
        // 480-pixel-wide view gives 2.0.
        float borderRatio = (float) outputWidth / (float) outerBorderWidth;
        if (pr != null) {
            float videoRatio;
            // Without a decoded frame size, the view ratio stands in for the frame ratio, so no
            // correction is made.
            if (pr.frameWidth > 0) {
                videoRatio = (float) pr.frameHeight / pr.frameWidth;
            } else {
                videoRatio = ratio;
            }
            // When the frame is wider than the view, the scale follows frame height instead. For
            // example, a 1080-high frame in a 540-high view gives 2.0.
            if (Math.abs(videoRatio - ratio) >= 0.01) {
                if (videoRatio > ratio) {
                    borderRatio = (float) outputWidth / (float) outerBorderWidth;
                } else {
                    borderRatio = pr.frameHeight / (float) height;
                }
            }
        }
        Logger.info("ImportEditActivityV2", "changeItemBitmap getOutputWidth = " + outputWidth + ", getWidth = " + width + ", canMerger= " + canMerger);

        // 诊断：检查 borderMap 和 mFitTypeMap 中是否有重复的路径，不影响业务逻辑
        for (Map.Entry<String, BorderItem> entry : borderMap.entrySet()) {
            String typeId = entry.getKey();
            if (borderCache.containsKey(typeId)) {
                Logger.warn("ImportEditActivityV2", "changeItemBitmap: *** CONFIRMED DOUBLE RENDER *** typeId=" + typeId + " has VeFilterEffect in mFitTypeMap AND Border in borderMap! The watermark will appear TWICE: once as GL filter, once as sticker bitmap.", null);
            }
        }
        if (canMerger) {
            CameraConfig2 effect;
            // In the merged path exactly one of the two sticker effects carries the bitmap. The
            // other has its overlay cleared before it is attached, so the previous border does not
            // stay drawn.
            if (TextUtils.isEmpty(innerPath)) {
                effect = cameraConfig;
                coreHolder.attachEffect(layoutHelper);
                layoutHelper.setOverlayBitmap(null);
            } else {
                effect = layoutHelper;
                effect.sourcePath = innerPath;
                cameraConfig.setOverlayBitmap(null);
                coreHolder.attachEffect(cameraConfig);
            }
            // Checked first so that repeated calls do not add the same effect to the collection
            // twice.
            if (!coreHolder.effects.contains(effect)) {
                coreHolder.addEffect(effect);
                Logger.verbose("ImportEditActivityV2", "changeItemBitmap: [PATH-2 VeStickerEffect] added to mVeEffectCollection", null);
            } else {
                Logger.info("ImportEditActivityV2", "changeItemBitmap has");
            }
            Logger.info("ImportEditActivityV2", "changeItemBitmap getOutputWidth = " + outputWidth + ", getWidth = " + width + ",viewHeight = " + height + ", ratio = " + borderRatio);
            StickerRenderer.renderSticker(
                effect, itemContainer, width, height, borderRatio, glView, null);
        } else {
            // 内边框单独渲染
            layoutHelper.sourcePath = innerPath;
            StickerRenderer.renderSticker(
                layoutHelper, innerItem.getView(), width, height, borderRatio, glView, innerItem);
            if (!coreHolder.effects.contains(layoutHelper)) {
                coreHolder.addEffect(layoutHelper);
            }
            // The inner border's render level goes onto cameraConfig as "zValue". When an outer
            // border exists, its level is written afterwards and replaces it.
            FittingConfig gifItemFittingConfig = innerItem.getFittingConfig();
            if (gifItemFittingConfig != null) {
                BorderEntity borderBean = gifItemFittingConfig.getBorderEntity();
                if (borderBean != null) {
                    cameraConfig.setParam(borderBean.getRenderLevel(), "zValue");
                }
            }
            if (outerItem != null) {
                StickerRenderer.renderSticker(
                    cameraConfig, outerItem.getView(), width, height, borderRatio, glView, outerItem);
                if (!coreHolder.effects.contains(cameraConfig)) {
                    coreHolder.addEffect(cameraConfig);
                }
                FittingConfig outFitConfig = outerItem.getFittingConfig();
                if (outFitConfig != null) {
                    BorderEntity borderBean = outFitConfig.getBorderEntity();
                    if (borderBean != null) {
                        cameraConfig.setParam(borderBean.getRenderLevel(), "zValue");
                    }
                }
            } else {
                // 没有外边框时清空其贴纸
                cameraConfig.setOverlayBitmap(null);
                coreHolder.attachEffect(cameraConfig);
            }
            // Only the split path commits here; the merged path relies on renderSticker.
            coreHolder.commit();
        }

    }

    public final void hideIndicator() {
        cancelLoading();
        // Stops a pending frameCallback, so the indicator is not shown again after it has been
        // hidden.
        uiHandler.removeCallbacks(frameCallback);
        if (indicatorView == null) return;
        indicatorView.animate().cancel();
        indicatorView.setVisibility(View.GONE);
        // Alpha is restored so the next show starts fully visible, even if a fade was cancelled
        // partway.
        indicatorView.setAlpha(1f);
        // Glide.with rejects an activity that is being destroyed, so clearing is skipped in that
        // case.
        if (isFinishing() || isDestroyed()) return;
        Glide.with(this).clear(indicatorView);
    }
}
