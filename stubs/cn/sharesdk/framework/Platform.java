// Stand-in for ShareSDK's Platform (cn.sharesdk.framework, not served here): the base of every
// share platform plugin. share() checks that the platform's app is installed, lets the platform
// check its authorization, and then runs its doShare; results go to the PlatformActionListener.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.sharesdk.framework.share.content.ShareContentInfo;

import com.mob.MobSDK;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_VIDEO = 6;

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    protected PlatformActionListener listener;
    protected PlatformDb db;
    /** Package of the platform's app; null when the platform needs no app. */
    protected String pkgName;
    /** Whether the platform's app was installed when the last action started. */
    protected boolean isClientValid;

    private int pendingAction;
    private Object pendingExtra;

    public Platform() {
    }

    public abstract String getName();

    public abstract int getVersion();

    public abstract int getPlatformId();

    public abstract boolean checkAuthorize(int action, Object extra);

    public abstract void doAuthorize(String[] permissions);

    public abstract void initDevInfo(String platformName);

    public abstract boolean hasShareCallback();

    public abstract void doCustomerProtocol(String url, String method, int postType,
                                            HashMap<String, Object> reqParams, HashMap<String, String> heads);

    public abstract HashMap<String, Object> filterFriendshipInfo(int action, HashMap<String, Object> reqParams);

    public abstract void userInfor(String userId);

    public abstract void follow(String userId);

    public abstract void getFriendList(int cursor, int size, String userId);

    public abstract void timeline(int timeLineType, int cursor, String userId);

    public abstract HashMap<String, Object> getFollowers(int cursor, int size, String userId);

    public abstract HashMap<String, Object> getFollowings(int cursor, int size, String userId);

    public abstract HashMap<String, Object> getBilaterals(int cursor, int size, String userId);

    public abstract void doShare(ShareParams shareParams);

    public abstract ShareContentInfo.Content filterShareContent(ShareParams params, HashMap<String, Object> extra);

    public abstract void setNetworkDevinfo();

    public PlatformDb getDb() {
        if (db == null) {
            db = new PlatformDb(getName());
        }
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /** True when the platform's app is installed (or it needs none). */
    public boolean isClientValid() {
        if (pkgName == null) {
            return true;
        }
        Context context = MobSDK.getContext();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Answers the callback with whether the platform's app is installed (or it needs none). */
    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        callback.onCallback(isClientValid());
    }

    public boolean isAuthValid() {
        return getDb().isValid();
    }

    public void authorize() {
        authorize(null);
    }

    public void authorize(String[] permissions) {
        getDb();
        isClientValid = isClientValid();
        pendingAction = 0;
        doAuthorize(permissions);
    }

    public void share(ShareParams shareParams) {
        getDb();
        isClientValid = isClientValid();
        if (checkAuthorize(ACTION_SHARE, shareParams)) {
            doShare(shareParams);
        }
    }

    public void showUser(String userId) {
        getDb();
        isClientValid = isClientValid();
        if (checkAuthorize(ACTION_USER_INFOR, userId)) {
            userInfor(userId);
        }
    }

    public void removeAccount(boolean removeCookie) {
        getDb().removeAccount();
    }

    /** The developer info value registered for this platform, as a string. */
    protected String getDevinfo(String key) {
        Object value = ShareSDK.getDevInfo(getName(), key);
        return value == null ? null : String.valueOf(value);
    }

    /** Authorizes first and runs the action that needed it once authorization completes. */
    protected void innerAuthorize(int action, Object extra) {
        pendingAction = action;
        pendingExtra = extra;
        doAuthorize(null);
    }

    /** Called by a platform once it is authorized: runs the pending action, else reports the authorization. */
    protected void afterRegister(int action, Object extra) {
        int pending = pendingAction;
        Object pendingArg = pendingExtra;
        pendingAction = 0;
        pendingExtra = null;
        if (pending == ACTION_SHARE && pendingArg instanceof ShareParams) {
            doShare((ShareParams) pendingArg);
        } else if (pending == ACTION_USER_INFOR) {
            userInfor(pendingArg instanceof String ? (String) pendingArg : null);
        } else if (listener != null) {
            listener.onComplete(this, action, new HashMap<>());
        }
    }

    /** What to share; unset values are null. */
    public static class ShareParams {
        private int shareType;
        private String title;
        private String text;
        private String url;
        private String imageUrl;
        private String imagePath;
        private String[] imageArray;
        private List<Uri> imageUriList;
        private List<File> imageFileList;
        private File fileImage;
        private Uri imageUri;
        private String videoUrl;
        private String videoPath;
        private String[] videoPathArray;
        private File fileVideo;
        private Uri videoUri;
        private String filePath;
        private Activity activity;

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String[] getImageArray() {
            return imageArray;
        }

        public void setImageArray(String[] imageArray) {
            this.imageArray = imageArray;
        }

        public List<Uri> getImageUriList() {
            return imageUriList;
        }

        public void setImageUriList(List<Uri> imageUriList) {
            this.imageUriList = imageUriList;
        }

        public List<File> getImageFileList() {
            return imageFileList;
        }

        public void setImageFileList(List<File> imageFileList) {
            this.imageFileList = imageFileList;
        }

        public File getFileImage() {
            return fileImage;
        }

        public void setFileImage(File fileImage) {
            this.fileImage = fileImage;
        }

        public Uri getImageUri() {
            return imageUri;
        }

        public void setImageUri(Uri imageUri) {
            this.imageUri = imageUri;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.videoUrl = videoUrl;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String[] getVideoPathArray() {
            return videoPathArray;
        }

        public void setVideoPathArray(String[] videoPathArray) {
            this.videoPathArray = videoPathArray;
        }

        public File getFileVideo() {
            return fileVideo;
        }

        public void setFileVideo(File fileVideo) {
            this.fileVideo = fileVideo;
        }

        public Uri getVideoUri() {
            return videoUri;
        }

        public void setVideoUri(Uri videoUri) {
            this.videoUri = videoUri;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        @Override
        public String toString() {
            return "ShareParams{type=" + shareType + ", title=" + title + ", text=" + text + ", url=" + url
                    + ", imagePath=" + imagePath + ", videoPath=" + videoPath + "}";
        }
    }
}
