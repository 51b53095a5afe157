/*
 * Static helpers that encode an NV21 frame to JPEG through YuvImage at quality 100 over the whole
 * frame, then either decode the JPEG back into a Bitmap or write it to a file. IOExceptions are
 * logged, not thrown.
 */
package com.sensetime.renderlib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class YuvUtils {
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height){
        Bitmap bitmap = null;
        try {
            // NV21 is a full Y plane followed by interleaved VU at quarter resolution, so
            // width*height*3/2 bytes; for example, 640x480 needs 460800.
            YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
            // The JPEG round trip yields a decodable Bitmap, but quality 100 is still lossy, so
            // pixels may differ slightly from the source frame.
            bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
        } catch (IOException e) {
            Log.e("YuvUtil", Log.getStackTraceString(e));
        }
        // Null if closing the stream threw, or if decodeByteArray could not decode the JPEG.
        return bitmap;
    }

    public static void nv21ToJpg(String filePath, byte[] nv21, int width, int height){
        YuvImage image = new YuvImage(nv21, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 100, stream);
        FileOutputStream fos = null;
        try {
            // Creates or overwrites the file. A missing parent directory makes this throw; the
            // error is logged and nothing is written.
            fos = new FileOutputStream(new File(filePath));
            fos.write(stream.toByteArray());
            fos.flush();
        } catch (IOException e) {
            Log.e("YuvUtil", Log.getStackTraceString(e));
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e("YuvUtil", Log.getStackTraceString(e));
                }
            }
        }
    }
}
