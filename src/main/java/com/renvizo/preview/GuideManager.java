package com.renvizo.preview;

import com.renvizo.common.widget.CustomGuideHelper;

/** The guides shown on the camera screen (community entry, filter button). */
public final class GuideManager {
    public CustomGuideHelper communityGuide;
    public CustomGuideHelper filterGuide;
    public boolean filterGuideActive;
}
