package com.renvizo.preview;

import android.content.Context;

/** Host of a horizon level indicator; gives the context its haptic tick uses. */
public interface HorizonLevelOwner {
    Context getContext();
}
