package encoder;

import java.nio.ByteBuffer;

/**
 * Turns an RGBA frame read back from GL (bottom row first) into the YUV layouts the encoders
 * take, flipping it upright on the way (BT.601, video range).
 */
public final class YuvConverter {
    private YuvConverter() {
    }

    /** Planar I420: Y plane, then U, then V. */
    public static byte[] rgbaToI420(ByteBuffer rgba, int width, int height) {
        return convert(rgba, width, height, false);
    }

    /** Semi-planar NV12: Y plane, then interleaved U and V. */
    public static byte[] rgbaToNv12(ByteBuffer rgba, int width, int height) {
        return convert(rgba, width, height, true);
    }

    private static byte[] convert(ByteBuffer rgba, int width, int height, boolean interleaved) {
        int frameSize = width * height;
        byte[] out = new byte[frameSize * 3 / 2];
        int chromaWidth = width / 2;
        int uIndex = frameSize;
        int vIndex = frameSize + frameSize / 4;
        for (int y = 0; y < height; y++) {
            int srcRow = (height - 1 - y) * width * 4;
            for (int x = 0; x < width; x++) {
                int p = srcRow + x * 4;
                int r = rgba.get(p) & 0xff;
                int g = rgba.get(p + 1) & 0xff;
                int b = rgba.get(p + 2) & 0xff;
                out[y * width + x] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int c = (y / 2) * chromaWidth + x / 2;
                    if (interleaved) {
                        out[frameSize + c * 2] = (byte) u;
                        out[frameSize + c * 2 + 1] = (byte) v;
                    } else {
                        out[uIndex + c] = (byte) u;
                        out[vIndex + c] = (byte) v;
                    }
                }
            }
        }
        return out;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : Math.min(255, value);
    }
}
