/*
 * Wraps an OpenGL ES 2.0 framebuffer object whose colour output goes to an RGBA texture and whose
 * depth goes to a 16-bit renderbuffer, so a scene can be drawn off-screen and the texture sampled
 * afterwards. The constructor runs initFbo, which creates all three GL objects at the given size
 * and leaves the framebuffer, texture and renderbuffer bindings at 0. bind sends drawing into the
 * FBO with a matching viewport, unbind returns to the default framebuffer, and release deletes the
 * GL objects. Every call needs a current GL context on the calling thread.
 */
package com.sensetime.renderlib;

import android.util.Log;
import android.util.Size;

import static android.opengl.GLES20.*;

public class STFrameBuffer {

    private String TAG = "STFrameBuffer";
    /**
     * GL object names; 0 means none has been generated, which release checks before deleting.
     */
    private int mFboId = 0;
    private int mTextureId = 0;
    private int mRenderBufferId = 0;
    /**
     * Set by initFbo and read by bind for the viewport; the constructor always calls initFbo, so
     * it is non-null once an instance exists.
     */
    private Size mFrameBufferSize = null;

    public STFrameBuffer(int width, int height) {
        initFbo(width, height);
    }

    public void bind() {
        glBindFramebuffer(GL_FRAMEBUFFER, mFboId);
        // The viewport is global GL state that another surface may have set to a different size,
        // so it is reset to this buffer's size on every bind.
        glViewport(0, 0, mFrameBufferSize.getWidth(), mFrameBufferSize.getHeight());
    }

    public boolean equal(STFrameBuffer frameBuffer) {
        boolean equal = false;
        if (frameBuffer != null) {
            equal |= mFrameBufferSize.equals(frameBuffer.getFrameBufferSize());
            equal |= mFboId == frameBuffer.getFboId();
            equal |= mTextureId == frameBuffer.getTextureId();
        }
        return equal;
    }

    public void initFbo(int width, int height) {
        int[] fboIds = new int[1];
        int[] renderIds = new int[1];
        int[] textureIds = new int[1];
        this.mFrameBufferSize = new Size(width, height);
        Log.d(TAG, "initFbo size=" + this.mFrameBufferSize);

        // 生成FBO
        glGenFramebuffers(1, fboIds, 0);
        // 生成RenderBuffer
        glGenRenderbuffers(1, renderIds, 0);
        GLUtil.checkGLError(" initFBO 1111");
        glBindFramebuffer(GL_FRAMEBUFFER, mFboId);
        // 生成一个纹理
        glGenTextures(1, textureIds, 0);

        mFboId = fboIds[0];
        mTextureId = textureIds[0];
        mRenderBufferId = renderIds[0];
        // 把纹理作为颜色缓冲区
        glBindTexture(GL_TEXTURE_2D, mTextureId);
        // 创建纹理，Width 一般设置即将绘制的场景的大小
        glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

        // 设置采样时过滤方式
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        // Linear filtering with no mipmap mode; no mipmaps are generated, so a mipmap min filter
        // would leave the texture incomplete.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        // 设置采样时边界允许
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        // Clamping both axes also lets non-power-of-two sizes such as 720x1280 sample correctly
        // under ES 2.0.
        glTexParameterf(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);

        GLUtil.checkGLError(" initFBO 2222");
        // Bind Frame buffer to gl
        glBindFramebuffer(GL_FRAMEBUFFER, mFboId);
        // 把纹理作为第1个颜色附加纹理附加到FBO
        glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, mTextureId, 0);
        GLUtil.checkGLError(" initFBO 2222 --1111");
        // 设置Render buffer大小
        glBindRenderbuffer(GL_RENDERBUFFER, mRenderBufferId);
        // Depth storage uses the same width x height as the colour texture, because attachments of
        // different sizes leave the framebuffer incomplete.
        glRenderbufferStorage(GL_RENDERBUFFER, GL_DEPTH_COMPONENT16, width, height);

        glFramebufferRenderbuffer(GL_FRAMEBUFFER, GL_DEPTH_ATTACHMENT, GL_RENDERBUFFER, mRenderBufferId);
        GLUtil.checkGLError(" initFBO 333");
        // Incompleteness is only logged; the ids are kept and the success message below is still
        // printed.
        if (glCheckFramebufferStatus(GL_FRAMEBUFFER) != GL_FRAMEBUFFER_COMPLETE) {
            Log.e(TAG, "frame buffer not complete ");
        }
        Log.i(TAG, "frame buffer init success"
                + " fboId="+mFboId
                + " renderId="+mRenderBufferId
                + " textureId ="+mTextureId
        );
        // Bindings go back to 0 so later GL code cannot draw into or modify these objects by
        // accident.
        glBindTexture(GL_TEXTURE_2D, 0);
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
        glBindRenderbuffer(GL_RENDERBUFFER, 0);
    }

    /**
     * Must run on a thread where the context that created these objects is current.
     */
    public void release() {
        Log.d(TAG, "release fboid="+mFboId+" textureId "+mTextureId);
        if(mFboId > 0) {
            int[] fbos = {mFboId};
            glDeleteFramebuffers(1, fbos, 0);
        }
        if(mRenderBufferId != 0) {
            int[] renderBuffers = {mRenderBufferId};
            glDeleteRenderbuffers(1, renderBuffers, 0);
        }
        if(mTextureId > 0) {
            int[] textures = {mTextureId};
            glDeleteTextures(1, textures, 0);
        }
    }

    public void unbind() {
        glBindFramebuffer(GL_FRAMEBUFFER, 0);
    }

    public int getFboId() {
        return mFboId;
    }

    public Size getFrameBufferSize() {
        return mFrameBufferSize;
    }

    public int getTextureId() {
        return mTextureId;
    }
}
