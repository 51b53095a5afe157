package com.renvizo.preview;

import android.content.Context;

/** Host of a level cross indicator; gives the context its haptic tick uses. */
public interface LevelCrossOwner {
    Context getContext();
}
