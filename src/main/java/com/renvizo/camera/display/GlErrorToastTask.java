/*
 * Runnable that shows a long toast of the GL error string resource with the literal code "-10010"
 * put into it; it needs the context from AppContextHolder to be available.
 */
package com.renvizo.camera.display;

import com.renvizo.camera.R;
import com.renvizo.common.utils.ToastUtils;

import com.renvizo.common.utils.AppContextHolder;

/**
 * GL 错误 toast 任务（错误码 -10010）。
 */
public final class GlErrorToastTask implements Runnable {
    @Override
    public void run() {
        ToastUtils.showLongToast(String.format(
                AppContextHolder.getContext().getString(R.string.common_tips_gl_error),
                "-10010"));
    }
}
