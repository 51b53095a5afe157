/*
 * Connects the framework's generic platform actions to a posting service, either by launching the
 * installed app with a share intent or by calling a web API through ThreadsApi. initDevInfo loads
 * the client id, secret, redirect URI and BypassApproval flag, and these fields decide which path
 * each later step takes. checkAuthorize gates every action: an app share with bypass on needs only
 * the app client, while other actions need a stored token and user id, or else a fresh
 * authorization starts. doShare checks the parameters for each share type, then shareContent
 * either fires the intent or builds media containers, possibly a carousel, and publishes one.
 * Results and failures reach the inherited listener, with errors routed through notifyError.
 */
package cn.sharesdk.threads;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import cn.fly.commons.CommonsLog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.share.content.ShareContentInfo;
import cn.sharesdk.framework.authorize.AuthorizeListener;
import cn.sharesdk.framework.utils.SSDKLog;
import cn.sharesdk.framework.utils.ShareSDKFileProvider;

import com.mob.MobSDK;
import com.mob.tools.network.KVPair;
import com.mob.tools.utils.Hashon;
import com.mob.tools.utils.ResHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Beyond the inherited db and listener, its own state is the four developer-config fields below;
 * the static accessors at the bottom let the anonymous authorize listener reach db, listener and
 * notifyError.
 */
public class Threads extends Platform {

    public static final String NAME = "Threads";
    private String clientId;
    private String clientSecret;
    private String redirectUri;
    /**
     * True only when the BypassApproval config value is exactly "true"; it moves sharing to the
     * app-intent path, limits that path to text and image, and skips the token check in
     * checkAuthorize.
     */
    private boolean bypassApproval;

    public Threads() {
        // The same package literal is repeated in shareContent and attachMedia, so all three must
        // change together.
        pkgName = "com.instagram.barcelona";
    }

    @Override
    public int getPlatformId() {
        return 73;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * No-op: this platform sets no network device info.
     */
    @Override
    public void setNetworkDevinfo() {

    }

    /**
     * 准备授权
     */
    public boolean checkAuthorize(int action, Object userData) {
        // On a share with bypass on, the result depends only on the inherited isClientValid flag;
        // a false flag reports ThreadsClientNotExist to the listener and returns false. That path
        // never configures the api.
        ThreadsApi threadsApi = ThreadsApi.of(this);
        // 9: share action
        if (action == ACTION_SHARE && bypassApproval) {
            if (isClientValid) {
                return true;
            } else {
                if (listener != null) {
                    listener.onError(Threads.this, ACTION_SHARE, new Throwable("ThreadsClientNotExist"));
                }
            }
            return false;
        }
        //未授权或者userId空就新授权
        if (!isAuthValid() || TextUtils.isEmpty(db.getUserId())) {
            // Returning false keeps the caller from running the action now, leaving it to the
            // authorization started by innerAuthorize.
            innerAuthorize(action, userData);
            return false;
        }
        // Config and the stored token are pushed into the api on each passing check, so a token
        // saved by doAuthorize is picked up here.
        threadsApi.setConfig(clientId, clientSecret, redirectUri);
        threadsApi.setAccessToken(db.getToken());
        return true;
    }

    /**
     * 执行授权
     */
    public void doAuthorize(String[] permissions) {
        // Configures ThreadsApi with the config, the requested permissions and a listener. A
        // validateConfig failure or any other exception reaches the listener as an
        // ACTION_AUTHORIZING error. The log line masks the secret.
        try {
            SSDKLog.getInstance().log("threads start Authorize with ClientId:" + this.clientId + ",ClientSecret:***" + ",RedirectUri:" + this.redirectUri + ",permissions:" + Arrays.toString(permissions));
            validateConfig();
            final ThreadsApi api = ThreadsApi.of(this);
            api.setConfig(clientId, clientSecret, redirectUri);
            api.setPermissions(permissions);
            api.setListener(new AuthorizeListener() {
                public void onComplete(Bundle values) {
                    try {
                        // Token, user id and expiry all go into the same db; expires_in defaults
                        // to 0 when absent. The token is also set on the api so that later calls
                        // can use it.
                        String token = values.getString("access_token");
                        String uid = values.getString("user_id");
                        long expiresIn = values.getLong("expires_in", 0L);
                        Threads.getDbForToken(Threads.this).putToken(token);
                        Threads.getDbForUserId(Threads.this).putUserId(uid);
                        Threads.getDbForExpiry(Threads.this).putExpiresIn(expiresIn);
                        api.setAccessToken(token);
                        // The completion map carries only the token and user id, not the expiry.
                        if (Threads.getCompleteListener(Threads.this) != null) {
                            HashMap<String, Object> res = new HashMap<String, Object>();
                            res.put("access_token", token);
                            res.put("user_id", uid);
                            Threads.requireCompleteListener(Threads.this).onComplete(Threads.this, ACTION_AUTHORIZING, res);
                        }
                    } catch (Throwable e) {
                        // Exceptions while storing are reported as authorize errors instead of
                        // escaping the callback.
                        Threads.reportError(Threads.this, e, ACTION_AUTHORIZING);
                    }
                }

                public void onError(Throwable throwable) {
                    Threads.reportError(Threads.this, throwable, ACTION_AUTHORIZING);
                }

                public void onCancel() {
                    if (Threads.getCancelListener(Threads.this) != null) {
                        Threads.requireCancelListener(Threads.this).onCancel(Threads.this, ACTION_AUTHORIZING);
                    }
                }
            });
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
            notifyError(t, ACTION_AUTHORIZING);
        }

    }

    /**
     * 执行分享
     *
     * @param shareParams 分享参数
     */
    public void doShare(ShareParams shareParams) {
        // Each rejection below is thrown and caught at the end, so callers only see it through
        // notifyError with ACTION_SHARE, never as an exception.
        try {
            SSDKLog.getInstance().log("threads start Share with ClientId:" + this.clientId + ",ClientSecret:***" + ",RedirectUri:" + this.redirectUri + ",BypassApproval:" + this.bypassApproval);
            validateConfig();
            ThreadsApi api = ThreadsApi.of(this);
            api.setConfig(clientId, clientSecret, redirectUri);
            // Checked after validateConfig, so a missing config is reported before null params.
            if (shareParams == null) {
                throw new Throwable("ShareParams is null");
            }
            int shareType = shareParams.getShareType();
            if (shareType == Platform.SHARE_TEXT) {
                String text = shareParams.getText();
                if (TextUtils.isEmpty(text)) {
                    throw new Throwable("SHARE_TEXT,text is empty");
                }
            } else if (shareType == Platform.SHARE_IMAGE) {
                String[] images = shareParams.getImageArray();
                if (images == null || images.length == 0) {
                    throw new Throwable("SHARE_IMAGE ,imageArray is empty");
                }
            } else if (shareType == Platform.SHARE_WEBPAGE) {
                String url = shareParams.getUrl();
                if (TextUtils.isEmpty(url)) {
                    throw new Throwable("SHARE_WEBPAGE,url is empty");
                }
                // Web pages and videos have no app-intent route, so with bypass on they are
                // refused here, and the intent branch of shareContent only needs to handle image
                // and text.
                if (bypassApproval) {
                    throw new Throwable("SHARE_WEBPAGE,bypassApproval is unSupport");
                }
            } else if (shareType == Platform.SHARE_VIDEO) {
                String[] videos = shareParams.getVideoPathArray();
                if (videos == null || videos.length == 0) {
                    throw new Throwable("videoPathArray ,videoPathArray is empty");
                }
                if (bypassApproval) {
                    throw new Throwable("SHARE_VIDEO,bypassApproval is unSupport");
                }
            } else {
                // Any other type, for example a music share, is refused before any request is
                // made.
                throw new Throwable("UnSupport shareType:" + shareType);
            }
            shareContent(shareType, shareParams, api);
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
            notifyError(t, ACTION_SHARE);
        }
    }

    /**
     * 过滤分享参数
     */
    public ShareContentInfo.Content filterShareContent(ShareParams oks, HashMap<String, Object> reqData) {
        // Maps the share params into the generic content record: text, images as a list, the URL
        // if set, and extras that hold both raw arrays under "video" and "image", either of which
        // may be null. Any exception is logged and yields null instead of a partial record.
        try {
            ShareContentInfo.Content shareContent = new ShareContentInfo.Content();
            shareContent.text = oks.getText();
            String[] image = oks.getImageArray();
            if (image != null && image.length > 0) {
                shareContent.images = new ArrayList(Arrays.asList(image));
            }
            String url = oks.getUrl();
            if(url != null){
                shareContent.urls.add(url);
            }
            HashMap<String, Object> res = new HashMap<>();
            res.put("video", oks.getVideoPathArray());
            res.put("image", oks.getImageArray());
            shareContent.extras = res;
            return shareContent;
        } catch (Throwable t) {
            SSDKLog.getInstance().log(t);
        }
        return null;
    }

    /**
     * 初始化平台使用的Devinfo
     */
    public void initDevInfo(String sdkProp) {
        // Reads four developer settings by key. BypassApproval is compared case-sensitively with
        // "true", so "TRUE" or "1" leave bypass off. An exception is only logged, and the fields
        // keep their previous values.
        try {
            clientId = getDevinfo("ClientId");
            clientSecret = getDevinfo("ClientSecret");
            redirectUri = getDevinfo("RedirectUri");
            String bypassApprovals = getDevinfo("BypassApproval");
            bypassApproval = "true".equals(bypassApprovals);
        } catch (Throwable t) {
            SSDKLog.getInstance().logError("Threads init error:" + t);
        }
    }

    /**
     * This and the other friendship, timeline and custom-protocol overrides are stubs: they return
     * null or do nothing, and no listener callback fires.
     */
    @Override
    public HashMap<String, Object> getFollowings(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public HashMap<String, Object> getFollowers(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public void getFriendList(int cursor, int size, String userId) {

    }

    @Override
    public HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> reqParams) {
        return null;
    }

    @Override
    public void follow(String userId) {

    }

    @Override
    public void userInfor(String uid) {
        // Fetches the profile for uid through the api, copies selected fields into db, then
        // reports the full response map.
        try {
            SSDKLog.getInstance().log("threads start userInfor with ClientId:" + this.clientId + ",ClientSecret:***" + ",RedirectUri:" + this.redirectUri);
            validateConfig();
            ThreadsApi api = ThreadsApi.of(this);
            HashMap<String, Object> resultInfo = api.fetchUserInfo(uid);
            if (resultInfo == null || resultInfo.size() <= 0) {
                notifyError(new Throwable("threads userInfo resultInfo is empty"), ACTION_USER_INFOR);
                return;
            }
            // String.valueOf turns a missing value into the text "null", which is not empty, so
            // the raw value is also null-checked before anything is stored. A returned id
            // overwrites the stored user id.
            String mid = String.valueOf(resultInfo.get("id"));
            if (resultInfo.get("id") != null && !TextUtils.isEmpty(mid)) {
                db.putUserId(mid);
            }
            String username = String.valueOf(resultInfo.get("username"));
            if (resultInfo.get("username") != null && !TextUtils.isEmpty(username)) {
                db.put("username", username);
            }
            String name = String.valueOf(resultInfo.get("name"));
            if (resultInfo.get("name") != null && !TextUtils.isEmpty(name)) {
                db.put("name", name);
            }

            // The picture URL is stored twice, under "icon" and under its response key.
            String icon = String.valueOf(resultInfo.get("threads_profile_picture_url"));
            if (resultInfo.get("threads_profile_picture_url") != null && !TextUtils.isEmpty(icon)) {
                db.put("icon", icon);
                db.put("threads_profile_picture_url", icon);
            }
            //onComplete
            if (listener != null) {
                listener.onComplete(this, ACTION_USER_INFOR, resultInfo);
            }
        } catch (Throwable t) {
            SSDKLog.getInstance().logError(t);
            notifyError(t, ACTION_USER_INFOR);
        }
    }

    @Override
    public void timeline(int timeLineType, int cursor, String userId) {

    }

    @Override
    public void doCustomerProtocol(String url, String method, int postType, HashMap<String, Object> reqParams, HashMap<String, String> heads) {

    }

    @Override
    public HashMap<String, Object> getBilaterals(int cursor, int size, String userId) {
        return null;
    }

    @Override
    public boolean hasShareCallback() {
        return false;
    }

    /**
     * Throws only when all three values are empty; a single non-empty value lets the call through.
     */
    private void validateConfig() throws Throwable {
        if (TextUtils.isEmpty(this.clientId) && TextUtils.isEmpty(this.clientSecret) && TextUtils.isEmpty(this.redirectUri)) {
            throw new Throwable("please check threads config isEmpty");
        }
    }

    /**
     * Relies on doShare having matched shareType to non-empty inputs, so imagePaths and videoPaths
     * are not null-checked here.
     */
    private void shareContent(int shareType, ShareParams shareParams, ThreadsApi api) throws Throwable {
        String[] imagePaths = shareParams.getImageArray();
        String text = shareParams.getText();
        String[] videoPaths = shareParams.getVideoPathArray();

        if (bypassApproval) {
            SSDKLog.getInstance().log("startShare bypassApproval");
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Images use SEND_MULTIPLE with a list of content URIs, even for a single image.
            if (shareType == SHARE_IMAGE) {
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("image/*");
                attachMedia(shareIntent, imagePaths);
                // attachMedia adds EXTRA_STREAM only when at least one file exists, and it has
                // already reported the error otherwise, so this just stops without launching.
                if (!shareIntent.hasExtra(Intent.EXTRA_STREAM)) {
                    return;
                }
                if (!TextUtils.isEmpty(text)) {
                    // With images the text goes as a one-element list, while the text-only branch
                    // puts a plain string.
                    ArrayList<String> texts = new ArrayList<>();
                    texts.add(text);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, texts);
                }
            } else if (shareType == SHARE_TEXT) {
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            // NEW_TASK lets startActivity work from a Context that is not an Activity. Setting the
            // package and class pins the intent to one handler activity, so no chooser appears.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setPackage("com.instagram.barcelona");
            shareIntent.setClassName("com.instagram.barcelona", "com.instagram.barcelona.handleractivity.BarcelonaShareHandlerActivity");
            MobSDK.getContext().startActivity(shareIntent);
            // Completion is reported right after the launch, with the original params; nothing
            // from the target app is awaited.
            HashMap<String, Object> res = new HashMap<>();
            res.put("ShareParams", shareParams);
            listener.onComplete(this, ACTION_SHARE, res);
        } else {
            // The API path needs both the user id and the token stored by authorization; if either
            // is missing it stops with an error and sends no request.
            String userId = db.getUserId();
            String accessToken = db.getToken();
            if (TextUtils.isEmpty(userId)) {
                notifyError(new Throwable("userId isEmpty"), ACTION_SHARE);
                return;
            }
            if (TextUtils.isEmpty(accessToken)) {
                notifyError(new Throwable("token isEmpty"), ACTION_SHARE);
                return;
            }

            // One shared access_token pair is appended to every request built below.
            KVPair<String> sharePair = new KVPair<>("access_token", accessToken);

            ArrayList<ArrayList<KVPair>> resValues = new ArrayList<>();
            if (shareType == SHARE_TEXT) {
                ArrayList<KVPair> textPair = new ArrayList<>();
                textPair.add(new KVPair("media_type", "TEXT"));
                if (!TextUtils.isEmpty(text)) {
                    CommonsLog.addParam("text", text, textPair);
                }
                textPair.add(sharePair);
                resValues.add(textPair);
            } else if (shareType == Platform.SHARE_WEBPAGE) {
                ArrayList<KVPair> textPair = new ArrayList<>();
                textPair.add(new KVPair("media_type", "TEXT"));
                // A web page is posted as a TEXT container with the URL as its link attachment.
                textPair.add(new KVPair("link_attachment", shareParams.getUrl()));
                if (!TextUtils.isEmpty(text)) {
                    CommonsLog.addParam("text", text, textPair);
                }
                textPair.add(sharePair);
                resValues.add(textPair);
            } else if (shareType == SHARE_IMAGE) {
                // Each image becomes its own container request. Example: 3 paths give 3 IMAGE
                // requests with is_carousel_item=true, grouped later; 1 path gives one request
                // with false, published directly.
                boolean isCarousel = imagePaths.length > 1;
                for (String imagePath : imagePaths) {
                    ArrayList<KVPair> mediaParams = new ArrayList<>();
                    mediaParams.add(new KVPair("media_type", "IMAGE"));
                    mediaParams.add(new KVPair("image_url", imagePath));
                    if (!TextUtils.isEmpty(text)) {
                        CommonsLog.addParam("text", text, mediaParams);
                    }
                    mediaParams.add(new KVPair("is_carousel_item", String.valueOf(isCarousel)));
                    mediaParams.add(sharePair);
                    resValues.add(mediaParams);
                }
            } else if (shareType == SHARE_VIDEO) {
                // Videos follow the same pattern as images: one VIDEO request per path, flagged as
                // carousel items when there are two or more.
                boolean isCarousel = videoPaths.length > 1;
                for (String videoPath : videoPaths) {
                    ArrayList<KVPair> mediaParams = new ArrayList<>();
                    mediaParams.add(new KVPair("media_type", "VIDEO"));
                    mediaParams.add(new KVPair("video_url", videoPath));
                    if (!TextUtils.isEmpty(text)) {
                        CommonsLog.addParam("text", text, mediaParams);
                    }
                    mediaParams.add(new KVPair("is_carousel_item", String.valueOf(isCarousel)));
                    mediaParams.add(sharePair);
                    resValues.add(mediaParams);
                }
            } else {
                notifyError(new Throwable("unSupport ShareType"), ACTION_SHARE);
                return;
            }
            if (resValues.isEmpty()) {
                notifyError(new Throwable("resValues isEmpty"), ACTION_SHARE);
                return;
            }
            //创建发布帖子容器
            final ArrayList<String> ids = new ArrayList<>();
            // Requests run in order, one per list. A null or empty response is skipped silently,
            // but a response without an id aborts the whole share, and containers already created
            // are not published.
            for (ArrayList<KVPair> param : resValues) {
                HashMap<String, Object> res = api.createMediaContainer(param, userId);
                if (res != null && !res.isEmpty()) {
                    String id = ResHelper.forceCast(res.get("id"), "");
                    if (!TextUtils.isEmpty(id)) {
                        ids.add(id);
                    } else {
                        notifyError(new Throwable("threadsMediaContainer Response id is empty"), ACTION_SHARE);
                        return;
                    }
                }
            }
            if (ids.isEmpty()) {
                notifyError(new Throwable("threadsMediaContainer ids is empty"), ACTION_SHARE);
                return;
            }

            // ids.size() decides the path, not the input count. With one id, that container is
            // published as is. With several, a CAROUSEL container lists them as children joined by
            // commas, such as "a,b,c", and its id is the one published.
            String creationId = ids.get(0);
            if (ids.size() > 1) {
                ArrayList<KVPair> carouselValue = new ArrayList<>();
                carouselValue.add(new KVPair("media_type", "CAROUSEL"));
                carouselValue.add(new KVPair("children", TextUtils.join(",", ids)));
                if (!TextUtils.isEmpty(text)) {
                    CommonsLog.addParam("text", text, carouselValue);
                }
                carouselValue.add(sharePair);
                HashMap<String, Object> carouselContainer = api.createMediaContainer(carouselValue, userId);
                if (carouselContainer == null || carouselContainer.isEmpty()) {
                    notifyError(new Throwable("carouselContainer Response is empty"), ACTION_SHARE);
                    return;
                }
                creationId = ResHelper.forceCast(carouselContainer.get("id"), "");
                if (TextUtils.isEmpty(creationId)) {
                    notifyError(new Throwable("threadscarouselContainer Response id is empty"), ACTION_SHARE);
                    return;
                }
            }
            //发布帖子
            ArrayList<KVPair<String>> publishParam = new ArrayList<>();
            // Publishing needs only the token and the chosen creation id.
            publishParam.add(sharePair);
            CommonsLog.addParam("creation_id", creationId, publishParam);
            HashMap<String, Object> res = api.publishContainer(publishParam, userId);
            //onComplete
            if (res != null && !res.isEmpty()) {
                String id = ResHelper.forceCast(res.get("id"), "");
                if (!TextUtils.isEmpty(id)) {
                    HashMap<String, Object> resMap = new HashMap<>();
                    resMap.put("ShareParams", shareParams);
                    if (listener != null) {
                        listener.onComplete(this, ACTION_SHARE, resMap);
                    }
                } else {
                    SSDKLog.getInstance().log("publishThreadsContainer Response no id");
                    notifyError(new Throwable("publishThreadsContainer Error Response:" + new Hashon().fromHashMap(res)), ACTION_SHARE);
                }
            } else {
                notifyError(new Throwable("publishThreadsContainer Response is empty"), ACTION_SHARE);
            }
        }
    }

    /**
     * Turns each non-empty path of an existing file into a content URI from the SDK file provider,
     * whose authority is the host package plus ".cn.sharesdk.ShareSDKFileProvider", and grants the
     * target app read and write access to it. Missing files are skipped silently; only when none
     * remain is an error reported and no extra set.
     */
    private void attachMedia(Intent intent, String[] paths) {
        try {
            ArrayList<Uri> mediaUris = new ArrayList<>();
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    File sendFile = new File(path);
                    if (sendFile.exists()) {
                        Uri mediaUri = ShareSDKFileProvider.getUriForFile(MobSDK.getContext(), MobSDK.getContext().getPackageName() + ".cn.sharesdk.ShareSDKFileProvider", sendFile);
                        MobSDK.getContext().grantUriPermission("com.instagram.barcelona", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        mediaUris.add(mediaUri);
                    }
                }
            }
            if (!mediaUris.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaUris);
            } else {
                notifyError(new Throwable("share res is empty please check image/video url"), ACTION_SHARE);
            }
        } catch (Throwable t) {
            SSDKLog.getInstance().log(t);
            notifyError(t, ACTION_SHARE);
        }
    }

    /**
     * The single error sink; the error is dropped when no listener is set.
     */
    private void notifyError(final Throwable t, final int action) {
        if (this.listener != null) {
            this.listener.onError(this, action, t);
        }
    }

    /**
     * Static bridge that lets the anonymous authorize listener reach the private notifyError.
     */
    public static void reportError(Threads p, Throwable t, int action) {
        p.notifyError(t, action);
    }

    /**
     * These three return the same db, so the token, user id and expiry land in one store despite
     * the separate names.
     */
    public static PlatformDb getDbForToken(Threads p) {
        return p.db;
    }

    public static PlatformDb getDbForUserId(Threads p) {
        return p.db;
    }

    public static PlatformDb getDbForExpiry(Threads p) {
        return p.db;
    }

    /**
     * All four return the same listener field without a null check; each get/require pair differs
     * only in name, so callers check for null themselves, as doAuthorize does.
     */
    public static PlatformActionListener getCompleteListener(Threads p) {
        return p.listener;
    }
    public static PlatformActionListener requireCompleteListener(Threads p) {
        return p.listener;
    }
    public static PlatformActionListener getCancelListener(Threads p) {
        return p.listener;
    }
    public static PlatformActionListener requireCancelListener(Threads p) {
        return p.listener;
    }

}
