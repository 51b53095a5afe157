/*
 * Shares image and video notes to the XHS client app, either through the XHS share SDK or through
 * a g_2 helper aimed at the client's router activity. initDevInfo loads the dev info keys into
 * fields that doShare reads to choose the route. On the SDK route, the app is registered once per
 * process, guarded by the static apkIsReg flag, before shareNote turns the ShareParams into an
 * XhsNote and hands it to the SDK. The SDK callback then reports complete, cancel or error to the
 * listener. Authorization only checks for a usable client, and the social actions are answered
 * with cancel or null.
 */
package cn.sharesdk.littleredbook;

import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.share.content.ShareContentInfo;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.g_2;

import com.mob.MobSDK;
import com.xingin.xhssharesdk.XhsShareSdkTools;
import com.xingin.xhssharesdk.callback.XhsShareCallback;
import com.xingin.xhssharesdk.callback.XhsShareRegisterCallback;
import com.xingin.xhssharesdk.core.XhsShareSdk;
import com.xingin.xhssharesdk.model.config.XhsShareGlobalConfig;
import com.xingin.xhssharesdk.model.other.VersionCheckResult;
import com.xingin.xhssharesdk.model.sharedata.XhsImageInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsImageResourceBean;
import com.xingin.xhssharesdk.model.sharedata.XhsNote;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoInfo;
import com.xingin.xhssharesdk.model.sharedata.XhsVideoResourceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Relies on the inherited listener, isClientValid and pkgName fields of Platform. The listener may
 * be null, so each call on it here is guarded by a null check and a result is silently dropped
 * when no listener is set.
 */
public class Littleredbook extends Platform {
    /**
     * Error code that onError2 treats as a user cancel: it calls onCancel instead of onError.
     */
    public static final int SHARE_CANCEL_CODE = -20400003;
    /**
     * Static, so one successful registration covers every instance in the process. Volatile, so
     * the write made inside the register callback is visible to later doShare calls on other
     * threads.
     */
    private static volatile boolean apkIsReg = false;
    public static final String NAME = "Littleredbook";
    /**
     * Stays false when initDevInfo is never called or throws before reaching this key, and a false
     * value sends doShare to byPassShare.
     */
    private boolean bypassApproval = false;
    /**
     * Needed only on the SDK route, where doShare rejects an empty value with "appkey is null"
     * before registering.
     */
    private String appKey = null;
    /**
     * Optional; copied into the SDK global config only when non-empty, and only at registration
     * time.
     */
    private String fileProviderAuthority = null;
    private String cachePath = null;

    @Override // cn.sharesdk.framework.Platform
    public String getName() {
        return NAME;
    }

    @Override // cn.sharesdk.framework.Platform
    public int getVersion() {
        return 1;
    }

    @Override // cn.sharesdk.framework.Platform
    public int getPlatformId() {
        return 67;
    }

    /**
     * Sets the inherited pkgName to the same client package that byPassShare targets.
     */
    public Littleredbook() {
        this.pkgName = "com.xingin.xhs";
    }

    @Override // cn.sharesdk.framework.Platform
    public boolean checkAuthorize(int action, Object extInfo) {
        if (this.isClientValid) {
            return true;
        }
        if (this.listener != null) {
            this.listener.onError(this, action, new Throwable("no client error"));
            return false;
        }
        return false;
    }

    @Override // cn.sharesdk.framework.Platform
    public void doAuthorize(String[] scopes) {
        if (this.isClientValid) {
            afterRegister(ACTION_AUTHORIZING, null);
        } else if (this.listener != null) {
            this.listener.onError(this, ACTION_AUTHORIZING, new Throwable("no client error"));
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public void initDevInfo(String platformName) {
        try {
            this.appKey = getDevinfo("AppKey");
            this.bypassApproval = "false".equals(getDevinfo("BypassApproval"));
            this.fileProviderAuthority = getDevinfo("fileProviderAuthority");
            this.cachePath = getDevinfo("cachePath");
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public boolean hasShareCallback() {
        return false;
    }

    @Override // cn.sharesdk.framework.Platform
    public void doCustomerProtocol(String url, String method, int postType, HashMap<String, Object> reqParams, HashMap<String, String> heads) {
        if (this.listener != null) {
            this.listener.onCancel(this, postType);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> reqParams) {
        return null;
    }

    @Override // cn.sharesdk.framework.Platform
    public void userInfor(String userId) {
        if (this.listener != null) {
            this.listener.onCancel(this, ACTION_USER_INFOR);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public void follow(String userId) {
        if (this.listener != null) {
            this.listener.onCancel(this, 6);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public void getFriendList(int cursor, int size, String userId) {
        if (this.listener != null) {
            this.listener.onCancel(this, 2);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public void timeline(int timeLineType, int cursor, String userId) {
        if (this.listener != null) {
            this.listener.onCancel(this, 7);
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public HashMap<String, Object> getFollowers(int cursor, int size, String userId) {
        return null;
    }

    @Override // cn.sharesdk.framework.Platform
    public HashMap<String, Object> getFollowings(int cursor, int size, String userId) {
        return null;
    }

    @Override // cn.sharesdk.framework.Platform
    public HashMap<String, Object> getBilaterals(int cursor, int size, String userId) {
        return null;
    }

    @Override // cn.sharesdk.framework.Platform
    public void doShare(Platform.ShareParams shareParams) {
        try {
            SSDKLog.getInstance().log("XHS start Share with AppKey:" + this.appKey, new Object[0]);
            SSDKLog.getInstance().log("XHS ShareParams:" + shareParams.toString(), new Object[0]);
            if (this.isClientValid) {
                // "BypassApproval" set to "false" enables the XHS SDK; otherwise the app's router activity is used
                if (!this.bypassApproval) {
                    byPassShare(shareParams);
                    return;
                } else if (TextUtils.isEmpty(this.appKey)) {
                    if (this.listener != null) {
                        this.listener.onError(this, ACTION_SHARE, new Throwable("appkey is null"));
                        return;
                    }
                    return;
                } else if (shareParams.getActivity() == null) {
                    if (this.listener != null) {
                        this.listener.onError(this, ACTION_SHARE, new Throwable("Activity is null"));
                        return;
                    }
                    return;
                } else {
                    // Asks the SDK whether the installed client can take a shared note. Any
                    // nonzero checkResultCode stops the share, and the code is included in the
                    // error text.
                    VersionCheckResult versionCheckResult = XhsShareSdkTools.isSupportShareNote(MobSDK.getContext());
                    if (versionCheckResult.checkResultCode != 0) {
                        if (this.listener != null) {
                            this.listener.onError(this, ACTION_SHARE, new Throwable("no supportShareNote,code:" + versionCheckResult.checkResultCode));
                            return;
                        }
                        return;
                    } else if (!apkIsReg) {
                        // The flag is set only when registerApp reports success, so a share that
                        // starts while registration is still pending registers too, and a failed
                        // registration is tried again by the next share.
                        // Global config is applied only until a registration succeeds. Later
                        // changes to cachePath or fileProviderAuthority have no effect until the
                        // process restarts.
                        XhsShareGlobalConfig xhsShareGlobalConfig = new XhsShareGlobalConfig().setClearCacheWhenShareComplete(true);
                        if (!TextUtils.isEmpty(this.cachePath)) {
                            SSDKLog.getInstance().logDebug("XHS cp:" + this.cachePath);
                            xhsShareGlobalConfig.setCacheDirPath(this.cachePath);
                        }
                        String str = this.fileProviderAuthority;
                        if (str != null && !TextUtils.isEmpty(str)) {
                            SSDKLog.getInstance().logDebug("XHS fpa:" + this.fileProviderAuthority);
                            xhsShareGlobalConfig.setFileProviderAuthority(this.fileProviderAuthority);
                        }
                        // Registration is asynchronous. On success it sets the flag and continues
                        // with shareNote on the captured shareParams. On error it only reports the
                        // SDK code and message, and nothing is shared.
                        XhsShareSdk.registerApp(MobSDK.getContext(), this.appKey, xhsShareGlobalConfig, new XhsShareRegisterCallback() {
                            @Override // com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
                            public void onSuccess() {
                                SSDKLog.getInstance().log("XHS INIT SC", new Object[0]);
                                apkIsReg = true;
                                Littleredbook.this.shareNote(shareParams);
                            }

                            @Override // com.xingin.xhssharesdk.callback.XhsShareRegisterCallback
                            public void onError(int errorCode, String errorMessage, Exception exception) {
                                String message = "XHS registerApp Error,code:" + errorCode + ",message:" + errorMessage;
                                SSDKLog.getInstance().log("XHS INIT FA:" + message, new Object[0]);
                                if (Littleredbook.this.listener != null) {
                                    Littleredbook.this.listener.onError(Littleredbook.this, ACTION_SHARE, new Throwable(message));
                                }
                            }
                        });
                        return;
                    } else {
                        shareNote(shareParams);
                        return;
                    }
                }
            }
            // Reached only when isClientValid is false, because every branch inside the
            // valid-client block returns.
            if (this.listener != null) {
                this.listener.onError(this, ACTION_SHARE, new Throwable("no client exception"));
            }
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
            if (this.listener != null) {
                this.listener.onError(this, ACTION_SHARE, t);
            }
        }
    }

    /**
     * True only for a non-null, non-empty list. An exception thrown by isEmpty is logged as a
     * warning, and the list is then treated as empty.
     */
    private boolean hasItems(List<?> list) {
        try {
            if (list != null) {
                if (!list.isEmpty()) {
                    return true;
                }
            }
        } catch (Throwable e) {
            SSDKLog.getInstance().logWarning(e);
        }
        return false;
    }

    /**
     * Only SHARE_IMAGE and SHARE_VIDEO are accepted. Title and content are copied only when
     * non-empty. The note is built fully before the callback is set and the SDK is called, so a
     * validation error returns without starting the SDK share.
     */
    private void shareNote(Platform.ShareParams shareParams) {
        XhsImageResourceBean xhsImageResourceBean;
        try {
            SSDKLog.getInstance().logDebug("Stare Share SDK");
            int shareType = shareParams.getShareType();
            if (shareType != SHARE_IMAGE && shareType != SHARE_VIDEO) {
                Throwable throwable = new Throwable("please check ShareType");
                if (this.listener != null) {
                    this.listener.onError(this, ACTION_SHARE, throwable);
                    return;
                }
                return;
            }
            XhsNote xhsNote = new XhsNote();
            if (!TextUtils.isEmpty(shareParams.getTitle())) {
                xhsNote.setTitle(shareParams.getTitle());
            }
            if (!TextUtils.isEmpty(shareParams.getText())) {
                xhsNote.setContent(shareParams.getText());
            }
            // Image sources are tried in order: path/URL array, then URI list, then file list.
            // Only the first non-empty source is used. For example, an array {"", ""} counts as
            // non-empty, so a filled URI list is ignored, resList ends up empty and "images empty"
            // is reported.
            if (shareType != SHARE_VIDEO) {
                XhsImageInfo xhsImageInfo = null;
                String[] images = shareParams.getImageArray();
                List<Uri> mImageUriLists = shareParams.getImageUriList();
                List<File> mImageFileLists = shareParams.getImageFileList();
                List<XhsImageResourceBean> resList = new ArrayList<>();
                if (images != null && images.length > 0) {
                    SSDKLog.getInstance().log("XHS IMGS path/url", new Object[0]);
                    // Both remote URLs and local paths go through fromUrl. Empty entries are
                    // skipped without error.
                    for (String imageUrl : images) {
                        if (!TextUtils.isEmpty(imageUrl)) {
                            resList.add(XhsImageResourceBean.fromUrl(imageUrl));
                        }
                    }
                } else if (hasItems(mImageUriLists)) {
                    SSDKLog.getInstance().log("XHS IMGS uri", new Object[0]);
                    for (Uri uri : mImageUriLists) {
                        if (uri != null) {
                            resList.add(new XhsImageResourceBean(uri));
                        }
                    }
                } else if (hasItems(mImageFileLists)) {
                    SSDKLog.getInstance().log("XHS IMGS file", new Object[0]);
                    for (File f : mImageFileLists) {
                        // Files that are null or do not exist on disk are skipped, so a list of
                        // only missing files ends in "images empty".
                        if (f != null && f.exists()) {
                            resList.add(new XhsImageResourceBean(f));
                        }
                    }
                } else {
                    Throwable throwable = new Throwable("image empty");
                    if (this.listener != null) {
                        this.listener.onError(this, ACTION_SHARE, throwable);
                        return;
                    }
                    return;
                }
                // "images empty" means a source was present but every entry was filtered out.
                // "image empty" above means no source was given at all.
                if (!resList.isEmpty()) {
                    xhsImageInfo = new XhsImageInfo(resList);
                    xhsNote.setImageInfo(xhsImageInfo);
                } else {
                    Throwable throwable = new Throwable("images empty");
                    if (this.listener != null) {
                        this.listener.onError(this, ACTION_SHARE, throwable);
                        return;
                    }
                    return;
                }
            } else {
                // Video sources are tried in order: URL, path, file, then URI. As with images, a
                // local path is passed to fromUrl. Only when all four are missing does the share
                // fail with "video empty".
                String videoUrl = shareParams.getVideoUrl();
                File videoFile = shareParams.getFileVideo();
                Uri videoUri = shareParams.getVideoUri();
                String videoPath = shareParams.getVideoPath();
                XhsVideoResourceBean videoRes = null;
                if (!TextUtils.isEmpty(videoUrl)) {
                    SSDKLog.getInstance().log("XHS V url", new Object[0]);
                    videoRes = XhsVideoResourceBean.fromUrl(videoUrl);
                } else if (!TextUtils.isEmpty(videoPath)) {
                    SSDKLog.getInstance().log("XHS V path", new Object[0]);
                    videoRes = XhsVideoResourceBean.fromUrl(videoPath);
                } else if (videoFile != null) {
                    SSDKLog.getInstance().log("XHS V file", new Object[0]);
                    videoRes = new XhsVideoResourceBean(videoFile);
                } else if (videoUri != null) {
                    SSDKLog.getInstance().log("XHS V uri", new Object[0]);
                    videoRes = new XhsVideoResourceBean(videoUri);
                } else {
                    Throwable throwable = new Throwable("video empty");
                    if (this.listener != null) {
                        this.listener.onError(this, ACTION_SHARE, throwable);
                        return;
                    }
                    return;
                }
                // The cover image is optional and uses the same URL, path, file, URI order. With
                // none, the video info is built without a cover instead of failing.
                String imageUrl = shareParams.getImageUrl();
                String imagePath = shareParams.getImagePath();
                if (!TextUtils.isEmpty(imageUrl)) {
                    SSDKLog.getInstance().log("XHS IMG url", new Object[0]);
                    xhsImageResourceBean = XhsImageResourceBean.fromUrl(shareParams.getImageUrl());
                } else if (!TextUtils.isEmpty(imagePath)) {
                    SSDKLog.getInstance().log("XHS IMG Path", new Object[0]);
                    xhsImageResourceBean = XhsImageResourceBean.fromUrl(imagePath);
                } else if (shareParams.getFileImage() != null) {
                    SSDKLog.getInstance().log("XHS IMG file", new Object[0]);
                    xhsImageResourceBean = new XhsImageResourceBean(shareParams.getFileImage());
                } else if (shareParams.getImageUri() != null) {
                    SSDKLog.getInstance().log("XHS IMG uri", new Object[0]);
                    xhsImageResourceBean = new XhsImageResourceBean(shareParams.getImageUri());
                } else {
                    xhsImageResourceBean = null;
                    SSDKLog.getInstance().logDebug("video no img");
                }
                xhsNote.setVideoInfo(xhsImageResourceBean != null ? new XhsVideoInfo(videoRes, xhsImageResourceBean) : new XhsVideoInfo(videoRes));
            }
            // The callback is set before shareNote is called, so the result of this share reaches
            // this instance's listener with the same shareParams.
            XhsShareSdk.setShareCallback(new XhsShareCallback() {
                @Override // com.xingin.xhssharesdk.callback.XhsShareCallback
                public void onError(String xhsShareErrorCode, int errorCode, String errorMessage, Throwable throwable) {
                    SSDKLog.getInstance().log("XHS Share ER O", new Object[0]);
                }

                @Override // com.xingin.xhssharesdk.callback.XhsShareCallback
                public void onError2(String xhsShareErrorCode, int errorCode, int subErrorCode, String errorMessage, Throwable throwable) {
                    String message = "XHS Share onError,code:" + errorCode + ",message:" + errorMessage;
                    SSDKLog.getInstance().log(message, new Object[0]);
                    // The cancel code maps to onCancel. Any other code maps to onError, using the
                    // SDK's throwable when present, or else a new Throwable carrying the code and
                    // message.
                    if (Littleredbook.SHARE_CANCEL_CODE == errorCode) {
                        if (Littleredbook.this.listener != null) {
                            Littleredbook.this.listener.onCancel(Littleredbook.this, ACTION_SHARE);
                        }
                    } else if (Littleredbook.this.listener != null) {
                        Throwable error = throwable == null ? new Throwable(message) : throwable;
                        Littleredbook.this.listener.onError(Littleredbook.this, ACTION_SHARE, error);
                    }
                }

                @Override // com.xingin.xhssharesdk.callback.XhsShareCallback
                public void onSuccess(String resultCode) {
                    SSDKLog.getInstance().log("XHS Share SC", new Object[0]);
                    if (Littleredbook.this.listener != null) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("ShareParams", shareParams);
                        Littleredbook.this.listener.onComplete(Littleredbook.this, ACTION_SHARE, map);
                    }
                }
            });
            XhsShareSdk.shareNote(shareParams.getActivity(), xhsNote);
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
            if (this.listener != null) {
                this.listener.onError(this, ACTION_SHARE, t);
            }
        }
    }

    /**
     * Image shares report onComplete as soon as shareImages returns, without waiting for any
     * result from the client app. Video shares hand the listener to shareVideo and report no
     * completion here. A failure is passed to onError without being logged.
     */
    public void byPassShare(Platform.ShareParams shareParams) {
        try {
            if (shareParams.getShareType() == SHARE_IMAGE) {
                g_2 safeRunner = new g_2();
                safeRunner.setTarget("com.xingin.xhs", "com.xingin.xhs.routers.RouterPageActivity");
                safeRunner.shareImages(shareParams, this);
                HashMap<String, Object> shareParamsMap = new HashMap<>();
                shareParamsMap.put("ShareParams", shareParams);
                if (this.listener != null) {
                    this.listener.onComplete(this, ACTION_SHARE, shareParamsMap);
                }
            } else if (shareParams.getShareType() == SHARE_VIDEO) {
                // A video URI takes precedence over getFilePath. This route reads getFilePath,
                // while shareNote reads getVideoPath and the other video getters.
                if (shareParams.getVideoUri() != null) {
                    Uri videoUri = shareParams.getVideoUri();
                    g_2 safeRunner2 = new g_2();
                    safeRunner2.setTarget("com.xingin.xhs", "com.xingin.xhs.routers.RouterPageActivity");
                    safeRunner2.shareVideo(videoUri, this, this.listener);
                } else if (!TextUtils.isEmpty(shareParams.getFilePath())) {
                    String path = shareParams.getFilePath();
                    g_2 safeRunner3 = new g_2();
                    safeRunner3.setTarget("com.xingin.xhs", "com.xingin.xhs.routers.RouterPageActivity");
                    safeRunner3.shareVideo(path, this, this.listener);
                } else if (this.listener != null) {
                    this.listener.onError(this, ACTION_SHARE, new Throwable("Please set video params"));
                }
            } else if (this.listener != null) {
                this.listener.onError(this, ACTION_SHARE, new Throwable("Please set shareType"));
            }
        } catch (Throwable t) {
            if (this.listener != null) {
                this.listener.onError(this, ACTION_SHARE, t);
            }
        }
    }

    @Override // cn.sharesdk.framework.Platform
    public ShareContentInfo.Content filterShareContent(Platform.ShareParams params, HashMap<String, Object> hashMap) {
        ShareContentInfo.Content shareContent = new ShareContentInfo.Content();
        try {
            String content = params.getText();
            shareContent.text = content;
            String[] imageArray = params.getImageArray();
            if (imageArray != null && imageArray.length > 0) {
                shareContent.images = new ArrayList<>(Arrays.asList(imageArray));
            }
            String url = params.getUrl();
            if (url != null) {
                shareContent.urls.add(url);
            }
            // The URL is stored under both "url" and "musicFileUrl", and "extInfo" is always null.
            HashMap<String, Object> res = new HashMap<>();
            res.put("title", params.getTitle());
            res.put("url", url);
            res.put("extInfo", null);
            res.put("content", content);
            res.put("image", shareContent.image);
            res.put("musicFileUrl", url);
            shareContent.extras = res;
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
        }
        return shareContent;
    }

    @Override // cn.sharesdk.framework.Platform
    public void setNetworkDevinfo() {
    }
}
