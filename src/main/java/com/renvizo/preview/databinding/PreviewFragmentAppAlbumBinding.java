/*
 * Gives typed access to the 25 child views of the preview_fragment_app_album layout, rooted in a
 * FrameLayout. Control always runs inflate, then bind, then the private constructor, with bind
 * doing every lookup and the constructor only storing results. bind may also be used alone on a
 * tree inflated by other means. Any id that cannot be found aborts construction with an exception
 * that names it, so a returned binding always has all its fields set.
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
import com.renvizo.preview.widget.ScrollIndicatorView;

public final class PreviewFragmentAppAlbumBinding implements ViewBinding {
  /**
   * Kept as FrameLayout to match the cast in bind, so getRoot can return it with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is final and filled once from bind's checked lookups; the non-null
   * annotations rely on those checks and are not enforced again here.
   */
  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivClosePermission;

  @NonNull
  public final ImageView ivDelete;

  @NonNull
  public final ImageView ivDeleteLeft;

  @NonNull
  public final ImageView ivLife;

  @NonNull
  public final ImageView ivMore;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivShare;

  @NonNull
  public final FrameLayout layoutContent;

  @NonNull
  public final FrameLayout layoutDelete;

  @NonNull
  public final FrameLayout layoutMenu;

  @NonNull
  public final LinearLayout layoutNoMediaPermission;

  @NonNull
  public final View menuMask;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ScrollIndicatorView scrollIndicator;

  @NonNull
  public final TextView tvAlbum;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvGoOpen;

  @NonNull
  public final TextView tvLife;

  @NonNull
  public final TextView tvManager;

  @NonNull
  public final TextView tvPublish;

  @NonNull
  public final TextView tvSelectAll;

  @NonNull
  public final TextView tvSelectNum;

  @NonNull
  public final View viewlineLeft;

  /**
   * Only bind calls this, passing the root and then the 25 views in the order it found them; the
   * constructor itself does no checking.
   */
  private PreviewFragmentAppAlbumBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivCancel,
      @NonNull ImageView ivClosePermission,
      @NonNull ImageView ivDelete,
      @NonNull ImageView ivDeleteLeft,
      @NonNull ImageView ivLife,
      @NonNull ImageView ivMore,
      @NonNull ImageView ivSave,
      @NonNull ImageView ivShare,
      @NonNull FrameLayout layoutContent,
      @NonNull FrameLayout layoutDelete,
      @NonNull FrameLayout layoutMenu,
      @NonNull LinearLayout layoutNoMediaPermission,
      @NonNull View menuMask,
      @NonNull RecyclerView recyclerView,
      @NonNull ScrollIndicatorView scrollIndicator,
      @NonNull TextView tvAlbum,
      @NonNull TextView tvDesc,
      @NonNull TextView tvGoOpen,
      @NonNull TextView tvLife,
      @NonNull TextView tvManager,
      @NonNull TextView tvPublish,
      @NonNull TextView tvSelectAll,
      @NonNull TextView tvSelectNum,
      @NonNull View viewlineLeft) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.ivCancel = ivCancel;
    this.ivClosePermission = ivClosePermission;
    this.ivDelete = ivDelete;
    this.ivDeleteLeft = ivDeleteLeft;
    this.ivLife = ivLife;
    this.ivMore = ivMore;
    this.ivSave = ivSave;
    this.ivShare = ivShare;
    this.layoutContent = layoutContent;
    this.layoutDelete = layoutDelete;
    this.layoutMenu = layoutMenu;
    this.layoutNoMediaPermission = layoutNoMediaPermission;
    this.menuMask = menuMask;
    this.recyclerView = recyclerView;
    this.scrollIndicator = scrollIndicator;
    this.tvAlbum = tvAlbum;
    this.tvDesc = tvDesc;
    this.tvGoOpen = tvGoOpen;
    this.tvLife = tvLife;
    this.tvManager = tvManager;
    this.tvPublish = tvPublish;
    this.tvSelectAll = tvSelectAll;
    this.tvSelectNum = tvSelectNum;
    this.viewlineLeft = viewlineLeft;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Same object passed to bind, so it is also the view attached to the parent when inflate was
    // asked to attach.
    return rootView;
  }

  @NonNull
  public static PreviewFragmentAppAlbumBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a container, so the root receives no layout parameters from a parent and is
    // left detached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewFragmentAppAlbumBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only informs the root's layout parameters here; attaching is never delegated to the
    // inflater, so the returned view is the layout root that bind expects to search.
    View root = inflater.inflate(R.layout.preview_fragment_app_album, parent, false);
    // Attaching by hand needs a non-null parent; calling with attachToParent true and a null
    // parent fails at addView before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException for the first id not found, or ClassCastException when a found
   * view does not match its field's class, for instance a view with the scrollIndicator id that is
   * not a ScrollIndicatorView.
   */
  @NonNull
  public static PreviewFragmentAppAlbumBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Every failed lookup jumps out of this block to the lines after it, where the last value
    // stored in id identifies the absent view.
    missingId: {
      id = R.id.ivBack;
      // ivBack is looked up first, so if it is absent no other lookup runs and the message names
      // ivBack even if later ids are absent too.
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCancel;
      ImageView ivCancel = ViewBindings.findChildViewById(rootView, id);
      if (ivCancel == null) {
        break missingId;
      }

      id = R.id.ivClosePermission;
      ImageView ivClosePermission = ViewBindings.findChildViewById(rootView, id);
      if (ivClosePermission == null) {
        break missingId;
      }

      id = R.id.ivDelete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.ivDeleteLeft;
      ImageView ivDeleteLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivDeleteLeft == null) {
        break missingId;
      }

      id = R.id.ivLife;
      ImageView ivLife = ViewBindings.findChildViewById(rootView, id);
      if (ivLife == null) {
        break missingId;
      }

      id = R.id.ivMore;
      ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
      if (ivMore == null) {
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

      id = R.id.layoutContent;
      FrameLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layoutDelete;
      FrameLayout layoutDelete = ViewBindings.findChildViewById(rootView, id);
      if (layoutDelete == null) {
        break missingId;
      }

      id = R.id.layoutMenu;
      FrameLayout layoutMenu = ViewBindings.findChildViewById(rootView, id);
      if (layoutMenu == null) {
        break missingId;
      }

      id = R.id.layoutNoMediaPermission;
      LinearLayout layoutNoMediaPermission = ViewBindings.findChildViewById(rootView, id);
      if (layoutNoMediaPermission == null) {
        break missingId;
      }

      id = R.id.menuMask;
      // Typed only as View, so any view class carrying this id is accepted; the same holds for
      // viewlineLeft.
      View menuMask = ViewBindings.findChildViewById(rootView, id);
      if (menuMask == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.scrollIndicator;
      // The lookup result is cast to ScrollIndicatorView when assigned, so the view found must be
      // of that class or a subclass.
      ScrollIndicatorView scrollIndicator = ViewBindings.findChildViewById(rootView, id);
      if (scrollIndicator == null) {
        break missingId;
      }

      id = R.id.tvAlbum;
      TextView tvAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbum == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvGoOpen;
      TextView tvGoOpen = ViewBindings.findChildViewById(rootView, id);
      if (tvGoOpen == null) {
        break missingId;
      }

      id = R.id.tvLife;
      TextView tvLife = ViewBindings.findChildViewById(rootView, id);
      if (tvLife == null) {
        break missingId;
      }

      id = R.id.tvManager;
      TextView tvManager = ViewBindings.findChildViewById(rootView, id);
      if (tvManager == null) {
        break missingId;
      }

      id = R.id.tvPublish;
      TextView tvPublish = ViewBindings.findChildViewById(rootView, id);
      if (tvPublish == null) {
        break missingId;
      }

      id = R.id.tvSelectAll;
      TextView tvSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectAll == null) {
        break missingId;
      }

      id = R.id.tvSelectNum;
      TextView tvSelectNum = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectNum == null) {
        break missingId;
      }

      id = R.id.viewlineLeft;
      View viewlineLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewlineLeft == null) {
        break missingId;
      }

      // Runs only after all 25 lookups return non-null; casting the root throws ClassCastException
      // unless it is a FrameLayout.
      return new PreviewFragmentAppAlbumBinding((FrameLayout) rootView, ivBack, ivCancel, ivClosePermission, ivDelete, ivDeleteLeft, ivLife, ivMore, ivSave, ivShare, layoutContent, layoutDelete, layoutMenu, layoutNoMediaPermission, menuMask, recyclerView, scrollIndicator, tvAlbum, tvDesc, tvGoOpen, tvLife, tvManager, tvPublish, tvSelectAll, tvSelectNum, viewlineLeft);
    }
    // Converts the failing numeric id to its package:type/entry name; if ivBack through ivCancel
    // are found but ivClosePermission is not, id holds the ivClosePermission id and that name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Construction is all or nothing: this throw is the only exit besides the return above, so no
    // binding with absent views escapes.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
