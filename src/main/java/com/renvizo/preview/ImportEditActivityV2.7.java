package com.renvizo.preview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.google.android.exoplayer2.ExoPlayer;
import com.otaliastudios.zoom.ZoomLayout;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ViewBitmapUtils;
import com.renvizo.common.widget.CommonLoadingView;
import com.renvizo.preview.adapter.ImportEditCoverAdapter;
import com.renvizo.preview.ai.bean.TaskResultResponse;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.repository.EditEffectRepository;
import com.renvizo.preview.dialog.PhotoEditDialogFragment;
import com.renvizo.preview.preview.PreviewFilterGLSurfaceView;
import com.renvizo.preview.utils.EditHistory;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.renvizo.preview.viewmodel.ImportEditViewModel;
import com.renvizo.preview.widget.CustomTimeBar;
import com.renvizo.preview.widget.VideoTransitionParamView;
import click.AddClickListener;
import dialog.TipDialog;
import listener.DismissClickListener;
import logging.AppLogger;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Route(path = "/preview/ImPortEdit")
public class ImportEditActivityV2 extends BaseFullActivity {

    public ViewGroup itemContainer;
    public ImageView applyAllIcon;
    public ImageView backImage;
    public View bottomBar;
    public ViewGroup applyAllLayout;
    public View mBottomBar;
    public ViewGroup mPreviewContainer;
    public String mediaType;
    public View mMaskView;//不能滑动的mask
    public TextView applyAllText;
    public View filterPanel;
    public ZoomLayout zoomLayout;
    public View coverListBg;
    public View glContainer;
    public View maskTrans2;
    public ImageView previewPlaceholder;
    public View maskTrans1;
    @Nullable
    public Disposable mCurrentImageDisposable;
    public int activePosition;
    public int contentSize;
    public int bottomOffset;
    public View bottomBar2;
    public CommonLoadingView loadingView;
    public View aiTopBar;//顶部bar
    public TaskResultResponse currentAiTaskResult;
    public int currentAiTaskId;
    public ImportEditViewModel viewModel;
    public View aiGeneratingOverlay;
    public View aiGeneratingPanel;
    public TextView aiProgressTextView;
    public PreviewFilterGLSurfaceView glView;
    public ImageView aiCloseIcon;
    public ExoPlayer exoPlayer;
    public boolean pictureMode;
    public volatile boolean isBusy;
    public boolean hasEdited;
    public boolean isCurrentAiGenerated;
    public String aiSource;
    public boolean autoSelectLightLeak;
    public OutBorderBean outBorderBean;
    public Boolean isEditMode;
    public View effectPanelMask;
    public CustomTimeBar timeBar;//进度条
    public TextView currentTimeText;//当前时间
    public ImageView liveIcon;
    public PhotoEditDialogFragment photoEditDialog;
    public TextView durationLabel;//时长
    public GestureDetector gestureDetector;
    public ImageView volumeIcon;//音量图标
    public ImageView controlButton;//播放按钮
    public View mPreviewPanel;//长按的view
    public View bottomView;
    public ImageView originIcon;//长按查看原图
    public View seekbarLayout;
    public ImageView leftNavIcon;//撤销
    public View audioPanel;
    public ImageView redoIcon;//恢复
    public ExoPlayer secondaryPlayer;
    public boolean isCancelled;
    public RecyclerView coverList2;
    public ViewGroup bottomContainer;
    public boolean forceSyncFlag;
    public ViewGroup outerBorderContainer;
    public String lastPreviewPath;
    public View mBubbleView;//显示原效果按钮
    public ImportEditCoverAdapter coverAdapter;
    public ImageView mOriginIcon;//长按查看原图
    public MediaEffectInfo currentEffectInfo = new MediaEffectInfo();
    public ArrayList<Photo> photos = new ArrayList<>();
    public boolean isLiveStatic;
    public final HashSet itemSet;
    public boolean isAdjusting;
    public boolean isDragging;
    public boolean isLoading;
    public boolean isApplying;
    public final BorderHelper borderController;
    public int borderIndex;
    public final EditHistory cacheHelper;
    public final Handler handler;
    public int mPendingAiType;

    public interface DimensionListener {
        void onSizeReady(int width, int height);
    }

    public interface CompletionCallback {}

    @Override
    public final void initView() {
        isCancelled = false;
        SpUtils.init("preview");
        Intent intent = getIntent();
        photos = intent.getParcelableArrayListExtra("mediaList");
        if (photos != null) {
            // originType keeps the type the media arrived with, so later changes to type can still
            // be compared against it.
            for (Photo photo : photos) {
                photo.originType = photo.type;
            }
        }
        aiSource = intent.getStringExtra("caller_id");
        autoSelectLightLeak = intent.getBooleanExtra("auto_select_light_leak", false);
        isEditMode = intent.getBooleanExtra("is_overwrite", false);
        String targetFilterId = intent.getStringExtra("key_target_filter");
        // -1 means no tab was asked for. Only values above zero are treated as a tab request when
        // effects are loaded.
        mPendingAiType = intent.getIntExtra("tab_position", -1);
        // Without any media the screen has nothing to show. This check has to run before any view
        // work, because photos.get(0) is read further down.
        if (AppUtils.isEmpty(photos)) {
            finish();
            return;
        }
        viewModel = getViewModel(ImportEditViewModel.class);
        ViewGroup contentView = findViewById(R.id.contentView);
        timeBar = findViewById(R.id.timeBar);
        coverListBg = findViewById(R.id.view_cover_list_bg);


        //进度条
        timeBar.setBarHeight(DensityUtils.dp2px(this, 3.1846154F));
        timeBar.setBarHeightDragging(DensityUtils.dp2px(this, 6.3692307F));
        timeBar.setScrubberSize(DensityUtils.dp2px(this, 8.0F));
        timeBar.setScrubberSizeDragging(DensityUtils.dp2px(this, 16.984615F));
        timeBar.setPlayedColor(Color.WHITE);
        timeBar.setUnplayedColor(getResources().getColor(R.color.common_white_15));
        timeBar.setBufferedColor(Color.RED);

        //时间轴相关
        currentTimeText = findViewById(R.id.tvCurrPosition);
        durationLabel = findViewById(R.id.tvDuration);
        controlButton = findViewById(R.id.ivPlayStatus);
        View showOriginLayout = findViewById(R.id.layoutShowOrigin);
        ImageView showOriginIcon = findViewById(R.id.ivShowOrigin);
        coverList2 = findViewById(R.id.rvCoverList);
        ImageView ivReset = findViewById(R.id.ivReset);
        bottomBar = findViewById(R.id.layoutDelete);
        mBottomBar = findViewById(R.id.viewMask);
        mMaskView = findViewById(R.id.viewMask_no_touched);
        maskTrans2 = findViewById(R.id.mask_tans2);
        maskTrans1 = findViewById(R.id.mask_tans1);
        zoomLayout =  findViewById(R.id.zoomLayout);
        itemContainer = findViewById(R.id.itemContainer);
        loadingView =  findViewById(R.id.loading_view);
        backImage =  findViewById(R.id.ivOrigin);
        mPreviewContainer = findViewById(R.id.layoutReset);
        applyAllLayout =  findViewById(R.id.layoutApplyAll);
        applyAllText =  applyAllLayout.findViewById(R.id.tvAllyAll);
        applyAllIcon =  applyAllLayout.findViewById(R.id.ivApplyAll);
        filterPanel =  findViewById(R.id.ivImportAdd);


        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        coverList2.setLayoutManager(linearLayoutManager);
        coverAdapter = new ImportEditCoverAdapter(this, photos);
        coverList2.setAdapter(coverAdapter);

        // 禁用 item 变化动画
        androidx.recyclerview.widget.RecyclerView.ItemAnimator anim = coverList2.getItemAnimator();
        if (anim instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }

        int spacingPx = DensityUtils.dp2px(this, 10.615385F);
        int paddingPx = DensityUtils.dp2px(this, 15.923077F);
        int lastPaddingPx = DensityUtils.dp2px(this, 42.46154F);


        coverList2.addItemDecoration(new CoverItemDecoration(lastPaddingPx, spacingPx, paddingPx));

        effectPanelMask = findViewById(R.id.mask4EffectPanel);

        glView = findViewById(R.id.glView);
        glView.setVisibility(View.GONE);
        volumeIcon = findViewById(R.id.iv_volume);

        bottomView = findViewById(R.id.ll_time_bar);
        seekbarLayout = findViewById(R.id.layout_time_seekbar);
        audioPanel = findViewById(R.id.controlLayout);
        liveIcon = findViewById(R.id.ivLive);
        bottomContainer =  findViewById(R.id.zoomLayoutContainer);

        mBubbleView = findViewById(R.id.layoutShowOrigin_video_mode);
        mOriginIcon = findViewById(R.id.ivShowOrigin_video_mode);


        // Media from a known source gets the short layout: no cover list, no add panel and no
        // masks, plus a larger preview area.
        boolean isKnownSource = isFromKnownSource();
        Photo firstPhoto = photos.get(0);
        boolean isSingleVideo = firstPhoto.isVideoType();
        // Only the first item decides the media type and sync mode for the whole screen.
        forceSyncFlag = isSingleVideo;
        mediaType = firstPhoto.type;


            // The floating video-mode bubble is used only for a single video from a known source.
            // Every other case uses the regular show-original layout.
            if (isKnownSource) {
                if (isSingleVideo) {
                    mBubbleView.setVisibility(View.VISIBLE);
                    showOriginLayout.setVisibility(View.GONE);
                    mPreviewPanel = mBubbleView;
                    originIcon = mOriginIcon;
                } else {
                    mBubbleView.setVisibility(View.GONE);
                    showOriginLayout.setVisibility(View.VISIBLE);
                    mPreviewPanel = showOriginLayout;
                    originIcon = showOriginIcon;
                }
            } else {
                mBubbleView.setVisibility(View.GONE);
                showOriginLayout.setVisibility(View.VISIBLE);
                mPreviewPanel = showOriginLayout;
                originIcon = showOriginIcon;
            }



        int unExpandedHeightPx;
        if (isKnownSource) {
            unExpandedHeightPx = DensityUtils.dpToPx(300.41537F);
            coverList2.setVisibility(View.GONE);
            filterPanel.setVisibility(View.GONE);
            coverListBg.setVisibility(View.GONE);
            maskTrans2.setVisibility(View.GONE);
            maskTrans1.setVisibility(View.GONE);
            //看上去不显示，但是也占位
            applyAllLayout.setVisibility(View.INVISIBLE);
        } else {
            unExpandedHeightPx = DensityUtils.dpToPx(361.98462F);
            coverList2.setVisibility(View.VISIBLE);
            filterPanel.setVisibility(View.VISIBLE);
            maskTrans2.setVisibility(View.VISIBLE);
            maskTrans1.setVisibility(View.VISIBLE);
            coverListBg.setVisibility(View.VISIBLE);
            applyAllLayout.setVisibility(View.VISIBLE);
        }


        if (bottomContainer != null) {
            ViewGroup.LayoutParams layoutParams = bottomContainer.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                // The bottom margin is only needed to leave room for the cover list, which is
                // hidden for known sources.
                marginLayoutParams.bottomMargin = isKnownSource ? 0 : getResources().getDimensionPixelSize(R.dimen.common_58dp);
                bottomContainer.setLayoutParams(marginLayoutParams);
            }
        }


        glContainer = findViewById(R.id.glContainer);
        previewPlaceholder = findViewById(R.id.iv_preview_placeholder);
        int width = ScreenUtils2.getScreenWidth();
        outerBorderContainer = findViewById(R.id.outerBorderContainer);
        // The preview gets whatever screen height is left below the bottom panel. For example, on
        // a 2400 px screen with a 1083 px panel, 1317 px remain.
        int glHeight = ScreenUtils2.getScreenHeight() - unExpandedHeightPx;
        contentSize = glHeight;
        ViewGroup.LayoutParams layoutParams = glContainer.getLayoutParams();
        layoutParams.height = glHeight;
        layoutParams.width = width;
        glContainer.setLayoutParams(layoutParams);

        leftNavIcon = findViewById(R.id.ivUndo);
        redoIcon = findViewById(R.id.ivRedo);
        // Undo and redo start dimmed because there is nothing to undo yet; updateApplyAllState
        // raises undo to full alpha.
        leftNavIcon.setImageAlpha(51); // 0.2 × 255
        redoIcon.setImageAlpha(51);

        bottomBar2 = findViewById(R.id.iv_top_view);
        // 依据资源ID查找AI预览顶部Bar
        aiTopBar = findViewById(R.id.ai_preview_top_bar);
        // 依据资源ID查找AI不喜欢按钮
        View aiDislikeButton = findViewById(R.id.ai_preview_dislike);
        // 依据资源ID查找AI再生成按钮
        View aiRegenerateButton = findViewById(R.id.ai_preview_regenerate);

        if (aiDislikeButton != null) {
            // 设置AI不喜欢按钮点击监听
            aiDislikeButton.setOnClickListener(new ActivityClickListener(this, 1));
        }
        if (aiRegenerateButton != null) {
            // 设置AI再生成按钮点击监听
            aiRegenerateButton.setOnClickListener(new com.google.android.material.datepicker.d(this, 10));
        }

        filterPanel.setOnClickListener(new AddClickListener(this, 12));

            // 绑定AI生成覆盖层
            aiGeneratingOverlay = findViewById(R.id.ai_generating_overlay);
            // 依据资源ID查找AI生成面板
            aiGeneratingPanel = findViewById(R.id.ai_generating_panel);
            if (aiGeneratingPanel != null) {
                // 绑定进度文本
                aiProgressTextView = aiGeneratingPanel.findViewById(R.id.tv_ai_generating_progress);
                // 绑定关闭按钮
                aiCloseIcon = aiGeneratingPanel.findViewById(R.id.iv_close);
                // 绑定闪光图标图片视图
                ImageView shandianImageView = aiGeneratingPanel.findViewById(R.id.iv_ai_generating_icon);
                if (shandianImageView != null) {
                    // 加载GIF
                    com.bumptech.glide.h_2 requestBuilder = com.bumptech.glide.b_2.b(this)
                            .e(this).a(GifDrawable.class)
                            .J(com.bumptech.glide.i_2.m);
                    requestBuilder
                            .K(requestBuilder.Q(R.drawable.preview_dialog_ai_generating_ai))
                            .N(shandianImageView);
                }
                if (aiCloseIcon != null) {
                    // 设置关闭按钮点击监听
                    aiCloseIcon.setOnClickListener(new ActivityClickListener(this, 2));
                }
            }



        if (previewPlaceholder != null && !AppUtils.isEmpty(photos)) {
            // activePosition acts as a load token. Each new load increments it, and callbacks that
            // carry an older index can then be ignored.
            activePosition++;
            int index1 = activePosition;
            Photo previewPhoto = photos.get(0);
            // Any fade still running on the placeholder is stopped and the view is set to
            // transparent, so the new image can fade in from zero.
            previewPlaceholder.animate().cancel();
            previewPlaceholder.clearAnimation();
            previewPlaceholder.setVisibility(View.VISIBLE);
            previewPlaceholder.setAlpha(0f);
            // Any Glide request still pending on the placeholder is cleared first, so an older
            // image cannot land on top of the new one.
            com.bumptech.glide.b_2.b(this)
                    .e(this)
                    .c(previewPlaceholder);

            // For live photos, any image load still in progress is cancelled first. The static
            // cover is then read on the io scheduler and delivered on the main thread.
            if (previewPhoto.isLiveType()) {
                cancelLoading();
                // Load LivePhoto Static Cover
                mCurrentImageDisposable = Single.fromCallable(new LoadPhotoCallable(this, previewPhoto, 0))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new OnLoadSuccessConsumer(this, index1), new OnLoadErrorConsumer(this, index1, previewPhoto));
            } else if (previewPhoto.isVideoType()) {
                // For videos, the preview source is chosen in this order: image path, then
                // thumbnail file, then first-frame file, then the video path itself. Only in the
                // last case is true passed to loadImage.
                if (previewPhoto.isImageType()) {
                    loadImage(index1, previewPhoto.path, false);
                } else if (!TextUtils.isEmpty(previewPhoto.mThumbPath) && new File(previewPhoto.mThumbPath).exists()) {
                    loadImage(index1, previewPhoto.mThumbPath, false);
                } else if (!TextUtils.isEmpty(previewPhoto.mFirstFramePath) && new File(previewPhoto.mFirstFramePath).exists()) {
                    loadImage(index1, previewPhoto.mFirstFramePath, false);
                } else {
                    loadImage(index1, previewPhoto.path, true);
                }
            } else {
                loadImage(index1, previewPhoto.path, false);
            }
        }

        try {
            // The trailing "&& true" leaves the value unchanged; the flag is simply mPendingAiType
            // > 0.
            boolean hasTabPosition = mPendingAiType > 0 && true;
            EffectMapLoadedCallback loadedCallback = new EffectMapLoadedCallback(0, this, targetFilterId);
            EditEffectRepository.INSTANCE.getMediaEffectInfoMapByPhotos(
                    targetFilterId,
                    hasTabPosition,
                    photos,
                    new EffectMapResultWrapper(loadedCallback, 0)
            );
        } catch (Exception e) {
            AppLogger.logError("ImportEditActivityV2", "loadMediaEffectInfoMapByMediaList failed", e);
            handleLoadFailure();
        }
    }

    public final void enableDialogButtons() {
        PhotoEditDialogFragment dialog = photoEditDialog;
        if (dialog instanceof PhotoEditDialogFragment) {
            VideoTransitionParamView transitionParamView = dialog.videoTransitionParamView;
            if (transitionParamView != null) {
                transitionParamView.setButtonsEnabled(true);
            }
        }
    }


    public final void updateApplyAllState() {
        Photo currentPhoto = getCurrentPhoto();
        // "Apply all" is enabled only when the current photo actually has an effect. The same
        // state is recorded in mApplyAllStatus.
        if (currentEffectInfo != null && currentEffectInfo.hasEffect(currentPhoto)) {
            applyAllIcon.setAlpha(1.0f);
            applyAllText.setAlpha(1.0f);
            currentEffectInfo.mApplyAllStatus = true;
        } else {
            applyAllIcon.setAlpha(0.3f);
            applyAllText.setAlpha(0.3f);
            if (currentEffectInfo != null) {
                currentEffectInfo.mApplyAllStatus = false;
            }
        }
        // Any change that reaches this point makes undo available, so its icon is set to full
        // opacity.
        leftNavIcon.setImageAlpha(255);

        updateShowOriginState();
    }


    /**
     * Renders each FittingConfig in turn, one item per call, and saves a bitmap of the result.
     * list and configs are read at the same index, so list must hold at least as many entries as
     * configs. The method only recurses after a snapshot is taken or skipped, so items are handled
     * strictly in order and never overlap.
     */
    public final void applyConfigsRecursive(final int index, final List<MediaEffectInfo> list, final List<FittingConfig> configs, final CompletionCallback callback) {
        if (index >= configs.size()) {
            // 递归结束，回到主线程执行完成回调
            runOnUiThread(new androidx.camera.camera2.interop.f_2(this, callback, 28));
            return;
        }

        MediaEffectInfo effectInfo = list.get(index);
        FittingConfig config = configs.get(index);
        final FittingConfig fittingConfig = config;

        int paddingWidth = fittingConfig.getOutBorderWidth();
        int paddingHeight = fittingConfig.getOutBorderHeight();

        // 获取比例
        int mediaRatio = effectInfo.mMediaRatio > 0 ? effectInfo.mMediaRatio : borderIndex;

        // 清理容器，准备渲染当前项
        outerBorderContainer.removeAllViews();

        // 加载配置
        Map<String, FittingConfig> configMap = currentEffectInfo.mFittingConfigMap;
        BorderHelper controller = borderController;
        controller.setFittingConfigMap(configMap);
        String borderPath = buildBorderPath(fittingConfig.getTypeId(), fittingConfig);
        controller.loadBorder(borderPath, fittingConfig);
        controller.attachTo(outerBorderContainer, paddingWidth, paddingHeight);
        controller.needsRefresh = false;
        controller.setMediaRatio(mediaRatio);

        // 等待容器测量尺寸
        runWhenOuterBorderContainerReady(new DimensionListener() {
            @Override
            public final void onSizeReady(int w, int h) {
                ImportEditActivityV2 activity = ImportEditActivityV2.this;
                Bitmap fullBitmap = ViewBitmapUtils.createBitmap(activity.outerBorderContainer, w, h);
                // If the view cannot be captured, this item is skipped and the next one is
                // processed, so one failure never stops the whole chain.
                if (fullBitmap == null) {
                    int next = index + 1;
                    List configList = configs;
                    CompletionCallback cb = callback;
                    activity.applyConfigsRecursive(next, list, configList, cb);
                    return;
                }
                // Saving happens on a new thread so the UI thread is not blocked; the runnable
                // gets index, list and configs so it can carry on with the next item.
                BitmapSaveRunnable saveRunnable = new BitmapSaveRunnable(this, index, fullBitmap, fittingConfig, list, configs, callback);
                new Thread(saveRunnable).start();
            }
        });

        // A no-op post 200 ms later queues one more pass on the container's message queue after
        // the border is attached.
        outerBorderContainer.postDelayed(new NoOpRunnable(), 200);
    }


    public final void recreateGlSurfaceView(boolean z) {
        // Switching to picture mode clears lastPreviewPath, so the next preview is loaded again
        // and not skipped as already shown.
        if (z) {
            lastPreviewPath = null;
        }
        glView.setPictureMode(z);
        AppLogger.log("ImportEditActivityV2", "recreateGLSurfaceView");
    }

    public final void releaseVideoPlayer() {
        // The GL view is detached from the player before the player is released, so it never keeps
        // a released player.
        glView.setPlayer(null);
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }
    public final void releaseSecondaryPlayer() {
        if (secondaryPlayer != null) {
            secondaryPlayer.release();
            secondaryPlayer = null;
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent result) {
        super.onActivityResult(requestCode, resultCode, result);

    }


    @Override
    @SuppressLint("MissingSuperCall")
    public final void onBackPressed() {
        if (!isFinishing() && !isDestroyed()) {
            // Undo is possible if any history stack holds more than one entry, because each
            // stack's first entry is its starting state.
            Iterator iterator = cacheHelper.stacks.iterator();
            boolean hasUndo;
            while (true) {
                if (!iterator.hasNext()) {
                    hasUndo = false;
                    break;
                }
                if (((EditHistory.EditHistoryStack) iterator.next()).entries.size() > 1) {
                    hasUndo = true;
                    break;
                }
            }
            boolean z = hasUndo || hasEdited;
            Log.e("ImportEditActivityV2", "onBackPressed: mHasEdited=" + hasEdited + ", hasUndo=" + hasUndo + ", mIsoverwrite=" + isEditMode);
            String tips = null;
            String mediaTypeName;
            String initType = mediaType;
            // If mediaType is missing, the error is logged and the label is worked out from the
            // live and picture flags instead.
            if (initType == null) {
                AppLogger.logError("ImportEditActivityV2", "getMediaTypeName error :initType is null ", null);
                if (isLiveStatic) {
                    mediaTypeName = getString(R.string.preview_live);
                } else {
                    mediaTypeName = getString(pictureMode ? R.string.preview_pic : R.string.preview_video);
                }
            } else {
                if (initType.contains("live")) {
                    mediaTypeName = getString(R.string.preview_live);
                } else {
                    mediaTypeName = initType.contains("image") ? getString(R.string.preview_pic) : getString(R.string.preview_video);
                }
            }
            // Edited media always needs a confirmation. Media that was not edited still needs one
            // when importing, but when overwriting the screen simply closes.
            if (z) {
                if (isEditMode) {
                    tips = getString(R.string.preview_tips_import_confirm_discard_edit, mediaTypeName);
                } else {
                    tips = getString(R.string.preview_tips_import_confirm_discard_import, mediaTypeName);
                }
            } else if (!isEditMode) {
                tips = getString(R.string.preview_tips_import_confirm_discard_import, mediaTypeName);
            }
            if (tips == null) {
                finish();
            } else {
                TipDialog.ConfirmDialogBuilder builder = new TipDialog.ConfirmDialogBuilder();
                builder.message = tips;
                builder.style = 1;
                builder.cancelText = getString(R.string.common_cancel);
                builder.cancelColor = -1;
                builder.confirmText = getString(R.string.common_permission_dialog_goto);
                builder.confirmColor = -1;
                builder.cancelListener = new DismissClickListener(4);
                builder.confirmListener = new ActivityClickListener(this, 0);
                builder.build(this).show();
            }
        }
    }

}
