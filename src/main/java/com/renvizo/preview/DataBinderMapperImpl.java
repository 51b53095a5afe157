/*
 * Creates data-binding objects for six preview layouts in two steps. First, a framework layout
 * resource id is translated through INTERNAL_LAYOUT_ID_LOOKUP into a local number from 1 to 6.
 * That number picks which binding class to construct, once the root view's tag equals the expected
 * "layout/<name>_0" string. getLayoutId runs the other direction, from tag string to resource id,
 * through InnerLayoutIdLookup, and convertBrIdToString reads the single entry of InnerBrLookup.
 * Layouts missing from these tables get 0 or null here, and collectDependencies returns two
 * further mappers.
 */
package com.renvizo.preview;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renvizo.preview.databinding.PreviewDialogAiPoseInviteInputBindingImpl;
import com.renvizo.preview.databinding.PreviewDialogAiPoseInviteInputV2BindingImpl;
import com.renvizo.preview.databinding.PreviewDialogExchangeFilterInputBindingImpl;
import com.renvizo.preview.databinding.PreviewViewAiPoseInviteInputBindingImpl;
import com.renvizo.preview.databinding.PreviewViewAiPoseInviteInputV2BindingImpl;
import com.renvizo.preview.databinding.PreviewViewExchangeFilterInputBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps the six preview data-binding layouts to their binding classes and hands other layouts to the mappers
 * returned by collectDependencies.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can
     * mean "not one of these layouts" in getDataBinder.
     */
    private static final int LAYOUT_PREVIEWDIALOGEXCHANGEFILTERINPUT = 1;

    private static final int LAYOUT_PREVIEWVIEWEXCHANGEFILTERINPUT = 2;

    private static final int LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUT = 3;

    private static final int LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUTV2 = 4;

    private static final int LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUT = 5;

    private static final int LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUTV2 = 6;

    /**
     * Sized for its six entries and filled once by the static block below, before any lookup can
     * run.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);

    static {
      // The six keys here must line up with the six switch cases in getDataBinder and the six tags
      // in InnerLayoutIdLookup; otherwise a layout either falls through to null or fails the tag
      // check.
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_dialog_exchange_filter_input, LAYOUT_PREVIEWDIALOGEXCHANGEFILTERINPUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_view_exchange_filter_input, LAYOUT_PREVIEWVIEWEXCHANGEFILTERINPUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_dialog_ai_pose_invite_input, LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_dialog_ai_pose_invite_input_v2, LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUTV2);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_view_ai_pose_invite_input, LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.preview_view_ai_pose_invite_input_v2, LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUTV2);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // Example: an unregistered layout id yields 0, skips the whole block and returns null, while
      // R.layout.preview_view_exchange_filter_input yields 2 and reaches the second case.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        // The tag is read before the switch, so any known layout whose root view has no tag fails
        // with a RuntimeException rather than returning null.
        final Object tag = view.getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        switch(localizedLayoutId) {
          case  LAYOUT_PREVIEWDIALOGEXCHANGEFILTERINPUT: {
            // equals is called on the literal, so a tag of another type or with other text simply
            // fails the match and reaches the IllegalArgumentException below.
            if("layout/preview_dialog_exchange_filter_input_0".equals(tag)) {
              return new PreviewDialogExchangeFilterInputBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_dialog_exchange_filter_input is invalid. Received: " + tag);
          }
          case  LAYOUT_PREVIEWVIEWEXCHANGEFILTERINPUT: {
            if("layout/preview_view_exchange_filter_input_0".equals(tag)) {
              return new PreviewViewExchangeFilterInputBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_view_exchange_filter_input is invalid. Received: " + tag);
          }
          case  LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUT: {
            if("layout/preview_dialog_ai_pose_invite_input_0".equals(tag)) {
              return new PreviewDialogAiPoseInviteInputBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_dialog_ai_pose_invite_input is invalid. Received: " + tag);
          }
          case  LAYOUT_PREVIEWDIALOGAIPOSEINVITEINPUTV2: {
            if("layout/preview_dialog_ai_pose_invite_input_v2_0".equals(tag)) {
              return new PreviewDialogAiPoseInviteInputV2BindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_dialog_ai_pose_invite_input_v2 is invalid. Received: " + tag);
          }
          case  LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUT: {
            if("layout/preview_view_ai_pose_invite_input_0".equals(tag)) {
              return new PreviewViewAiPoseInviteInputBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_view_ai_pose_invite_input is invalid. Received: " + tag);
          }
          case  LAYOUT_PREVIEWVIEWAIPOSEINVITEINPUTV2: {
            if("layout/preview_view_ai_pose_invite_input_v2_0".equals(tag)) {
              return new PreviewViewAiPoseInviteInputV2BindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for preview_view_ai_pose_invite_input_v2 is invalid. Received: " + tag);
          }
        }
      }
      // Reached only for ids the lookup maps to 0, because every known id either returns a binding
      // or throws.
      return null;
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      // Null or empty arrays are rejected before views[0] is indexed.
      if(views == null || views.length == 0) {
        return null;
      }
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if(localizedLayoutId > 0) {
        // No layout here has a multi-view binding. A known layout only checks that the first
        // view has a tag and then still returns null.
        final Object tag = views[0].getTag();
        if(tag == null) {
          throw new RuntimeException("view must have a tag");
        }
      }
      return null;
    }

    @Override
    public final int getLayoutId(String tag) {
      // A null tag gives 0, the same result as an unknown tag.
      if (tag == null) {
        return 0;
      }
      Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
      // An unknown tag gets a null Integer from the map, which is turned into 0 before unboxing;
      // for example "layout/other_0" returns 0.
      return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public final String convertBrIdToString(int localId) {
      // Returns null for any id other than 0, since InnerBrLookup holds one entry.
      String tmpVal = InnerBrLookup.sKeys.get(localId);
      return tmpVal;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
      // Capacity 2 matches the two mappers added, and they are returned in this order.
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      result.add(new com.sensetime.community.DataBinderMapperImpl());
      return result;
    }

    /**
     * Single-entry table from binding-variable id to name, where 0 is the only key.
     */
    public static final class InnerBrLookup {
      public static final SparseArray<String> sKeys = new SparseArray<String>(1);

      static {
        sKeys.put(0, "_all");
      }
    }

    public static final class InnerLayoutIdLookup {
      /**
       * Reverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by the same tag strings that getDataBinder
       * compares, so each tag here must match the literal in its switch case.
       */
      public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

      static {
        sKeys.put("layout/preview_dialog_exchange_filter_input_0", R.layout.preview_dialog_exchange_filter_input);
        sKeys.put("layout/preview_view_exchange_filter_input_0", R.layout.preview_view_exchange_filter_input);
        sKeys.put("layout/preview_dialog_ai_pose_invite_input_0", R.layout.preview_dialog_ai_pose_invite_input);
        sKeys.put("layout/preview_dialog_ai_pose_invite_input_v2_0", R.layout.preview_dialog_ai_pose_invite_input_v2);
        sKeys.put("layout/preview_view_ai_pose_invite_input_0", R.layout.preview_view_ai_pose_invite_input);
        sKeys.put("layout/preview_view_ai_pose_invite_input_v2_0", R.layout.preview_view_ai_pose_invite_input_v2);
      }
    }
}
