package com.renvizo.preview;

/**
 * The app's delayed callbacks merged into one class, picked by index (1: the media viewer shows its share guide; 2: the
 * viewer's list has loaded, so the share guide check runs; 12: the same for the large-image viewer). Other parts add their cases.
 */
public final class DelayedCallbackRunnable implements Runnable {
    public final Object target;
    public final int index;

    public DelayedCallbackRunnable(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 1: {
                // The viewer's share guide, pointing at the share button once its layout settled.
                com.renvizo.preview.PreviewFragmentActivity activity = (com.renvizo.preview.PreviewFragmentActivity) target;
                if (activity.isFinishing() || activity.shareGuideHelper == null) {
                    return;
                }
                com.renvizo.common.widget.CustomGuideHelper helper = new com.renvizo.common.widget.CustomGuideHelper(activity, activity.prefs);
                com.renvizo.common.widget.CustomGuideHelper.GuideConfig config = new com.renvizo.common.widget.CustomGuideHelper.GuideConfig();
                config.targetView = activity.shareButton;
                config.layoutRes = com.renvizo.preview.R.layout.preview_guide_step_share;
                helper.showGuide(config);
                activity.shareGuideHelper.currentGuide = helper;
                break;
            }
            case 2:
                // The viewer's list has loaded: the share guide check runs.
                com.renvizo.preview.PreviewFragmentActivity.showShareGuide((com.renvizo.preview.PreviewFragmentActivity) target);
                break;
            case 12: {
                // The large-image viewer's list has loaded: its control fragment checks the guide.
                com.renvizo.preview.fragment.MediaControlFragment control =
                        ((com.renvizo.preview.fragment.MediaPreviewFragment) target).getControlFragment();
                if (control != null) {
                    control.showGuideIfNeeded();
                }
                break;
            }
            default:
                throw new IllegalStateException("no callback " + index);
        }
    }
}
