/*
 * Binds the 19 child views of the preview_fragment_bottom_insp layout, whose root is a
 * ConstraintLayout, to typed fields. The inflate overloads create the tree and pass it to bind.
 * bind resolves each id in declaration order and either builds the binding or throws for the first
 * id it cannot find. Unlike the other bindings here, the constructor is public, so an instance can
 * also be assembled from views a caller already holds.
 */
package com.renvizo.preview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.exoplayer2.ui.PlayerView;
import com.renvizo.preview.R;
import com.renvizo.preview.widget.AntiAliasImageView;

public final class PreviewFragmentBottomInspBinding implements ViewBinding {
  /**
   * Stored as ConstraintLayout, the class bind casts the root to, and returned by getRoot with
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Set once in the constructor; values coming through bind have been checked for null, while
   * values passed straight to the public constructor are guarded only by the annotations.
   */
  @NonNull
  public final AntiAliasImageView ivCover1;

  @NonNull
  public final AntiAliasImageView ivCover2;

  @NonNull
  public final ImageView ivMemberVip;

  @NonNull
  public final ImageView ivMute;

  @NonNull
  public final ImageView ivRightIcon;

  @NonNull
  public final ImageView ivTryIcon;

  @NonNull
  public final FrameLayout layoutBottomLeft;

  @NonNull
  public final FrameLayout layoutBottomRight;

  @NonNull
  public final FrameLayout mediaLayout;

  @NonNull
  public final View playerMask;

  @NonNull
  public final PlayerView playerView1;

  @NonNull
  public final RecyclerView rvThemeList;

  @NonNull
  public final TextView tvFilterDesc;

  @NonNull
  public final TextView tvFilterName;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTry;

  @NonNull
  public final FrameLayout videoContainer;

  @NonNull
  public final View viewArc;

  @NonNull
  public final View viewSpace;

  /**
   * Public, so callers may build a binding without any lookup; no null or type checks run here,
   * and each field simply stores what is passed.
   */
  public PreviewFragmentBottomInspBinding(@NonNull ConstraintLayout rootView,
      @NonNull AntiAliasImageView ivCover1,
      @NonNull AntiAliasImageView ivCover2,
      @NonNull ImageView ivMemberVip,
      @NonNull ImageView ivMute,
      @NonNull ImageView ivRightIcon,
      @NonNull ImageView ivTryIcon,
      @NonNull FrameLayout layoutBottomLeft,
      @NonNull FrameLayout layoutBottomRight,
      @NonNull FrameLayout mediaLayout,
      @NonNull View playerMask,
      @NonNull PlayerView playerView1,
      @NonNull RecyclerView rvThemeList,
      @NonNull TextView tvFilterDesc,
      @NonNull TextView tvFilterName,
      @NonNull TextView tvRight,
      @NonNull TextView tvTry,
      @NonNull FrameLayout videoContainer,
      @NonNull View viewArc,
      @NonNull View viewSpace) {
    this.rootView = rootView;
    this.ivCover1 = ivCover1;
    this.ivCover2 = ivCover2;
    this.ivMemberVip = ivMemberVip;
    this.ivMute = ivMute;
    this.ivRightIcon = ivRightIcon;
    this.ivTryIcon = ivTryIcon;
    this.layoutBottomLeft = layoutBottomLeft;
    this.layoutBottomRight = layoutBottomRight;
    this.mediaLayout = mediaLayout;
    this.playerMask = playerMask;
    this.playerView1 = playerView1;
    this.rvThemeList = rvThemeList;
    this.tvFilterDesc = tvFilterDesc;
    this.tvFilterName = tvFilterName;
    this.tvRight = tvRight;
    this.tvTry = tvTry;
    this.videoContainer = videoContainer;
    this.viewArc = viewArc;
    this.viewSpace = viewSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root given to the constructor, which is the bound tree's top view when the
    // instance came from bind.
    return rootView;
  }

  @NonNull
  public static PreviewFragmentBottomInspBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attaching, the root is built without container layout parameters
    // and must be added to a hierarchy by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewFragmentBottomInspBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets the parent for layout parameters but never attaches, so it returns the
    // layout's own root, which bind needs to search beneath.
    View root = inflater.inflate(R.layout.preview_fragment_bottom_insp, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Aborts with NullPointerException at the first absent id, or with ClassCastException when a
   * found view is not of its field's class, such as a view with the playerView1 id that is not a
   * PlayerView.
   */
  @NonNull
  public static PreviewFragmentBottomInspBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this block skips the return; id then still holds the last id tried, which
    // the code after the block reports.
    missingId: {
      id = R.id.ivCover1;
      // Searches below rootView for the id; the result is cast to AntiAliasImageView on
      // assignment, so a view of another class with this id fails here.
      AntiAliasImageView ivCover1 = ViewBindings.findChildViewById(rootView, id);
      if (ivCover1 == null) {
        break missingId;
      }

      id = R.id.ivCover2;
      AntiAliasImageView ivCover2 = ViewBindings.findChildViewById(rootView, id);
      if (ivCover2 == null) {
        break missingId;
      }

      id = R.id.ivMemberVip;
      ImageView ivMemberVip = ViewBindings.findChildViewById(rootView, id);
      if (ivMemberVip == null) {
        break missingId;
      }

      id = R.id.ivMute;
      ImageView ivMute = ViewBindings.findChildViewById(rootView, id);
      if (ivMute == null) {
        break missingId;
      }

      id = R.id.ivRightIcon;
      ImageView ivRightIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivRightIcon == null) {
        break missingId;
      }

      id = R.id.ivTryIcon;
      ImageView ivTryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivTryIcon == null) {
        break missingId;
      }

      id = R.id.layoutBottomLeft;
      FrameLayout layoutBottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomLeft == null) {
        break missingId;
      }

      id = R.id.layoutBottomRight;
      FrameLayout layoutBottomRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottomRight == null) {
        break missingId;
      }

      id = R.id.mediaLayout;
      FrameLayout mediaLayout = ViewBindings.findChildViewById(rootView, id);
      if (mediaLayout == null) {
        break missingId;
      }

      id = R.id.playerMask;
      View playerMask = ViewBindings.findChildViewById(rootView, id);
      if (playerMask == null) {
        break missingId;
      }

      id = R.id.playerView1;
      // PlayerView comes from the ExoPlayer UI library, so the view with this id must be that
      // class or a subclass of it.
      PlayerView playerView1 = ViewBindings.findChildViewById(rootView, id);
      if (playerView1 == null) {
        break missingId;
      }

      id = R.id.rvThemeList;
      RecyclerView rvThemeList = ViewBindings.findChildViewById(rootView, id);
      if (rvThemeList == null) {
        break missingId;
      }

      id = R.id.tvFilterDesc;
      TextView tvFilterDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterDesc == null) {
        break missingId;
      }

      id = R.id.tvFilterName;
      TextView tvFilterName = ViewBindings.findChildViewById(rootView, id);
      if (tvFilterName == null) {
        break missingId;
      }

      id = R.id.tvRight;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tvTry;
      TextView tvTry = ViewBindings.findChildViewById(rootView, id);
      if (tvTry == null) {
        break missingId;
      }

      id = R.id.videoContainer;
      FrameLayout videoContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoContainer == null) {
        break missingId;
      }

      id = R.id.viewArc;
      View viewArc = ViewBindings.findChildViewById(rootView, id);
      if (viewArc == null) {
        break missingId;
      }

      id = R.id.viewSpace;
      View viewSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace == null) {
        break missingId;
      }

      // Reached only after all 19 lookups return non-null; the root cast requires rootView to be a
      // ConstraintLayout.
      return new PreviewFragmentBottomInspBinding((ConstraintLayout) rootView, ivCover1, ivCover2, ivMemberVip, ivMute, ivRightIcon, ivTryIcon, layoutBottomLeft, layoutBottomRight, mediaLayout, playerMask, playerView1, rvThemeList, tvFilterDesc, tvFilterName, tvRight, tvTry, videoContainer, viewArc, viewSpace);
    }
    // Turns the failing numeric id into its package:type/entry name; if ivCover1 is found but
    // ivCover2 is not, id holds the ivCover2 id and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
