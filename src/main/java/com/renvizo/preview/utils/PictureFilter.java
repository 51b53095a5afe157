package com.renvizo.preview.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.renvizo.camera.size.Size;
import com.renvizo.common.utils.BitmapUtils;
import com.renvizo.core.Effect;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.ThumbnailTask;
import com.renvizo.preview.bean.frame.OutBorderBean;
import com.renvizo.preview.bean.frame.PositionInfo;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.smart.PictureConvertor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import support.LogUtils;

/**
 * Turns a full-size capture into the saved photo on its own thread: decodes it, turns it upright,
 * crops it to the chosen ratio, scales it to the size limit, renders the filter through the render
 * engine, lays it into its outer border, saves it (JPEG or PNG) and makes its thumbnail. Message 18 carries a picture's
 * {@link HandleInfo}, message 19 the preview size.
 */
public final class PictureFilter {
    public static final int MSG_FILTER = 18;
    public static final int MSG_PREVIEW_SIZE = 19;

    /** Told the result of each picture, on the filter thread. */
    public interface Callback {
        void onError(Throwable throwable);

        void onReceiveThumbnail(HandleInfo handleInfo, ThumbnailTask.Result result);
    }

    /** One picture to filter, with everything the shot was taken with. */
    public static final class HandleInfo {
        public byte[] data;
        public String path;
        public String name;
        public int rotation;
        public int facing;
        public boolean picture2Video;
        public List<Effect> effects = new ArrayList<>();
        public int minSize;
        public double latitude;
        public double longitude;
        public String locationName;
        public int pictureWidth;
        public int pictureHeight;
        public int format;
        public String iso;
        public String focalLength;
        public String shutter;
        public int deviceDirection;
        public int sensorRotation;
        public int captureFlag;
        public boolean saveOriginal;
        public String watermark;
        public int ratio;
        public boolean saveAsPng;
        public OutBorderBean outBorder;
        /** Filled by the filter: size after the ratio crop, the scale to the size limit, the saved size, the thumbnail. */
        public int outputWidth;
        public int outputHeight;
        public float scale = 1f;
        public int outBitmapWidth;
        public int outBitmapHeight;
        public String thumbnailPath;
        public boolean needThumbnail = true;
        /** The display's video render rotation when the shot was taken. */
        public int cameraVideoRenderRotation;
        /** The album record of the shot, once one is made for it. */
        public MediaEntity mediaEntity;

        @Override
        public String toString() {
            return "HandleInfo{path=" + path + ", rotation=" + rotation + ", ratio=" + ratio + ", minSize=" + minSize
                    + ", effects=" + effects.size() + "}";
        }
    }

    /** A picture's filtering, run on the filter thread. */
    public final class FilterTask implements Runnable {
        public final byte[] data;
        public final HandleInfo handleInfo;

        FilterTask(byte[] data, HandleInfo handleInfo) {
            this.data = data;
            this.handleInfo = handleInfo;
        }

        @Override
        public void run() {
            heldInfos.remove(handleInfo);
            try {
                handleInfo.data = data;
                filter(handleInfo);
            } catch (Throwable t) {
                LogUtils.error("PictureFilter", "filter failed " + handleInfo, t);
                if (callback != null) {
                    callback.onError(t);
                }
            }
        }
    }

    public final Context context;
    public final Callback callback;
    public Handler mainHandler;
    public int previewWidth;
    public int previewHeight;
    private final HandlerThread thread;
    /** Shots whose task is held until their camera border is drawn (BorderFilterCallback posts it then). */
    private final Set<HandleInfo> heldInfos = Collections.newSetFromMap(new ConcurrentHashMap<>());

    public PictureFilter(Context context, Callback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        thread = new HandlerThread("PictureFilter");
        thread.start();
        mainHandler = new Handler(thread.getLooper(), this::handleMessage);
    }

    private boolean handleMessage(Message message) {
        if (message.what == MSG_FILTER) {
            HandleInfo info = (HandleInfo) message.obj;
            if (!heldInfos.contains(info)) {
                new FilterTask(info.data, info).run();
            }
        } else if (message.what == MSG_PREVIEW_SIZE) {
            Point size = (Point) message.obj;
            previewWidth = size.x;
            previewHeight = size.y;
        }
        return true;
    }

    /** The shot's task, held: message 18 leaves the shot to it. */
    public FilterTask createTask(byte[] data, HandleInfo handleInfo) {
        heldInfos.add(handleInfo);
        return new FilterTask(data, handleInfo);
    }

    public void release() {
        thread.quitSafely();
        mainHandler = null;
    }

    void filter(HandleInfo info) {
        Bitmap source = decode(info);
        if (source == null) {
            throw new IllegalStateException("picture can't be decoded: " + info);
        }
        Bitmap bitmap = BitmapUtils.rotateBitmap(source, info.rotation);
        bitmap = cropToRatio(bitmap, info.ratio);
        info.outputWidth = bitmap.getWidth();
        info.outputHeight = bitmap.getHeight();
        if (info.minSize > 0) {
            int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
            if (shortSide > info.minSize) {
                float scale = (float) info.minSize / shortSide;
                info.scale = scale;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                        Math.round(bitmap.getHeight() * scale), true);
            }
        }
        for (Effect effect : info.effects) {
            if (effect instanceof FilterEffect && ((FilterEffect) effect).getResPath() != null) {
                bitmap = PictureConvertor.convertWithEffects(bitmap, null, (FilterEffect) effect,
                        new Size(bitmap.getWidth(), bitmap.getHeight()));
            }
        }
        if (info.outBorder != null) {
            bitmap = drawOutBorder(bitmap, info.outBorder);
        }
        File file = new File(info.path);
        file.getParentFile().mkdirs();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        String thumbnail = new File(new File(context.getFilesDir(), "thumbnail"), file.getName().replaceAll("\\.\\w+$", "") + "_thumb.jpg").getPath();
        ThumbnailTask.Result result = ThumbnailTask.make(bitmap, thumbnail);
        BitmapUtils.saveBitmap(bitmap, file, info.saveAsPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, bitmap != source);
        LogUtils.debug("PictureFilter", "saved " + info.path + " " + width + "x" + height, null);
        info.outBitmapWidth = width;
        info.outBitmapHeight = height;
        info.thumbnailPath = thumbnail;
        if (callback != null) {
            callback.onReceiveThumbnail(info, result);
        }
        // The shot's inputs and output are kept for inspection (source.jpg, output.jpg, info.json).
        TakeShotStateHelper.INSTANCE.saveTakeShotState(info, source);
        source.recycle();
    }

    /**
     * The photo with its outer border: the photo goes into the border's content frame (fractions of
     * the whole picture) over the border's background image (white without one), and the border as
     * the camera or the import editor drew it goes over its own place ("border").
     */
    public static Bitmap drawOutBorder(Bitmap photo, OutBorderBean border) {
        PositionInfo frame = border.mContentFrame;
        if (frame == null || frame.mWidth <= 0 || frame.mHeight <= 0) {
            return photo;
        }
        int width = Math.round(photo.getWidth() / frame.mWidth);
        int height = Math.round(photo.getHeight() / frame.mHeight);
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF whole = new RectF(0, 0, width, height);
        if (border.mPath != null && border.mBgImage != null) {
            Bitmap background = BitmapFactory.decodeFile(border.mPath + File.separator + border.mBgImage);
            if (background != null) {
                canvas.drawBitmap(background, null, whole, paint);
            }
        }
        canvas.drawBitmap(photo, null, placeOf(frame, width, height), paint);
        Bitmap drawn = border.mBitmap;
        if (drawn != null) {
            // Without a place of its own the border lies across the picture's width from its top, as the camera laid it
            canvas.drawBitmap(drawn, null, border.mBorder != null ? placeOf(border.mBorder, width, height)
                    : new RectF(0, 0, width, (float) width * drawn.getHeight() / drawn.getWidth()), paint);
        }
        return out;
    }

    private static RectF placeOf(PositionInfo position, int width, int height) {
        return new RectF(position.mOffsetX * width, position.mOffsetY * height,
                (position.mOffsetX + position.mWidth) * width, (position.mOffsetY + position.mHeight) * height);
    }

    private static Bitmap decode(HandleInfo info) {
        byte[] data = info.data;
        if (data == null || data.length == 0) {
            return null;
        }
        if (info.format == ImageFormat.YUV_420_888 || info.format == ImageFormat.NV21) {
            YuvImage yuv = new YuvImage(data, ImageFormat.NV21, info.pictureWidth, info.pictureHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, info.pictureWidth, info.pictureHeight), 95, out);
            data = out.toByteArray();
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Centre crop to the ratio code's shape, upright (34 gives 3 wide by 4 high). */
    static Bitmap cropToRatio(Bitmap bitmap, int ratio) {
        if (ratio <= 0) {
            return bitmap;
        }
        float target = RatioUtils.widthOverHeight(ratio);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.abs((float) width / height - target) < 0.01f) {
            return bitmap;
        }
        int cropWidth = width;
        int cropHeight = Math.round(width / target);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.round(height * target);
        }
        return Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
    }
}
