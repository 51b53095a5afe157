/*
 * Connects the androidx data binding runtime to this module's layouts by turning a layout id plus
 * an inflated root view into the matching binding object. getDataBinder maps the resource id to a
 * small local index through layoutIndexes, checks that the root view's tag is the expected
 * "layout/<name>_0" string, and constructs that layout's BindingImpl. getLayoutId goes the other
 * way, from a tag string to a resource id, through InnerLayoutIdLookup, and convertBrIdToString
 * reads InnerBrLookup. collectDependencies adds the base adapters mapper so its bindings resolve
 * as well. The index table, the switch cases and the tag table describe the same seventeen layouts
 * and have to be changed together.
 */
package com.sensetime.community;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.sensetime.community.databinding.CommunityActivityHomeBindingImpl;
import com.sensetime.community.databinding.CommunityDialogCommentInputBindingImpl;
import com.sensetime.community.databinding.CommunityFragmentCommentListBindingImpl;
import com.sensetime.community.databinding.CommunityFragmentFollowMainBindingImpl;
import com.sensetime.community.databinding.CommunityFragmentMainBindingImpl;
import com.sensetime.community.databinding.CommunityFragmentMineBindingImpl;
import com.sensetime.community.databinding.CommunityHeaderCommentListBindingImpl;
import com.sensetime.community.databinding.CommunityHeaderFilterDetailListBindingImpl;
import com.sensetime.community.databinding.CommunityHeaderRecommendUserBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentChildBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentChildMoreBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentChildMoreHolderBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentHeaderLoadStateBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentLoadStateBindingImpl;
import com.sensetime.community.databinding.CommunityItemCommentParentBindingImpl;
import com.sensetime.community.databinding.CommunityViewCommentInputBindingImpl;
import com.sensetime.community.databinding.CommunityViewProductDetailMainBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Maps each R.layout id to an index from 1 to 17 that drives the switch in getDataBinder.
   * SparseIntArray.get returns 0 for a missing key, so the indexes start at 1 and 0 means the
   * layout is not one of this module's.
   */
  public static final SparseIntArray layoutIndexes = new SparseIntArray(17);

  static {
    // The order of these puts fixes each layout's index. A new layout needs an entry here, a
    // matching case in getDataBinder and a tag entry in InnerLayoutIdLookup.
    layoutIndexes.put(R.layout.community_activity_home, 1);
    layoutIndexes.put(R.layout.community_dialog_comment_input, 2);
    layoutIndexes.put(R.layout.community_fragment_comment_list, 3);
    layoutIndexes.put(R.layout.community_fragment_follow_main, 4);
    layoutIndexes.put(R.layout.community_fragment_main, 5);
    layoutIndexes.put(R.layout.community_fragment_mine, 6);
    layoutIndexes.put(R.layout.community_header_comment_list, 7);
    layoutIndexes.put(R.layout.community_header_filter_detail_list, 8);
    layoutIndexes.put(R.layout.community_header_recommend_user, 9);
    layoutIndexes.put(R.layout.community_item_comment_child, 10);
    layoutIndexes.put(R.layout.community_item_comment_child_more, 11);
    layoutIndexes.put(R.layout.community_item_comment_child_more_holder, 12);
    layoutIndexes.put(R.layout.community_item_comment_header_load_state, 13);
    layoutIndexes.put(R.layout.community_item_comment_load_state, 14);
    layoutIndexes.put(R.layout.community_item_comment_parent, 15);
    layoutIndexes.put(R.layout.community_view_comment_input, 16);
    layoutIndexes.put(R.layout.community_view_product_detail_main, 17);
  }

  /**
   * Resolves a binding in two steps, index then tag. For example, R.layout.community_fragment_main
   * gives index 5, the tag must equal "layout/community_fragment_main_0", and the result is a new
   * CommunityFragmentMainBindingImpl built from the view and component.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    int localizedLayoutId = layoutIndexes.get(layoutId);
    // An index of 0 skips all tag checks and reaches the null return, so the caller gets no
    // binding from this mapper rather than an exception.
    if(localizedLayoutId > 0) {
      // The layout is known to be this module's by now, so a missing tag is treated as an error
      // and throws, instead of being passed over with a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  1: {
          // equals is called on the string constant, so a tag that is not a String, or that names
          // another layout, fails the match without a ClassCastException and falls through to the
          // IllegalArgumentException, whose message includes the received tag.
          if ("layout/community_activity_home_0".equals(tag)) {
            return new CommunityActivityHomeBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_activity_home is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/community_dialog_comment_input_0".equals(tag)) {
            return new CommunityDialogCommentInputBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_dialog_comment_input is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/community_fragment_comment_list_0".equals(tag)) {
            return new CommunityFragmentCommentListBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_fragment_comment_list is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/community_fragment_follow_main_0".equals(tag)) {
            return new CommunityFragmentFollowMainBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_fragment_follow_main is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/community_fragment_main_0".equals(tag)) {
            return new CommunityFragmentMainBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_fragment_main is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/community_fragment_mine_0".equals(tag)) {
            return new CommunityFragmentMineBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_fragment_mine is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/community_header_comment_list_0".equals(tag)) {
            return new CommunityHeaderCommentListBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_header_comment_list is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/community_header_filter_detail_list_0".equals(tag)) {
            return new CommunityHeaderFilterDetailListBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_header_filter_detail_list is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/community_header_recommend_user_0".equals(tag)) {
            return new CommunityHeaderRecommendUserBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_header_recommend_user is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/community_item_comment_child_0".equals(tag)) {
            return new CommunityItemCommentChildBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/community_item_comment_child_more_0".equals(tag)) {
            return new CommunityItemCommentChildMoreBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child_more is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/community_item_comment_child_more_holder_0".equals(tag)) {
            return new CommunityItemCommentChildMoreHolderBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child_more_holder is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/community_item_comment_header_load_state_0".equals(tag)) {
            return new CommunityItemCommentHeaderLoadStateBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_header_load_state is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/community_item_comment_load_state_0".equals(tag)) {
            return new CommunityItemCommentLoadStateBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_load_state is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/community_item_comment_parent_0".equals(tag)) {
            return new CommunityItemCommentParentBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_item_comment_parent is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/community_view_comment_input_0".equals(tag)) {
            return new CommunityViewCommentInputBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_view_comment_input is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/community_view_product_detail_main_0".equals(tag)) {
            return new CommunityViewProductDetailMainBindingImpl(view, component);
          }
          throw new IllegalArgumentException("The tag for community_view_product_detail_main is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is absent from layoutIndexes, because every index 1 to 17 either
    // returns a binding or throws.
    return null;
  }

  /**
   * Handles a layout whose root is made of several views. A null or empty array returns null
   * before any lookup, and the tag is read only from the first view. For a known layout a null tag
   * throws. With no cases here, each of this module's layouts then falls through to null.
   */
  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Looks the tag up in InnerLayoutIdLookup and returns 0 for a null or unknown tag, the same
   * value layoutIndexes uses for a missing entry. For example,
   * "layout/community_item_comment_parent_0" returns R.layout.community_item_comment_parent.
   */
  @Override
  public final int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing. Returning tmpVal directly would throw a
    // NullPointerException for any tag absent from the map.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for an id without an entry, so any id other than 0 gives null.
   */
  @Override
  public final String convertBrIdToString(int localId) {
    return InnerBrLookup.sKeys.get(localId);
  }

  /**
   * The list is sized for its single entry, the base adapters mapper, whose own mappings are then
   * available alongside these.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds names for bindable property ids, keyed by id. The only entry, id 0, is the "_all" name.
   */
  public static final class InnerBrLookup {
    /**
     * Capacity 1 matches the single entry added in the static block below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Reverse table from tag string to layout id, used by getLayoutId. Each key must be exactly the
   * string getDataBinder compares against for that layout, or a tag would resolve here but be
   * rejected there. Being a nested class, it is initialised on its first use, not when the outer
   * class loads.
   */
  public static final class InnerLayoutIdLookup {
    /**
     * Capacity 17 matches the seventeen tags, one per layout in layoutIndexes.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(17);

    static {
      sKeys.put("layout/community_activity_home_0", R.layout.community_activity_home);
      sKeys.put("layout/community_dialog_comment_input_0", R.layout.community_dialog_comment_input);
      sKeys.put("layout/community_fragment_comment_list_0", R.layout.community_fragment_comment_list);
      sKeys.put("layout/community_fragment_follow_main_0", R.layout.community_fragment_follow_main);
      sKeys.put("layout/community_fragment_main_0", R.layout.community_fragment_main);
      sKeys.put("layout/community_fragment_mine_0", R.layout.community_fragment_mine);
      sKeys.put("layout/community_header_comment_list_0", R.layout.community_header_comment_list);
      sKeys.put("layout/community_header_filter_detail_list_0", R.layout.community_header_filter_detail_list);
      sKeys.put("layout/community_header_recommend_user_0", R.layout.community_header_recommend_user);
      sKeys.put("layout/community_item_comment_child_0", R.layout.community_item_comment_child);
      sKeys.put("layout/community_item_comment_child_more_0", R.layout.community_item_comment_child_more);
      sKeys.put("layout/community_item_comment_child_more_holder_0", R.layout.community_item_comment_child_more_holder);
      sKeys.put("layout/community_item_comment_header_load_state_0", R.layout.community_item_comment_header_load_state);
      sKeys.put("layout/community_item_comment_load_state_0", R.layout.community_item_comment_load_state);
      sKeys.put("layout/community_item_comment_parent_0", R.layout.community_item_comment_parent);
      sKeys.put("layout/community_view_comment_input_0", R.layout.community_view_comment_input);
      sKeys.put("layout/community_view_product_detail_main_0", R.layout.community_view_product_detail_main);
    }
  }
}
