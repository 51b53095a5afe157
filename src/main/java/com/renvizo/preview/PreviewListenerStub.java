/*
 * Supplies ClipPreviewFragment with a callback that ignores both scale changes and close requests.
 */
package com.renvizo.preview;

import com.renvizo.preview.fragment.ClipPreviewFragment;

//实现：ClipPreviewFragment的回调方法
public final class PreviewListenerStub implements ClipPreviewFragment.ClipPreviewCallback {

    @Override
    public final void onScale(float scale) {

    }

    @Override
    public final void onClose() {

    }
}
