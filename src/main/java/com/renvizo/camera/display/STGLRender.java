/*
 * Keeps the OpenGL ES 2.0 state for drawing a texture to the screen: buffers of four 2D points,
 * texture and framebuffer ids, and attribute locations for two shader programs. The constructor
 * fills the buffers from TextureRotationUtil. setRotation rewrites the texture coordinates for a
 * rotation and flip, and calculateVertexAndTextureBuffer checks sizes before running
 * CalculateBufferRunnable. drawFrame draws a texture with program 1 once ready is true.
 * setupTextureFramebuffer and releaseGlResources create and delete offscreen targets, and like
 * every GL call here they need a current GL context on the calling thread.
 */
package com.renvizo.camera.display;

import android.opengl.GLES20;

import util.Logger2;

import com.xiaomi.push.DisplayAndGlHelpers;

import gl.TextureRotationUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class STGLRender {
    public final boolean mirror = false;
    public int defaultHeight = 180;
    public int defaultWidth = 320;
    public int imageWidth, imageHeight;
    public int viewX = 0, viewY = 0;
    public int rotation = 0;
    public float scaleX, scaleY;
    public float[] matrix;
    public int inputTexture = -1;
    public int[] textures;
    public int[] framebuffers;
    public int[] texture;
    public int[] framebuffer;
    public int[] outputFramebuffers;
    public int[] outputTextures;
    public boolean ready;
    public boolean dirty;
    /** Vertical shift of the display band (0 centred); CalculateBufferRunnable applies it. */
    public float translationRatio;
    /** translationRatio as last applied, so a change is noticed. */
    public float lastTranslationRatio;
    public RenderListener listener = null;

    /**
     * Holds one location map per program. A "program" value of 0 means the program is not built
     * yet, and -1 means a location has not been looked up; initProgram relies on the 0.
     */
    public final ArrayList<HashMap<String, Integer>> programs = new ArrayList<HashMap<String, Integer>>(2) {
        {
            for (int i = 0; i < 2; i++) {
                HashMap<String, Integer> locations = new HashMap<>();
                locations.put("program", 0);
                locations.put("position", -1);
                locations.put("inputImageTexture", -1);
                locations.put("inputTextureCoordinate", -1);
                add(locations);
            }
        }
    };

    public int positionLocation = -1;
    public int texCoordLocation = -1;

    public static void logFloats(STGLRender render, float[] values) {
        Logger2.debug("STGLRender", " name= STGLRender floatarray= " + Arrays.toString(values));
    }

    public STGLRender() {
        // Each 32-byte direct buffer holds 8 floats, four vertices of two coordinates, in native
        // byte order. Calling position(0) after put lets GL read from the first float.
        this.displayVertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.displayVertexBuffer.put(TextureRotationUtil.VERTEX_COORDS)).position(0);
        this.texCoordBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.texCoordBuffer.put(TextureRotationUtil.TEXTURE_COORDS)).position(0);
        // These two buffers are filled but not kept.
        float[] coords = TextureRotationUtil.TEXTURE_COORDS;
        ((Buffer) ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().put(new float[]{coords[0], TextureRotationUtil.flip(coords[1]), coords[2], TextureRotationUtil.flip(coords[3]), coords[4], TextureRotationUtil.flip(coords[5]), coords[6], TextureRotationUtil.flip(coords[7])})).position(0);

        ((Buffer) ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer().put(TextureRotationUtil.TEXTURE_COORDS)).position(0);

        this.vertexBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.vertexBuffer.put(TextureRotationUtil.VERTEX_COORDS)).position(0);
        this.textureBuffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) this.textureBuffer.put(TextureRotationUtil.TEXTURE_COORDS)).position(0);
    }
    public final FloatBuffer displayVertexBuffer;
    public final FloatBuffer texCoordBuffer;
    public final FloatBuffer textureBuffer;
    public final FloatBuffer vertexBuffer;

    public interface RenderListener {}

    /**
     * Allocates width × height storage for the texture with no initial pixel data and sets four
     * texture parameters. It then attaches the texture to the framebuffer and unbinds both, so
     * later GL calls do not write into them.
     */
    public static void setupTextureFramebuffer(int texture, int framebuffer, int width, int height) {
        GLES20.glBindTexture(3553, texture);
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, (Buffer) null);
        GLES20.glTexParameterf(3553, 10240, 9729.0f);
        GLES20.glTexParameterf(3553, 10241, 9729.0f);
        GLES20.glTexParameterf(3553, 10242, 33071.0f);
        GLES20.glTexParameterf(3553, 10243, 33071.0f);
        GLES20.glBindFramebuffer(36160, framebuffer);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, texture, 0);
        GLES20.glBindTexture(3553, 0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    public final void setRotation(int rotation, boolean flipVertical) {
        float[] coords = TextureRotationUtil.TEXTURE_ROTATION_DEFAULT;
        // 0, 90 and 180 use the default table, and 270 uses its own table. Any other value, such
        // as 45, uses the fallback table.
        if (!(rotation == 0 || rotation == 90 || rotation == 180)) {
            if (rotation != 270) {
                coords = TextureRotationUtil.TEXTURE_ROTATION_FALLBACK;
            } else {
                coords = TextureRotationUtil.TEXTURE_ROTATION_270;
            }
        }
        // Each x coordinate (even index) goes through flip. With flipVertical each y coordinate
        // (odd index) is flipped as well, so both axes are mirrored.
        float[] texturePos = {TextureRotationUtil.flip(coords[0]), coords[1], TextureRotationUtil.flip(coords[2]), coords[3], TextureRotationUtil.flip(coords[4]), coords[5], TextureRotationUtil.flip(coords[6]), coords[7]};
        if (flipVertical) {
            texturePos = new float[]{texturePos[0], TextureRotationUtil.flip(texturePos[1]), texturePos[2], TextureRotationUtil.flip(texturePos[3]), texturePos[4], TextureRotationUtil.flip(texturePos[5]), texturePos[6], TextureRotationUtil.flip(texturePos[7])};
        }
        Logger2.info("STGLRender",
                "==========rotation: " + rotation + " flipVertical: " + flipVertical + " texturePos: " + Arrays.toString(texturePos), (Throwable) null);
        FloatBuffer buffer = this.texCoordBuffer;
        // clear resets position and limit so put writes from index 0, and position(0) then rewinds
        // the buffer so all 8 floats are read.
        buffer.clear();
        buffer.put(texturePos).position(0);
    }

    public static void initProgram(String shader, HashMap<String, Integer> locations) {
        // Builds each program once. After the first call "program" is non-zero, and later calls
        // return without any GL work.
        if (locations.get("program").intValue() == 0) {
            int programId = DisplayAndGlHelpers.createProgram(shader);
            locations.put("program", Integer.valueOf(programId));
            locations.put("position", Integer.valueOf(GLES20.glGetAttribLocation(programId, "position")));
            locations.put("inputImageTexture", Integer.valueOf(GLES20.glGetUniformLocation(programId, "inputImageTexture")));
            locations.put("inputTextureCoordinate", Integer.valueOf(GLES20.glGetAttribLocation(programId, "inputTextureCoordinate")));
        }
    }

    /**
     * synchronized on this render, so two calculations never run at once. The runnable runs on the
     * calling thread through run(), not on a new thread.
     */
    public final synchronized void calculateVertexAndTextureBuffer(int surfaceW, int surfaceH, int imageW, int imageH, int displayW, int displayH)
    {
        Logger2.debug("STGLRender", String.format("surfaceW=%d, surfaceH=%d, imageW=%d, imageH=%d, displayW=%d, displayH=%d, frames=%d", new Object[]{Integer.valueOf(surfaceW), Integer.valueOf(surfaceH), Integer.valueOf(imageW), Integer.valueOf(imageH), Integer.valueOf(displayW), Integer.valueOf(displayH), 1}));
        // Only the widths are checked, so a zero or negative height still reaches the runnable.
        // For example, a surfaceW of 0 logs an error and the calculation is skipped.
        if (surfaceW <= 0 || imageW <= 0 || displayW <= 0) {
            Logger2.error("STGLRender", "calculateVertexAndTextureBufferInner param illegal surfaceW =" + surfaceW, (Throwable) null);
        } else {
            // The runnable receives surfaceW, displayW, displayH, imageW and surfaceH in that
            // order.
            new CalculateBufferRunnable(this, surfaceW, displayW, displayH, imageW, surfaceH).run();
        }
    }

    public final void releaseGlResources() {
        // Deletes three ids each from textures and framebuffers and one id each from texture and
        // framebuffer. Each field is set to null, so a repeated call skips it.
        int[] textures = this.textures;
        if (textures != null) {
            GLES20.glDeleteTextures(3, textures, 0);
            this.textures = null;
        }
        int[] framebuffers = this.framebuffers;
        if (framebuffers != null) {
            GLES20.glDeleteFramebuffers(3, framebuffers, 0);
            this.framebuffers = null;
        }
        int[] texture = this.texture;
        if (texture != null) {
            GLES20.glDeleteTextures(1, texture, 0);
            this.texture = null;
        }
        int[] framebuffer = this.framebuffer;
        if (framebuffer != null) {
            GLES20.glDeleteFramebuffers(1, framebuffer, 0);
            this.framebuffer = null;
        }
    }

    public final void drawFrame(int textureId) {
        // Draws nothing until ready is true.
        if (this.ready) {
            ArrayList<HashMap<String, Integer>> programList = this.programs;
            // Uses program 1, but the attribute locations come from positionLocation and
            // texCoordLocation rather than from the map.
            GLES20.glUseProgram(programList.get(1).get("program").intValue());

            // Each buffer is rewound before its pointer is set, so GL reads two floats per vertex
            // from the start, tightly packed with stride 0.
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.positionLocation, 2, 5126, false, 0, this.vertexBuffer);
            GLES20.glEnableVertexAttribArray(this.positionLocation);

            this.textureBuffer.position(0);
            GLES20.glVertexAttribPointer(this.texCoordLocation, 2, 5126, false, 0, this.textureBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordLocation);

            // A textureId of -1 skips binding, so the draw uses whatever texture binding is
            // already present.
            if (textureId != -1) {
                GLES20.glActiveTexture(33984);
                GLES20.glBindTexture(3553, textureId);
                GLES20.glUniform1i(programList.get(1).get("inputImageTexture").intValue(), 0);
            }
            // Draws four vertices from index 0, one for each coordinate pair. Afterwards the
            // attributes are disabled and the texture is unbound, so later GL code starts with no
            // texture bound.
            GLES20.glDrawArrays(5, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionLocation);
            GLES20.glDisableVertexAttribArray(this.texCoordLocation);
            GLES20.glActiveTexture(33984);
            GLES20.glBindTexture(3553, 0);
        }
    }
}
