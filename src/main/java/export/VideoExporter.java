package export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.renvizo.core.FilterEffect;
import com.renvizo.core.VeVideoClip;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Renders clips into an H.264 MP4 (no audio): a picture clip is shown for its duration at 30
 * frames a second, scaled to the output size. The listener hears the progress and the result
 * (code 0, or -1 with the error).
 */
public final class VideoExporter {
    public interface Listener {
        void onProgress(float progress);

        void onComplete(int code, String message);
    }

    private static final int FPS = 30;
    private static final long FRAME_US = 1_000_000L / FPS;

    public String outputPath;
    public int orientation;
    public boolean enableAudio;
    public boolean enableBgm;
    public int outWidth = 1080;
    public int outHeight = 1440;
    public final List<VeVideoClip> clips = new ArrayList<>();
    public FilterEffect filterEffect;
    public Listener listener;
    private MediaCodec encoder;
    private MediaMuxer muxer;
    private Thread thread;

    /** Opens the encoder and the muxer for the output size (sizes are made even). */
    public void prepare() throws IOException {
        outWidth &= ~1;
        outHeight &= ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, outWidth, outHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, outWidth * outHeight * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FPS);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        try {
            encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException | RuntimeException e) {
            encoder.release();
            encoder = null;
            throw e;
        }
    }

    /** Encodes on its own thread. */
    public void start() {
        thread = new Thread(this::export, "VideoExporter");
        thread.start();
    }

    private void export() {
        try {
            encoder.start();
            long total = 0;
            for (VeVideoClip clip : clips) {
                total += Math.max(FRAME_US, clip.getDuration());
            }
            long pts = 0;
            int track = -1;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            for (VeVideoClip clip : clips) {
                byte[] frame = nv12(BitmapFactory.decodeFile(clip.getFilePath()));
                long end = pts + Math.max(FRAME_US, clip.getDuration());
                while (pts < end) {
                    int in = encoder.dequeueInputBuffer(10_000);
                    if (in >= 0) {
                        ByteBuffer buffer = encoder.getInputBuffer(in);
                        buffer.clear();
                        buffer.put(frame, 0, Math.min(frame.length, buffer.remaining()));
                        encoder.queueInputBuffer(in, 0, frame.length, pts, 0);
                        pts += FRAME_US;
                        if (listener != null) {
                            listener.onProgress(Math.min(1f, (float) pts / total));
                        }
                    }
                    track = drain(info, track, false);
                }
            }
            int in;
            while ((in = encoder.dequeueInputBuffer(10_000)) < 0) {
                track = drain(info, track, false);
            }
            encoder.queueInputBuffer(in, 0, 0, pts, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(info, track, true);
            release();
            if (listener != null) {
                listener.onComplete(0, null);
            }
        } catch (RuntimeException e) {
            release();
            if (listener != null) {
                listener.onComplete(-1, String.valueOf(e.getMessage()));
            }
        }
    }

    private int drain(MediaCodec.BufferInfo info, int track, boolean untilEnd) {
        while (true) {
            int out = encoder.dequeueOutputBuffer(info, 10_000);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                ByteBuffer data = encoder.getOutputBuffer(out);
                if (info.size > 0 && track >= 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(track, data, info);
                }
                encoder.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return track;
                }
            } else if (!untilEnd) {
                return track;
            }
        }
    }

    private void release() {
        try {
            if (encoder != null) {
                encoder.stop();
                encoder.release();
            }
        } catch (RuntimeException ignored) {
            // the encoder failed before it started
        }
        try {
            if (muxer != null) {
                muxer.stop();
                muxer.release();
            }
        } catch (RuntimeException ignored) {
            // no sample was written
        }
        encoder = null;
        muxer = null;
    }

    /** The picture scaled to the output size as NV12 (Y plane, then interleaved U and V). */
    private byte[] nv12(Bitmap picture) {
        Bitmap bitmap = Bitmap.createScaledBitmap(picture, outWidth, outHeight, true);
        int[] argb = new int[outWidth * outHeight];
        bitmap.getPixels(argb, 0, outWidth, 0, 0, outWidth, outHeight);
        byte[] out = new byte[outWidth * outHeight * 3 / 2];
        int uv = outWidth * outHeight;
        for (int y = 0; y < outHeight; y++) {
            for (int x = 0; x < outWidth; x++) {
                int c = argb[y * outWidth + x];
                int r = (c >> 16) & 0xff;
                int g = (c >> 8) & 0xff;
                int b = c & 0xff;
                out[y * outWidth + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    out[uv++] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    out[uv++] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                }
            }
        }
        return out;
    }
}
