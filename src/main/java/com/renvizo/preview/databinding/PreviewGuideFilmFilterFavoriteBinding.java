/*
 * Implements ViewBinding with no fields and no inflate or bind; its getRoot returns null.
 */
package com.renvizo.preview.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class PreviewGuideFilmFilterFavoriteBinding implements ViewBinding {
  @Override
  @NonNull
  public final View getRoot() {
    return null;
  }
}
