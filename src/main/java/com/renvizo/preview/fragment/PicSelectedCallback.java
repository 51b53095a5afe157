/*
 * Long-click listener type for VideoPicSelectedLayout that declares no members of its own.
 */
package com.renvizo.preview.fragment;

import com.renvizo.preview.widget.VideoPicSelectedLayout;

public final class PicSelectedCallback implements VideoPicSelectedLayout.LongClickListener {
}
