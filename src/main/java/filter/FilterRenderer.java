package filter;

import com.renvizo.common.utils.AppUtils;
import com.sensetime.renderlib.FilterManager;

import render.OssInitCallback;
import render.TextureOutput;

/** Draws a texture through a filter resource at an intensity, with the render library's filter manager. */
public class FilterRenderer {
    private final FilterManager filterManager = new FilterManager(AppUtils.getAppContext());
    private boolean glReady;

    public void setEffectPath(String effectPath) {
        filterManager.setFilter(effectPath);
    }

    public void setIntensity(float intensity) {
        filterManager.setParam("filter-intensity", intensity);
    }

    /** Renders the set-up's input into the output; the output's texture holds the result. */
    public void render(OssInitCallback config, TextureOutput output) {
        if (!glReady) {
            filterManager.initGL();
            glReady = true;
        }
        filterManager.setInputTexture(config.input.textureId, config.input.width, config.input.height, 0);
        filterManager.setTargetFrame(0, 0, output.width, output.height);
        filterManager.onDrawFrame();
        output.textureId = filterManager.getOutputTexture();
    }

    public void release() {
        if (glReady) {
            filterManager.releaseGL();
            glReady = false;
        }
        filterManager.release();
    }
}
