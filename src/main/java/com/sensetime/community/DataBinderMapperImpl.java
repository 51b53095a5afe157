package com.sensetime.community;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.renvizo.common.widget.CommonLoadingView;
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
import com.sensetime.community.ui.comment.CommentChildMoreView;
import com.sensetime.community.ui.comment.CommentInputView;
import com.sensetime.community.widget.FadeTextView;
import com.sensetime.community.widget.PublishActionBar;
import com.sensetime.community.widget.WorkDetailActivityLabelBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keys are layout resource ids and values are this mapper's own case numbers, starting at 1.
   * SparseIntArray.get returns 0 for a missing key, so 0 means "not a layout of this module" and
   * must never be used as a case number.
   */
  public static final SparseIntArray layoutIndexes = new SparseIntArray(17);

  static {
    // These numbers must match the switch cases in getDataBinder. Adding a layout means adding an
    // entry here, a case below and a tag in InnerLayoutIdLookup.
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

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id outside this module this yields 0, so the method falls through to return
    // null. That lets the mappers from collectDependencies try the id instead.
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root view's tag holds the layout name plus a configuration suffix, such as
      // "layout/community_activity_home_0". It picks which layout variant was inflated.
      final Object tag = view.getTag();
      // A null tag for a known layout means the view did not come from a data binding layout. That
      // is treated as a hard error, not as "not mine".
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" variant of its layout. Any other tag value, for example
      // from a second configuration of the same layout, ends in IllegalArgumentException.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/community_activity_home_0".equals(tag)) {
            // The count passed to mapBindings is the size of the returned array and must cover the
            // highest index read below. Here that is 9 for indexes 0 through 8. Index 0 is always
            // the root view.
            Object[] bindings = ViewTags.mapBindings(component, view, 9, null,
                CommunityActivityHomeBindingImpl.viewsWithIds);
            ImageView image5 = (ImageView) bindings[5];
            ImageView image3 = (ImageView) bindings[3];
            ImageView image4 = (ImageView) bindings[4];
            View view6 = (View) bindings[6];
            ConstraintLayout layout2 = (ConstraintLayout) bindings[2];
            CommonLoadingView loadingView = (CommonLoadingView) bindings[8];
            PublishActionBar actionBar = (PublishActionBar) bindings[7];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            ViewPager2 viewPager = (ViewPager2) bindings[1];
            // Constructor arguments are positional. The order must match the binding class
            // constructor, not the order of the array indexes above.
            CommunityActivityHomeBindingImpl binding = new CommunityActivityHomeBindingImpl(component, view,
                image5, image3, image4, view6, loadingView, actionBar, rootLayout, viewPager);
            // -1L sets every bit of dirtyFlags. The first executeBindings then treats every bound
            // expression as changed and writes all of them once.
            binding.dirtyFlags = -1L;
            // Clearing the tag after the match stops the layout-name string from staying on the
            // view. It would otherwise be read again as a tag on a later lookup.
            binding.boundView.setTag(null);
            // This stores the binding on the root view, so later lookups from that view can find
            // the binding.
            binding.setRootTag(view);
            // Schedules the first pass of bindings. Without it the views keep their inflated
            // defaults until some variable changes.
            binding.invalidateAll();
            return binding;
          }
          // Reached when the layout id is known but the tag names a different layout or variant.
          // The message includes the received tag to show which one.
          throw new IllegalArgumentException("The tag for community_activity_home is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/community_dialog_comment_input_0".equals(tag)) {
            // Three slots: the root at 0 and two child views at 1 and 2.
            Object[] bindings = ViewTags.mapBindings(component, view, 3, null,
                CommunityDialogCommentInputBindingImpl.viewsWithIds);
            CommentInputView inputView = (CommentInputView) bindings[1];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            View view2 = (View) bindings[2];
            CommunityDialogCommentInputBindingImpl binding = new CommunityDialogCommentInputBindingImpl(component,
                view, inputView, rootLayout, view2);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_dialog_comment_input is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/community_fragment_comment_list_0".equals(tag)) {
            // The size 3 covers indexes 0 through 2. Index 1 is read, but it is not passed to the
            // constructor.
            Object[] bindings = ViewTags.mapBindings(component, view, 3, null,
                CommunityFragmentCommentListBindingImpl.viewsWithIds);
            ConstraintLayout layout1 = (ConstraintLayout) bindings[1];
            RecyclerView recyclerView = (RecyclerView) bindings[2];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            CommunityFragmentCommentListBindingImpl binding = new CommunityFragmentCommentListBindingImpl(component,
                view, recyclerView, rootLayout);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_fragment_comment_list is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/community_fragment_follow_main_0".equals(tag)) {
            // These bindings take the raw view and component and do their own view mapping inside
            // the constructor. No dirty-flag setup is done here.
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
            // Thirteen slots, indexes 0 through 12. All of them are passed on to the binding in
            // constructor order.
            Object[] bindings = ViewTags.mapBindings(component, view, 13, null,
                CommunityItemCommentChildBindingImpl.viewsWithIds);
            TextView text9 = (TextView) bindings[9];
            ImageView image1 = (ImageView) bindings[1];
            ImageView image11 = (ImageView) bindings[11];
            ImageView image4 = (ImageView) bindings[4];
            LinearLayout layout10 = (LinearLayout) bindings[10];
            TextView text7 = (TextView) bindings[7];
            TextView text5 = (TextView) bindings[5];
            TextView text6 = (TextView) bindings[6];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            TextView text12 = (TextView) bindings[12];
            TextView text8 = (TextView) bindings[8];
            TextView text2 = (TextView) bindings[2];
            TextView text3 = (TextView) bindings[3];
            CommunityItemCommentChildBindingImpl binding = new CommunityItemCommentChildBindingImpl(component,
                view, text9, image1, image11, image4, layout10, text7, text5, text6, rootLayout, text12, text8,
                text2, text3);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/community_item_comment_child_more_0".equals(tag)) {
            Object[] bindings = ViewTags.mapBindings(component, view, 4, null,
                CommunityItemCommentChildMoreBindingImpl.viewsWithIds);
            TextView text3 = (TextView) bindings[3];
            TextView text1 = (TextView) bindings[1];
            TextView text2 = (TextView) bindings[2];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            CommunityItemCommentChildMoreBindingImpl binding = new CommunityItemCommentChildMoreBindingImpl(component,
                view, text3, text1, text2, rootLayout);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child_more is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/community_item_comment_child_more_holder_0".equals(tag)) {
            // Only the root is mapped, and no id table is needed. The root itself is cast to
            // CommentChildMoreView, so that layout's root must be of that type or the cast fails.
            CommentChildMoreView moreView = (CommentChildMoreView) ViewTags.mapBindings(component, view,
                1, null, null)[0];
            CommunityItemCommentChildMoreHolderBindingImpl binding = new CommunityItemCommentChildMoreHolderBindingImpl(component,
                view, moreView);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_child_more_holder is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/community_item_comment_header_load_state_0".equals(tag)) {
            // Same single-slot mapping as above. Here the root must be a LinearLayout.
            LinearLayout rootLayout = (LinearLayout) ViewTags.mapBindings(component, view, 1, null,
                null)[0];
            CommunityItemCommentHeaderLoadStateBindingImpl binding = new CommunityItemCommentHeaderLoadStateBindingImpl(component,
                view, rootLayout);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_header_load_state is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/community_item_comment_load_state_0".equals(tag)) {
            Object[] bindings = ViewTags.mapBindings(component, view, 5, null,
                CommunityItemCommentLoadStateBindingImpl.viewsWithIds);
            // Slots 1 and 2 are both FadeTextView. The constructor receives slot 2 before slot 1,
            // so keep that order if the signature changes.
            FadeTextView fadeText2 = (FadeTextView) bindings[2];
            TextView text4 = (TextView) bindings[4];
            ProgressBar progressBar = (ProgressBar) bindings[3];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            FadeTextView fadeText1 = (FadeTextView) bindings[1];
            CommunityItemCommentLoadStateBindingImpl binding = new CommunityItemCommentLoadStateBindingImpl(component,
                view, fadeText2, text4, progressBar, rootLayout, fadeText1);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_load_state is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/community_item_comment_parent_0".equals(tag)) {
            Object[] bindings = ViewTags.mapBindings(component, view, 11, null,
                CommunityItemCommentParentBindingImpl.viewsWithIds);
            TextView text7 = (TextView) bindings[7];
            ImageView image1 = (ImageView) bindings[1];
            ImageView image9 = (ImageView) bindings[9];
            LinearLayout layout8 = (LinearLayout) bindings[8];
            LinearLayout layout2 = (LinearLayout) bindings[2];
            TextView text5 = (TextView) bindings[5];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            TextView text10 = (TextView) bindings[10];
            TextView text6 = (TextView) bindings[6];
            TextView text3 = (TextView) bindings[3];
            TextView text4 = (TextView) bindings[4];
            CommunityItemCommentParentBindingImpl binding = new CommunityItemCommentParentBindingImpl(component,
                view, text7, image1, image9, layout8, text5, rootLayout, text10, text6, text3, text4);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_item_comment_parent is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/community_view_comment_input_0".equals(tag)) {
            Object[] bindings = ViewTags.mapBindings(component, view, 7, null,
                CommunityViewCommentInputBindingImpl.viewsWithIds);
            TextView text6 = (TextView) bindings[6];
            View view1 = (View) bindings[1];
            EditText editText = (EditText) bindings[3];
            CardView cardView = (CardView) bindings[2];
            View view4 = (View) bindings[4];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            TextView text5 = (TextView) bindings[5];
            CommunityViewCommentInputBindingImpl binding = new CommunityViewCommentInputBindingImpl(component,
                view, text6, view1, editText, cardView, view4, rootLayout, text5);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_view_comment_input is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/community_view_product_detail_main_0".equals(tag)) {
            // Ten slots are mapped, but the constructor takes only the root, slot 9 and slot 1.
            // The other casts still fail fast if a view's type in the layout changes.
            Object[] bindings = ViewTags.mapBindings(component, view, 10, null,
                CommunityViewProductDetailMainBindingImpl.viewsWithIds);
            WorkDetailActivityLabelBar labelBar = (WorkDetailActivityLabelBar) bindings[8];
            RecyclerView recyclerView = (RecyclerView) bindings[2];
            ImageView image4 = (ImageView) bindings[4];
            LinearLayout layout3 = (LinearLayout) bindings[3];
            ConstraintLayout rootLayout = (ConstraintLayout) bindings[0];
            TextView text9 = (TextView) bindings[9];
            TextView text5 = (TextView) bindings[5];
            TextView text7 = (TextView) bindings[7];
            TextView text6 = (TextView) bindings[6];
            ViewPager2 viewPager = (ViewPager2) bindings[1];
            CommunityViewProductDetailMainBindingImpl binding = new CommunityViewProductDetailMainBindingImpl(component,
                view, rootLayout, text9, viewPager);
            binding.dirtyFlags = -1L;
            binding.boundView.setTag(null);
            binding.setRootTag(view);
            binding.invalidateAll();
            return binding;
          }
          throw new IllegalArgumentException("The tag for community_view_product_detail_main is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller this mapper does not own the layout id, so the next mapper can be
    // tried.
    return null;
  }

  @Override
  public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read. That avoids an index error on an
    // empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIndexes.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked. A missing tag on a known layout is still an error,
      // as in the single-view method.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // No layout of this module is handled as a multi-root binding, so every path ends here with
    // null.
    return null;
  }

  @Override
  public final int getLayoutId(String tag) {
    // A null tag maps to 0, which callers read as "no layout". It is not passed to the HashMap.
    if (tag == null) {
      return 0;
    }
    // Tags come from InnerLayoutIdLookup, keyed by the same "layout/<name>_0" strings that
    // getDataBinder compares against.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // An unknown tag yields 0 rather than null, so the unboxing into int never throws.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public final String convertBrIdToString(int localId) {
    // Only id 0 is registered. Any other id gives null, since SparseArray.get returns null for
    // missing keys.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public final List<DataBinderMapper> collectDependencies() {
    // This mapper handles only its own layouts. Lookups it returns null for are passed to the
    // mappers listed here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base adapters mapper is added so the library's own binding adapters and ids are resolved
    // as well.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  public static final class InnerBrLookup {
    /**
     * Maps binding-variable ids to their names. Index 0 is the reserved "_all" entry, used when
     * every variable is to be treated as changed.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  public static final class InnerLayoutIdLookup {
    /**
     * Reverse of layoutIndexes, keyed by tag string. The key set must match the tags accepted in
     * getDataBinder, or getLayoutId and getDataBinder will disagree on which layouts exist.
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

  /**
   * ViewDataBinding.mapBindings is protected; the generated Impl classes reach it as subclasses,
   * and this holder does the same for the mapper, which builds the Impls from the mapped views.
   */
  private abstract static class ViewTags extends ViewDataBinding {
    private ViewTags() {
      super((Object) null, null, 0);
    }

    static Object[] mapBindings(DataBindingComponent component, View root, int numBindings,
        IncludedLayouts includes, SparseIntArray viewsWithIds) {
      return ViewDataBinding.mapBindings(component, root, numBindings, includes, viewsWithIds);
    }
  }
}
