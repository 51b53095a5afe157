package j6;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.CommonUtils;
import com.renvizo.common.utils.FileUtils;
import com.renvizo.common.utils.StorageUtils;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.EffectContentItem;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.ExifUtils;
import com.renvizo.preview.utils.PictureFilter;
import com.renvizo.preview.utils.border.BorderHelper;
import com.renvizo.preview.utils.border.FittingConfig;
import com.sensetime.renderlib.FilterManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Imports the items of a task into the app's save folder, and the listener hears each import and
 * the progress. A still picture whose edit draws on it is rendered: its theme's and fittings'
 * filters through the render library, then each outer border the editor drew for it (the
 * fitting's custom bitmap) put round it by the border's content frame; the EXIF of the pick is
 * kept. Other items (videos, live photos, pictures whose edit draws nothing, e.g. an AI result
 * alone) are copied. Of the media to combine into one video, the first stands for the group.
 */
public final class ImportRunnable implements Runnable {

    private final ImportExecutor executor;
    private final List<Photo> combinePhotos;
    private final Map<String, MediaEffectInfo> effectMap;
    private final ImportTask task;
    private final ImportProgressTracker tracker;
    private final List<Photo> copiedPhotos;

    public ImportRunnable(ImportExecutor executor, List<Photo> combinePhotos, Map<String, MediaEffectInfo> effectMap,
            ImportTask task, ImportProgressTracker tracker, List<Photo> copiedPhotos) {
        this.executor = executor;
        this.combinePhotos = combinePhotos;
        this.effectMap = effectMap;
        this.task = task;
        this.tracker = tracker;
        this.copiedPhotos = copiedPhotos;
    }

    @Override
    public void run() {
        executor.reset();
        File saveDir = StorageUtils.getPermanentDir();
        saveDir.mkdirs();
        if (!combinePhotos.isEmpty()) {
            importOne(combinePhotos.get(0), saveDir, true);
        }
        for (Photo photo : copiedPhotos) {
            if (executor.isCancelled()) {
                return;
            }
            importOne(photo, saveDir, false);
        }
    }

    private void importOne(Photo photo, File saveDir, boolean combine) {
        MediaEffectInfo info = effectMap == null ? null : effectMap.get(photo.path);
        String source = ImportExecutor.getImportPath(photo, info);
        ThemeEntity theme = info == null ? null : info.mThemeEntity;
        boolean render = info != null && !combine && !photo.isVideoType() && !photo.isLiveType()
                && (theme == null || !theme.isPicture2VideoMode()) && hasRenderedEffect(info);
        // A copy is named after its source's whole path too, so picks of one name from different folders keep apart.
        File target = render ? new File(saveDir, "import_" + System.currentTimeMillis() + "_" + baseName(source) + ".jpg")
                : new File(saveDir, Integer.toHexString(source.hashCode()) + "_" + new File(source).getName());
        try {
            boolean copied = render ? renderPicture(source, info, target)
                    : (task.skipExisting && target.exists()) || FileUtils.copyFile(new File(source), target, true);
            if (!copied) {
                throw new IllegalStateException("copy failed: " + source);
            }
            if (render) {
                ExifUtils.copyExif(TextUtils.isEmpty(photo.mOriginPath) ? photo.path : photo.mOriginPath, target.getPath());
            }
            // A live photo's cover goes beside the camera's, in the app's "thumbnail" folder, named after the imported file.
            if (photo.isLiveType() && !TextUtils.isEmpty(photo.mFirstFramePath)) {
                File cover = new File(new File(CommonUtils.getAppContext().getFilesDir(), "thumbnail"), FileUtils.toThumbnailPath(target.getName()));
                if (FileUtils.copyFile(new File(photo.mFirstFramePath), cover, true)) {
                    photo.mFirstFramePath = cover.getPath();
                }
            }
            if (task.listener != null) {
                task.listener.onPhotoImported(source, target.getPath(), photo.mThumbPath, photo.isLiveType(), theme);
            }
            tracker.onImported(combine ? photo.path : source, target.getPath());
        } catch (Exception e) {
            if (task.listener != null) {
                task.listener.onError(1, e.getMessage(), e);
            }
            tracker.onImported(combine ? photo.path : source, null);
        }
    }

    /** Whether the edit draws on the picture: a theme's filter, a fitting's filter or an outer border the editor drew. */
    private static boolean hasRenderedEffect(MediaEffectInfo info) {
        if (info.mThemeEntity != null && !TextUtils.isEmpty(info.mThemeEntity.getInstallPath())) {
            return true;
        }
        if (info.mFittingConfigMap != null) {
            for (FittingConfig config : info.mFittingConfigMap.values()) {
                EffectContentItem content = config == null ? null : config.getEffectContentItem();
                if (content != null && !TextUtils.isEmpty(content.getPreview())
                        || config != null && config.hasOutBorder() && !TextUtils.isEmpty(config.getCustomBitmapPath())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The picture drawn through its theme's filter and its fittings' filters, with its outer borders round it, as a JPEG. */
    private static boolean renderPicture(String source, MediaEffectInfo info, File target) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        Bitmap picture = BitmapFactory.decodeFile(source, options);
        if (picture == null) {
            return false;
        }
        FilterManager filter = new FilterManager(CommonUtils.getAppContext());
        if (info.mThemeEntity != null && !TextUtils.isEmpty(info.mThemeEntity.getInstallPath())) {
            filter.setFilter(info.mThemeEntity.getInstallPath());
            picture = filter.processBitmap(picture);
        }
        Map<String, FittingConfig> fittings = info.mFittingConfigMap;
        if (fittings != null) {
            for (Map.Entry<String, FittingConfig> entry : fittings.entrySet()) {
                FittingConfig config = entry.getValue();
                EffectContentItem content = config == null ? null : config.getEffectContentItem();
                if (content == null || TextUtils.isEmpty(content.getPreview())) {
                    continue;
                }
                FilterEffect effect = ExifUtils.parseEffect(config.getInstallPath(), entry.getKey());
                if (effect == null) {
                    continue;
                }
                filter.setFilter(effect.getInstallPath());
                for (Map.Entry<String, Float> param : effect.params.entrySet()) {
                    filter.setParam(param.getKey(), param.getValue());
                }
                List<DBEffectParamBean> params = config.getDbEffectParamBeans();
                if (params != null) {
                    for (DBEffectParamBean bean : params) {
                        filter.setParam("uniform-" + bean.getBindUniform(), bean.getUniformValueMask());
                    }
                }
                picture = filter.processBitmap(picture);
            }
            for (FittingConfig config : fittings.values()) {
                if (config == null || !config.hasOutBorder() || TextUtils.isEmpty(config.getCustomBitmapPath())) {
                    continue;
                }
                OutBorderBean border = outBorderOf(config, info.mMediaRatio);
                if (border != null) {
                    border.mBitmap = BitmapFactory.decodeFile(config.getCustomBitmapPath());
                    picture = PictureFilter.drawOutBorder(picture, border);
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(target)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The border's layout file for the ratio (the nearest one else), with its install path. */
    static OutBorderBean outBorderOf(FittingConfig config, int ratio) {
        BorderHelper helper = new BorderHelper();
        helper.setFitting(BorderHelper.OUT_BORDER_TYPE, config);
        BorderHelper.BorderResult file = helper.findPreviewOutBorder(ratio);
        if (file == null) {
            return null;
        }
        String json = FileUtils.readFile(config.getInstallPath() + File.separator + file.name, "utf-8");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        OutBorderBean bean = new Gson().fromJson(json, OutBorderBean.class);
        if (bean != null) {
            bean.mPath = config.getInstallPath();
        }
        return bean;
    }

    private static String baseName(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
