/*
 * Maps the views of the preview_frag_large_image layout onto typed fields, so callers reach each
 * child without their own id lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind can also be called on a tree inflated elsewhere. It resolves all 24 child ids in a
 * fixed order and stops with an exception at the first one it cannot find. The binding keeps only
 * final references set once in its private constructor, so it holds no changing state and getRoot
 * returns the same root on every call.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;

public final class PreviewFragLargeImageBinding implements ViewBinding {
  /**
   * Typed as FrameLayout because bind casts the root to that class; getRoot hands it back with
   * that type, so callers need no cast of their own.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public view field below, assigned exactly once in the constructor; since bind
   * checks each lookup for null before constructing, the non-null annotation holds for any
   * instance it returns.
   */
  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final View btnDelete;

  @NonNull
  public final View btnEdit;

  @NonNull
  public final View btnShare;

  @NonNull
  public final LinearLayout communityLayout;

  @NonNull
  public final LinearLayout defaultEntranceLayout;

  @NonNull
  public final LinearLayout entranceLayout;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCover;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivFilterIcon;

  @NonNull
  public final ImageView ivImportEdit;

  @NonNull
  public final ImageView ivKapiLogIcon;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final FrameLayout layoutAppAlum;

  @NonNull
  public final LinearLayout layoutTab;

  @NonNull
  public final FrameLayout layoutTabHighlight;

  @NonNull
  public final RecyclerView rvIconList;

  @NonNull
  public final TextView tvAlbumTab;

  @NonNull
  public final TextView tvFilterName;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final TextView tvPublish;

  @NonNull
  public final TextView tvRecentTab;

  /**
   * Private, so instances come only from bind or the inflate methods that end in it; parameters
   * arrive in the same order that bind looks the views up.
   */
  private PreviewFragLargeImageBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomBar,
      @NonNull View btnDelete,
      @NonNull View btnEdit,
      @NonNull View btnShare,
      @NonNull LinearLayout communityLayout,
      @NonNull LinearLayout defaultEntranceLayout,
      @NonNull LinearLayout entranceLayout,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivCover,
      @NonNull ImageView ivDelete,
      @NonNull ImageView ivFilterIcon,
      @NonNull ImageView ivImportEdit,
      @NonNull ImageView ivKapiLogIcon,
      @NonNull ImageView ivSave,
      @NonNull ImageView ivShare,
      @NonNull FrameLayout layoutAppAlum,
      @NonNull LinearLayout layoutTab,
      @NonNull FrameLayout layoutTabHighlight,
      @NonNull RecyclerView rvIconList,
      @NonNull TextView tvAlbumTab,
      @NonNull TextView tvFilterName,
      @NonNull FrameLayout topBar,
      @NonNull TextView tvPublish,
      @NonNull TextView tvRecentTab) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.btnShare = btnShare;
    this.communityLayout = communityLayout;
    this.defaultEntranceLayout = defaultEntranceLayout;
    this.entranceLayout = entranceLayout;
    this.ivBack = ivBack;
    this.ivCover = ivCover;
    this.ivDelete = ivDelete;
    this.ivFilterIcon = ivFilterIcon;
    this.ivImportEdit = ivImportEdit;
    this.ivKapiLogIcon = ivKapiLogIcon;
    this.ivSave = ivSave;
    this.ivShare = ivShare;
    this.layoutAppAlum = layoutAppAlum;
    this.layoutTab = layoutTab;
    this.layoutTabHighlight = layoutTabHighlight;
    this.rvIconList = rvIconList;
    this.tvAlbumTab = tvAlbumTab;
    this.tvFilterName = tvFilterName;
    this.topBar = topBar;
    this.tvPublish = tvPublish;
    this.tvRecentTab = tvRecentTab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the view given to bind after its FrameLayout cast, which is the same view the
    // inflate methods may have added to a parent.
    return rootView;
  }

  @NonNull
  public static PreviewFragLargeImageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container from which to build layout parameters for the
    // root, and nothing is attached; the caller must place the returned root in a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewFragLargeImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent so layout parameters for the root can be built from it, but always passes
    // false for attaching; with true the inflater would return the parent instead of the layout
    // root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.preview_frag_large_image, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly; with false, a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Fails with NullPointerException naming the first id it cannot find. A view that has the right
   * id but the wrong class fails earlier with ClassCastException, because the generic lookup
   * result is cast when it is stored in each typed local.
   */
  @NonNull
  public static PreviewFragLargeImageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break out of this labeled block skips the return and falls through to the error path; id
    // still holds the value set just before the failed lookup, which is the id the message
    // reports.
    missingId: {
      id = R.id.bottomBar;
      // Searches the views beneath rootView, not rootView itself, and yields null when no view
      // there carries this id.
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      View btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      View btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnShare;
      View btnShare = ViewBindings.findChildViewById(rootView, id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.communityLayout;
      LinearLayout communityLayout = ViewBindings.findChildViewById(rootView, id);
      if (communityLayout == null) {
        break missingId;
      }

      id = R.id.defaultEntranceLayout;
      LinearLayout defaultEntranceLayout = ViewBindings.findChildViewById(rootView, id);
      if (defaultEntranceLayout == null) {
        break missingId;
      }

      id = R.id.entranceLayout;
      LinearLayout entranceLayout = ViewBindings.findChildViewById(rootView, id);
      if (entranceLayout == null) {
        break missingId;
      }

      id = R.id.ivBack;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCover;
      ImageView ivCover = ViewBindings.findChildViewById(rootView, id);
      if (ivCover == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivFilterIcon;
      ImageView ivFilterIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFilterIcon == null) {
        break missingId;
      }

      id = R.id.ivImportEdit;
      ImageView ivImportEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivImportEdit == null) {
        break missingId;
      }

      id = R.id.ivKapiLogIcon;
      ImageView ivKapiLogIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivKapiLogIcon == null) {
        break missingId;
      }

      id = R.id.ivSave;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.ivShare;
      ImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.layoutAppAlum;
      FrameLayout layoutAppAlum = ViewBindings.findChildViewById(rootView, id);
      if (layoutAppAlum == null) {
        break missingId;
      }

      id = R.id.layoutTab;
      LinearLayout layoutTab = ViewBindings.findChildViewById(rootView, id);
      if (layoutTab == null) {
        break missingId;
      }

      id = R.id.layoutTabHighlight;
      FrameLayout layoutTabHighlight = ViewBindings.findChildViewById(rootView, id);
      if (layoutTabHighlight == null) {
        break missingId;
      }

      id = R.id.rvIconList;
      RecyclerView rvIconList = ViewBindings.findChildViewById(rootView, id);
      if (rvIconList == null) {
        break missingId;
      }

      id = R.id.tvAlbumTab;
      TextView tvAlbumTab = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumTab == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      // Checked after tvFilterName and before tvPublish, following field order rather than
      // alphabetical order; if both tvFilterName and topBar are absent, the message names
      // tvFilterName because lookups stop at the first gap.
      id = R.id.topBar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvPublish;
      TextView tvPublish = ViewBindings.findChildViewById(rootView, id);
      if (tvPublish == null) {
        break missingId;
      }

      id = R.id.tvRecentTab;
      TextView tvRecentTab = ViewBindings.findChildViewById(rootView, id);
      if (tvRecentTab == null) {
        break missingId;
      }

      // Reached only when all 24 lookups succeeded; the cast throws ClassCastException if the root
      // is not a FrameLayout.
      return new PreviewFragLargeImageBinding((FrameLayout) rootView, bottomBar, btnDelete, btnEdit, btnShare, communityLayout, defaultEntranceLayout, entranceLayout, ivBack, ivCover, ivDelete, ivFilterIcon, ivImportEdit, ivKapiLogIcon, ivSave, ivShare, layoutAppAlum, layoutTab, layoutTabHighlight, rvIconList, tvAlbumTab, tvFilterName, topBar, tvPublish, tvRecentTab);
    }
    // getResourceName turns the numeric id back into its package:type/entry form. For example, if
    // bottomBar is found but btnDelete is not, id holds the btnDelete id when the break happens,
    // and the message ends with that entry's full name.
    String missingId = rootView.getResources().getResourceName(id);
    // No partly filled binding is ever returned: either every field is set or this exception
    // propagates to the caller of bind or inflate.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
