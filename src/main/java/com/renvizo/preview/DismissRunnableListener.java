/*
 * Adapts a Runnable to the like/comment dialog's EventListener. A confirmation runs the wrapped
 * task and a dismissal does nothing, so the task runs only when the user confirms.
 */
package com.renvizo.preview;

import com.renvizo.preview.likecomment.LikeCommentDialogFragment;

/**
 * 包装 Runnable 为 EventListener，确认时执行该 Runnable。
 */
public final class DismissRunnableListener implements LikeCommentDialogFragment.EventListener {

    private final Runnable runnable;

    /**
     * 构造函数
     *
     * @param runnable 确认时执行的任务
     */
    public DismissRunnableListener(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onDismiss() {
        // 不执行任何逻辑
    }

    @Override
    public void onConfirm() {
        runnable.run();
    }
}
