/*
 * LiveData observer that runs for each list of images it receives. It navigates through ARouter to
 * the community publish route, with the slide transitions and the list under imageData, then
 * empties the launcher's pending images.
 */
package com.renvizo.preview.fragment;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.preview.utils.PublishLauncher;
import com.sensetime.community.bean.ImageItem;

import java.util.ArrayList;

/** Opens the community publish page with the launcher's images, then clears the launcher's pending ones. */
public final class PublishResultObserver implements Observer<ArrayList<ImageItem>> {
    private final Fragment fragment;
    private final PublishLauncher launcher;

    public PublishResultObserver(Fragment fragment, PublishLauncher launcher) {
        this.fragment = fragment;
        this.launcher = launcher;
    }

    @Override
    public void onChanged(ArrayList<ImageItem> photos) {
        // Without an activity there is no context to navigate from; the pending images are then
        // kept, not cleared.
        if (fragment.getActivity() == null) {
            return;
        }
        ARouter.getInstance().build("/community/publish")
                .withTransition(com.renvizo.base.R.anim.kapi_slide_down_up, com.renvizo.base.R.anim.kapi_slide_up_down)
                .withParcelableArrayList("imageData", photos)
                .navigation(fragment.getActivity());
        // Clearing comes only after the navigation call, and LiveData delivers this on the main
        // thread.
        launcher.pendingImages.clear();
    }
}
