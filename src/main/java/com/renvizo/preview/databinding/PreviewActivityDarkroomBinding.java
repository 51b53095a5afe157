/*
 * Gives typed references to the twenty-one child views of the preview_activity_darkroom layout and
 * its ConstraintLayout root. inflate inflates the layout detached, attaches it to the parent when
 * asked, and hands the root to bind; bind looks up every view by id in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. An instance built through the public
 * constructor has had no such lookup, so its fields hold whatever views the caller passed.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.renvizo.preview.R;
import com.renvizo.preview.darkroom.widget.VClipDarkRoomAnimationLayout;

public final class PreviewActivityDarkroomBinding implements ViewBinding {
  /**
   * Outermost ConstraintLayout, returned by getRoot; bind casts it from the view it is given.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as VClipDarkRoomAnimationLayout, so the view under id animationContainer must be that
   * class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final VClipDarkRoomAnimationLayout animationContainer;

  @NonNull
  public final TextView btnRegenerate;

  @NonNull
  public final TextView btnSave;

  @NonNull
  public final ConstraintLayout constGenerate;

  @NonNull
  public final FrameLayout frameFilm;

  @NonNull
  public final FrameLayout frameResult;

  @NonNull
  public final ImageView imgFilm;

  @NonNull
  public final ImageView imgFilmBg;

  @NonNull
  public final ImageView imgFilmOverlay;

  @NonNull
  public final ImageView imgResult;

  @NonNull
  public final ImageView imgRinseIntro;

  @NonNull
  public final ImageView imgSale;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBackClose;

  @NonNull
  public final ImageView ivFeedback;

  @NonNull
  public final LinearLayout layoutFeedback;

  /**
   * Holds the TextView found under id layoutMidTittle; the lookup uses that exact spelling, so the
   * layout's id must match it.
   */
  @NonNull
  public final TextView layoutMidTittle;

  @NonNull
  public final FrameLayout layoutShowOrigin;

  /**
   * The view under id ll_result_buttons must be a ConstraintLayout or a subclass of it, since bind
   * assigns it to this type.
   */
  @NonNull
  public final ConstraintLayout llResultButtons;

  @NonNull
  public final TextView tvFeedback;

  @NonNull
  public final TextView tvRinseImmediately;

  public PreviewActivityDarkroomBinding(@NonNull ConstraintLayout rootView,
      @NonNull VClipDarkRoomAnimationLayout animationContainer,
      @NonNull TextView btnRegenerate,
      @NonNull TextView btnSave,
      @NonNull ConstraintLayout constGenerate,
      @NonNull FrameLayout frameFilm,
      @NonNull FrameLayout frameResult,
      @NonNull ImageView imgFilm,
      @NonNull ImageView imgFilmBg,
      @NonNull ImageView imgFilmOverlay,
      @NonNull ImageView imgResult,
      @NonNull ImageView imgRinseIntro,
      @NonNull ImageView imgSale,
      @NonNull ImageView ivBack,
      @NonNull ImageView ivBackClose,
      @NonNull ImageView ivFeedback,
      @NonNull LinearLayout layoutFeedback,
      @NonNull TextView layoutMidTittle,
      @NonNull FrameLayout layoutShowOrigin,
      @NonNull ConstraintLayout llResultButtons,
      @NonNull TextView tvFeedback,
      @NonNull TextView tvRinseImmediately) {
    this.rootView = rootView;
    this.animationContainer = animationContainer;
    this.btnRegenerate = btnRegenerate;
    this.btnSave = btnSave;
    this.constGenerate = constGenerate;
    this.frameFilm = frameFilm;
    this.frameResult = frameResult;
    this.imgFilm = imgFilm;
    this.imgFilmBg = imgFilmBg;
    this.imgFilmOverlay = imgFilmOverlay;
    this.imgResult = imgResult;
    this.imgRinseIntro = imgRinseIntro;
    this.imgSale = imgSale;
    this.ivBack = ivBack;
    this.ivBackClose = ivBackClose;
    this.ivFeedback = ivFeedback;
    this.layoutFeedback = layoutFeedback;
    this.layoutMidTittle = layoutMidTittle;
    this.layoutShowOrigin = layoutShowOrigin;
    this.llResultButtons = llResultButtons;
    this.tvFeedback = tvFeedback;
    this.tvRinseImmediately = tvRinseImmediately;
  }

  /**
   * Returns the root set at construction, which for bind's result is the very view bind was given.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewActivityDarkroomBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewActivityDarkroomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so root is the layout's own root, not the parent that an attached
    // inflate returns; bind needs that root.
    View root = inflater.inflate(R.layout.preview_activity_darkroom, parent, false);
    // A true attachToParent with a null parent makes addView throw a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewActivityDarkroomBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A lookup that finds nothing breaks out here with id left at the id it searched, so the
    // message after the block names the first missing view; the views after it are not looked up.
    missingId: {
      id = R.id.animationContainer;
      // findChildViewById searches rootView's descendants, not rootView itself; the result is cast
      // to the local's declared type, so a view of another class throws ClassCastException.
      VClipDarkRoomAnimationLayout animationContainer = ViewBindings.findChildViewById(rootView, id);
      if (animationContainer == null) {
        break missingId;
      }

      // Local names turn snake_case ids into camel case: btn_regenerate becomes btnRegenerate, and
      // iv_back_close below becomes ivBackClose.
      id = R.id.btn_regenerate;
      TextView btnRegenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnRegenerate == null) {
        break missingId;
      }

      id = R.id.btn_save;
      TextView btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.const_generate;
      ConstraintLayout constGenerate = ViewBindings.findChildViewById(rootView, id);
      if (constGenerate == null) {
        break missingId;
      }

      id = R.id.frame_film;
      FrameLayout frameFilm = ViewBindings.findChildViewById(rootView, id);
      if (frameFilm == null) {
        break missingId;
      }

      id = R.id.frame_result;
      FrameLayout frameResult = ViewBindings.findChildViewById(rootView, id);
      if (frameResult == null) {
        break missingId;
      }

      id = R.id.img_film;
      ImageView imgFilm = ViewBindings.findChildViewById(rootView, id);
      if (imgFilm == null) {
        break missingId;
      }

      id = R.id.img_film_bg;
      ImageView imgFilmBg = ViewBindings.findChildViewById(rootView, id);
      if (imgFilmBg == null) {
        break missingId;
      }

      id = R.id.img_film_overlay;
      ImageView imgFilmOverlay = ViewBindings.findChildViewById(rootView, id);
      if (imgFilmOverlay == null) {
        break missingId;
      }

      id = R.id.img_result;
      ImageView imgResult = ViewBindings.findChildViewById(rootView, id);
      if (imgResult == null) {
        break missingId;
      }

      id = R.id.img_rinse_intro;
      ImageView imgRinseIntro = ViewBindings.findChildViewById(rootView, id);
      if (imgRinseIntro == null) {
        break missingId;
      }

      id = R.id.img_sale;
      ImageView imgSale = ViewBindings.findChildViewById(rootView, id);
      if (imgSale == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_back_close;
      ImageView ivBackClose = ViewBindings.findChildViewById(rootView, id);
      if (ivBackClose == null) {
        break missingId;
      }

      id = R.id.iv_feedback;
      ImageView ivFeedback = ViewBindings.findChildViewById(rootView, id);
      if (ivFeedback == null) {
        break missingId;
      }

      id = R.id.layout_feedback;
      LinearLayout layoutFeedback = ViewBindings.findChildViewById(rootView, id);
      if (layoutFeedback == null) {
        break missingId;
      }

      id = R.id.layoutMidTittle;
      TextView layoutMidTittle = ViewBindings.findChildViewById(rootView, id);
      if (layoutMidTittle == null) {
        break missingId;
      }

      id = R.id.layoutShowOrigin;
      FrameLayout layoutShowOrigin = ViewBindings.findChildViewById(rootView, id);
      if (layoutShowOrigin == null) {
        break missingId;
      }

      id = R.id.ll_result_buttons;
      ConstraintLayout llResultButtons = ViewBindings.findChildViewById(rootView, id);
      if (llResultButtons == null) {
        break missingId;
      }

      id = R.id.tv_feedback;
      TextView tvFeedback = ViewBindings.findChildViewById(rootView, id);
      if (tvFeedback == null) {
        break missingId;
      }

      // Last lookup; once it passes, every one of the twenty-one locals is non-null.
      id = R.id.tv_rinse_immediately;
      TextView tvRinseImmediately = ViewBindings.findChildViewById(rootView, id);
      if (tvRinseImmediately == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root class throws
      // ClassCastException here, after all lookups have succeeded.
      return new PreviewActivityDarkroomBinding((ConstraintLayout) rootView, animationContainer, btnRegenerate, btnSave, constGenerate, frameFilm, frameResult, imgFilm, imgFilmBg, imgFilmOverlay, imgResult, imgRinseIntro, imgSale, ivBack, ivBackClose, ivFeedback, layoutFeedback, layoutMidTittle, layoutShowOrigin, llResultButtons, tvFeedback, tvRinseImmediately);
    }
    // getResourceName gives the id's package:type/name string for the message; it throws
    // Resources.NotFoundException if rootView's resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
