/*
 * Robolectric shadow standing in for loading the SenseTime render library's native code
 * (not rebuilt): nothing is loaded.
 */
package com.renvizo.camera.shadows;

import com.sensetime.renderlib.LoadLibraries;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LoadLibraries.class)
public class ShadowLoadLibraries {
    @Implementation
    protected static void loadOnce() {
    }
}
