/*
 * Full-screen pager that previews the media list taken from DataHolder under "all_data" and lets
 * the user pick items up to clipMaxNum, returning them under "select_list" with RESULT_OK. The
 * selection lives in two maps kept in step: mediaByPath holds the chosen entities in pick order,
 * and positionByPath gives each path its 0-based order, which updateSelectState shows as order+1.
 * Paths from the caller's original selection are shown on the page but cannot be toggled. Page
 * turns, the select control and the drag-to-close layout all feed back through updateSelectState
 * and the two maps.
 */
package com.renvizo.preview;

import AppLogger.Logger2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.preview.databinding.PreviewActivityAddPreviewFragmentBinding;
import com.renvizo.preview.db.entity.MediaEntity;
import com.renvizo.preview.fragment.ClipPreviewFragment;
import com.renvizo.preview.fragment.PicturePreviewFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

//页面：预览fragment界面
public class AddPreviewFragmentActivity extends BaseFullActivity {
    private static final String TAG = "AddPreviewFragmentActivity";
    public PreviewActivityAddPreviewFragmentBinding binding;
    /**
     * Pages of the pager; every position below is checked against this list.
     */
    public ArrayList<MediaEntity> mediaList;
    public PagerAdapter pagerAdapter;
    public static final int DEFAULT_INDEX = 0;
    /**
     * Set while animateBottomView runs and cleared when the animation ends.
     */
    public boolean animating;
    /**
     * Screen rectangle of the tapped thumbnail; the entry animation only starts from it when both
     * width and height are positive.
     */
    public int fromX, fromY, fromWidth, fromHeight;
    public String activityId = "";
    /**
     * While true, dispatchTouchEvent consumes every touch before any view sees it.
     */
    public boolean frozenUI;
    /**
     * Starts at 16 but is replaced in initData by the caller's extra, which defaults to -1 when
     * absent.
     */
    public int clipMaxNum = 16;

    /**
     * Selected entities by path in pick order; its values become the returned list.
     */
    public final LinkedHashMap<String, MediaEntity> mediaByPath = new LinkedHashMap<>();
    /**
     * Path to 0-based pick order, with the same keys as mediaByPath; it is renumbered after each
     * deselect.
     */
    public final LinkedHashMap<String, Integer> positionByPath = new LinkedHashMap<>();
    /**
     * Earlier selection from DataHolder under "select_data", which seeds both maps in list order.
     */
    public List<MediaEntity> selectedData;
    /**
     * Paths from original_select_list whose select control is disabled; null when that extra is
     * missing or empty.
     */
    public HashSet importSelectSet;
    public int previewPosition;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created disabled, so back presses take the default path unless this callback is enabled.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(false) {
            @Override
            public final void handleOnBackPressed() {
                Log.e(TAG, "handleOnBackPressed: ");
                finish();
            }
        });
    }

    @Override
    public final View initLayoutView() {
        // The activity's view is the root of this binding rather than a layout id.
        binding = PreviewActivityAddPreviewFragmentBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public final int getLayoutId() {
        return -1;
    }

    @Override
    public final void initView() {
        Intent intent = getIntent();
        fromX = intent.getIntExtra("fromX", 0);
        fromY = intent.getIntExtra("fromY", 0);
        fromWidth = intent.getIntExtra("fromWidth", 0);
        fromHeight = intent.getIntExtra("fromHeight", 0);
        activityId = intent.getStringExtra("activity_id");
        if (activityId == null) {
            activityId = "";
        }
        // The listener holds the activity weakly, so the layout's reference does not keep a
        // finished activity alive.
        binding.contentLayout.setOnDragCloseListener(new DragCloseListener(this));
        if (fromWidth > 0 && fromHeight > 0) {
            Logger2.print("zhangsan PreviewFragmentActivity fromX:" + fromX
                    + " fromY:" + fromY);
            binding.contentLayout.setupFromImageView(fromX, fromY, fromWidth, fromHeight, binding.videoContainer, true);
        }
    }

    @Override
    public final void initListener() {
        int offset = DensityUtils.dp2px(10.0F);
        ClickUtils.expandTouchArea(binding.layoutSelect, offset, offset);
        // Example: A, B and C are picked as 0, 1 and 2; deselecting B renumbers from mediaByPath's
        // order to A 0 and C 1, and picking D then puts it at 2.
        binding.layoutSelect.setOnClickListener(v -> {
            int currentItem = binding.viewPager.getCurrentItem();
            if (mediaList == null || currentItem < 0 || currentItem >= mediaList.size()) {
                return;
            }
            MediaEntity entity = mediaList.get(currentItem);
            String path = entity.getPath();
            if (positionByPath.containsKey(path)) {
                //取消选中，剩余项重新编号
                positionByPath.remove(path);
                mediaByPath.remove(path);
                int index = 0;
                for (String key : mediaByPath.keySet()) {
                    positionByPath.put(key, index++);
                }
            } else {
                // At the cap, the toast is shown and neither map changes.
                if (positionByPath.size() >= clipMaxNum) {
                    ToastUtils.show(getString(R.string.preview_select_max_num), Toast.LENGTH_SHORT);
                    return;
                }
                positionByPath.put(path, positionByPath.size());
                mediaByPath.put(path, entity);
            }
            updateSelectState(entity);
            updateSelectCount();
            // The bottom bar is shown only while something is picked.
            binding.bottomView.setVisibility(positionByPath.isEmpty() ? View.GONE : View.VISIBLE);
        });
        binding.tvNext.setOnClickListener(v -> {
            // With nothing picked, the toast is shown and the page stays open.
            if (mediaByPath == null || mediaByPath.isEmpty() || mediaByPath.size() < 1) {
                ToastUtils.show(getString(R.string.preview_select_one_toast), Toast.LENGTH_SHORT);
                return;
            }
            // Copies the values in pick order, so the caller receives them in the order they were
            // chosen.
            ArrayList<MediaEntity> selectedData = new ArrayList<>(mediaByPath.values());
            Intent intent = new Intent();
            intent.putExtra("select_list", selectedData);
            setResult(RESULT_OK, intent);
            finish();
        });
        binding.ivBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public final void initData() {
        Intent intent = getIntent();
        // The caller's limit replaces the field default; a missing extra gives -1.
        clipMaxNum = intent.getIntExtra("key_clip_max_num", -1);
        previewPosition = intent.getIntExtra("preview_position", DEFAULT_INDEX);
        selectedData = (List<MediaEntity>) DataHolder.INSTANCE.get("select_data");
        Logger2.debug(TAG, "initData: " + selectedData, null);
        ArrayList<String> mOriginalSelectList = (ArrayList<String>) intent.getSerializableExtra("original_select_list");
        // Example: select_data [X, Y] seeds X at 0 and Y at 1 in both maps, so the badges read 1
        // and 2.
        if (selectedData != null && !selectedData.isEmpty()) {
            for (int i = 0; i < selectedData.size(); i++) {
                MediaEntity entity = selectedData.get(i);
                String path = entity.getPath();
                positionByPath.put(path, i);
                mediaByPath.put(path, entity);
            }
        }
        if (mOriginalSelectList != null && !mOriginalSelectList.isEmpty()) {
            importSelectSet = new HashSet<>(mOriginalSelectList);
        }

        // Without media to page through there is nothing to show, so the activity closes.
        mediaList = (ArrayList<MediaEntity>) DataHolder.INSTANCE.get("all_data");
        if (mediaList == null || mediaList.isEmpty()) {
            finish();
            return;
        }

        if (AppUtils.isEmpty(mediaList)) {
            Logger2.error(TAG, "initData mDataList null", null);
            finish();
            return;
        }
        pagerAdapter = new PagerAdapter(this);
        binding.viewPager.setAdapter(pagerAdapter);
        binding.viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
        // An out-of-range preview position leaves the pager on page 0 with the select control and
        // counter not yet drawn.
        if (previewPosition >= 0 && previewPosition < mediaList.size()) {
            binding.viewPager.setCurrentItem(previewPosition, false);
            MediaEntity currentMedia = mediaList.get(previewPosition);
            updateSelectState(currentMedia);
            updateSelectCount();
            if(!positionByPath.isEmpty()){
                binding.bottomView.setVisibility(View.VISIBLE);
            }else{
                binding.bottomView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true claims the event, so no child view receives it.
        if (frozenUI) {
            Logger2.info(TAG, "mFrozenUI  ");
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Drag-to-close of the preview: zoomed pages keep the gesture; the close ends the page. */
    public static final class DragCloseListener implements dragclose.DragCloseListener {
        public final WeakReference<AddPreviewFragmentActivity> activityRef;

        public DragCloseListener(AddPreviewFragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public boolean isScaleAllowed() {
            AddPreviewFragmentActivity activity = activityRef.get();
            // Scaling is refused when the activity or its current page fragment is gone.
            ClipPreviewFragment fragment = activity == null ? null : activity.getCurrentFragment();
            return fragment != null && fragment.isScaleAllowed();
        }

        @Override
        public void onCloseAnimationEnd() {
            AddPreviewFragmentActivity activity = activityRef.get();
            if (activity != null) {
                activity.finish();
                // The drag layout has already animated the close.
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    /** A page turn shows that page's select state. */
    public static final class PageChangeListener extends androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback {
        /**
         * Weak reference, so the pager's callback list does not keep the activity alive.
         */
        public final WeakReference<AddPreviewFragmentActivity> activityRef;

        public PageChangeListener(AddPreviewFragmentActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onPageSelected(int position) {
            AddPreviewFragmentActivity activity = activityRef.get();
            // Ignores positions outside the current media list and callbacks after the activity is
            // collected.
            if (activity == null || activity.mediaList == null || position < 0 || position >= activity.mediaList.size()) {
                return;
            }
            activity.updateSelectState(activity.mediaList.get(position));
        }
    }

    public final class PagerAdapter extends FragmentStateAdapter {

        /**
         * Path to the last fragment created for it, so getCurrentFragment can reach the visible
         * page; weak so destroyed pages can be released, and each re-creation overwrites the
         * entry.
         */
        public final ArrayMap<String, WeakReference<ClipPreviewFragment>> fragmentRefs = new ArrayMap<>();

        public PagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public final Fragment createFragment(int position) {
            Log.e(TAG, "createFragment: position = " + position);
            MediaEntity model = mediaList.get(position);
            ClipPreviewFragment fragment = PicturePreviewFragment.newInstance(model, 5, false);
            // Pages get a callback whose scale and close handlers do nothing.
            fragment.callback = new PreviewListenerStub();
            String path = model.getPath();
            fragmentRefs.put(path, new WeakReference<>(fragment));
            return fragment;
        }

        @Override
        public final int getItemCount() {
            return mediaList == null ? 0 : mediaList.size();
        }

        @Override
        public final long getItemId(int position) {
            // Ids come from the path's hash, so a page keeps its id while its path stays in the
            // list.
            return mediaList.get(position).getPath().hashCode();
        }

        @Override
        public final boolean containsItem(long itemId) {
            // Linear scan that reports whether an id still belongs to a listed path, which
            // FragmentStateAdapter needs once getItemId is overridden.
            for (int index = 0; index < mediaList.size(); index++) {
                if (itemId == mediaList.get(index).getPath().hashCode()) {
                    return true;
                }
            }
            return false;
        }

    }

    /**
     * Returns null when the pager index is out of range, the page was never created, or its
     * fragment was collected.
     */
    public final ClipPreviewFragment getCurrentFragment() {
        int currentItem = binding.viewPager.getCurrentItem();
        if (mediaList != null && currentItem < mediaList.size() && currentItem >= 0) {
            MediaEntity entity = mediaList.get(currentItem);
            String path = entity.getPath();
            Logger2.debug(TAG, "findCurrFragment path:" + path + ",currentItem:" + currentItem, null);
            WeakReference<ClipPreviewFragment> reference = pagerAdapter.fragmentRefs.get(path);
            if (reference != null) {
                return reference.get();
            }
        }
        return null;
    }

    /**
     * Example: fromTY 0 and toTY 200 slide the bar down over 160 ms and then hide it, since toTY
     * is not 0; while an animation runs, a new one starts only if the bar sits at its fromTY.
     */
    public final void animateBottomView(int fromTY, int toTY) {
        if (animating && binding.bottomView.getTranslationY() != fromTY) {
            return;
        }
        animating = true;
        ValueAnimator animation = ValueAnimator.ofInt(fromTY, toTY);
        animation.setInterpolator(new FastOutLinearInInterpolator());
        animation.setDuration(160);
        animation.addUpdateListener(animation1 -> {
            Integer value = (Integer) animation1.getAnimatedValue();
            binding.bottomView.setTranslationY(value);
        });
        binding.bottomView.setVisibility(View.VISIBLE);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
                if (toTY != 0) {
                    binding.bottomView.setVisibility(View.INVISIBLE);
                }
            }
        });
        animation.start();
    }

    /**
     * Imported paths get a disabled, grey control; a picked path shows its order plus one (order 0
     * shows "1"), and an unpicked one shows the empty badge.
     */
    public final void updateSelectState(MediaEntity entity) {
        String path = entity.getPath();
        boolean isImportEnable = importSelectSet != null && importSelectSet.contains(path);
        Logger2.debug(TAG, " = " + isImportEnable + ",mImportSelectSet" + importSelectSet, null);
        if (isImportEnable){
            binding.layoutSelect.setEnabled(false);// 拦截
            binding.layoutSelect.setClickable(false);
            binding.tvSelect.setTextColor(getColor(R.color.common_black_50));
        } else {
            binding.layoutSelect.setEnabled(true);
            binding.layoutSelect.setClickable(true);
            binding.tvSelect.setTextColor(getColor(R.color.common_black));
        }

        Integer number = positionByPath.get(path);
        if (number != null) {
            binding.tvSelect.setBackgroundResource(R.drawable.preview_ic_import_select);
            binding.tvSelect.setText(String.valueOf(number + 1));
        } else {
            binding.tvSelect.setBackgroundResource(R.drawable.preview_ic_not_picker2);
            binding.tvSelect.setText("");
        }
    }

    /**
     * Fills the format with the count and a "count/max" string; for example, 3 picked with a limit
     * of 16 gives 3 and "3/16".
     */
    public final void updateSelectCount(){
        binding.tvSelectNumBottom.setText(String.format(getString(R.string.commons_publish_select),
                positionByPath.size(), positionByPath.size() + "/" + clipMaxNum));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
