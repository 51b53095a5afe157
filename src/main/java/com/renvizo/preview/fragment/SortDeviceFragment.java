/*
 * Hosts a five-column grid of ThemeEntity items that can be reordered by long-press drag while in
 * edit mode. onCreateView builds the adapter over the shared items list and attaches
 * itemTouchHelper, whose ItemTouchCallback reorders items and sets sortChanged. updateEditState
 * switches the visible controls and starts or stops the adapter's infinite wobble animator. That
 * animator is cancelled again in onDestroy. Scrolling reports to a ThemesMoreFragment parent
 * whether the list is at its top.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import applogger.Logger2;
import com.renvizo.base.activity.BaseActivity;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.ScreenUtils2;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.network.TokenRequest;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.SortAdapter;
import com.renvizo.preview.adapter.SortPulseAnimatorListener;
import com.renvizo.preview.adapter.SortPulseUpdateListener;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.viewmodel.PreviewViewModel;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;

/** 特效二级界面 拖拽排序 fragment */
public class SortDeviceFragment extends Fragment {

    public View rootView;
    public TextView cancelView;
    public View confirmLayout;
    public SortAdapter sortAdapter;
    public RecyclerView recyclerView;
    public View modifyAllLayout;
    /**
     * The same list object is handed to SortAdapter and reordered in place by ItemTouchCallback,
     * so the grid and this list always show the same order.
     */
    public final ArrayList<ThemeEntity> items = new ArrayList<>();
    /**
     * Set to true by ItemTouchCallback.onMove after any drag move.
     */
    public boolean sortChanged;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public SpUtils spUtils;
    public static final int SORT_NONE = 0;
    /**
     * Used by ItemTouchCallback to post the deferred full rebind after a drag ends.
     */
    public final Handler handler = new Handler();
    public final ArrayList<ThemeEntity> extraItems = new ArrayList<>();
    /**
     * Copied into sortAdapter.selectedIndex when the view is created.
     */
    public int selectedPosition;
    public boolean editMode;
    /**
     * Edit state as it was at the end of the last updateEditState call; it lets the fade and
     * wobble start only on a change from off to on.
     */
    public boolean lastEditMode;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            PreviewViewModel viewModel = ((BaseActivity) activity).getViewModel(PreviewViewModel.class);
        }
        // When restored from saved state the fragment removes itself. commitAllowingStateLoss
        // avoids the exception a normal commit throws once the host's state has been saved.
        if (savedInstanceState != null && isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_fragment_sort_device, container, false);
        recyclerView = rootView.findViewById(R.id.rv);
        confirmLayout = rootView.findViewById(R.id.layoutConfirm);
        cancelView = rootView.findViewById(R.id.tv_cancel);
        TextView tvConfirm = rootView.findViewById(R.id.tvConfirm);
        modifyAllLayout = rootView.findViewById(R.id.layoutModifyAll);
        // This runs before sortAdapter is created below, which is why the non-edit branch of
        // updateEditState checks the adapter for null.
        updateEditState();
        getContext();
        if (isAdded()) {
            Context context = getContext();
            if (context != null) {
                sortAdapter = new SortAdapter(context, items);
                sortAdapter.setOnItemClickListener(new SortItemClickListener(this));
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
                recyclerView.setLayoutManager(gridLayoutManager);
                // Carries the stored selection into the new adapter before it is attached.
                sortAdapter.selectedIndex = selectedPosition;
                recyclerView.setAdapter(sortAdapter);
                int spaceH = DensityUtils.dpToPx(context, 10.6f);
                Resources res = context.getResources();
                float screenWidth = ScreenUtils2.getScreenWidth();
                // Horizontal space left after both list margins and five item widths, divided by
                // 20. The float result is cast to int before the integer division. For example,
                // screen 1080, margin 40 and item 160 give (1080 - 80 - 800) / 20 = 10.
                int spaceV = (int) (screenWidth - res.getDimension(R.dimen.preview_sort_list_margin_h) * 2 - res.getDimension(R.dimen.preview_sort_item_width) * 5) / 20;
                recyclerView.addItemDecoration(
                        new GridSpacingDecoration(spaceH, spaceV));
                // Attaching here is what enables drag; itemTouchHelper was built when the fragment
                // was constructed.
                itemTouchHelper.attachToRecyclerView(recyclerView);

            }
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is false only at the top, so the parent's fling-down is
                // enabled only when the list cannot scroll further up.
                boolean top = !recyclerView.canScrollVertically(-1);
                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ThemesMoreFragment) {
                    ((ThemesMoreFragment) parentFragment).binding.secondLayout.setFlingDownEnable(top);
                }
            }
        });

        confirmLayout.setOnClickListener(new SortConfirmClickListener(this));
        modifyAllLayout.setOnClickListener(new SortModifyAllClickListener(this));
        cancelView.setOnClickListener(new SortCancelClickListener(this));
        recyclerView.addOnItemTouchListener(new SortItemTouchListener());

        return rootView;
    }

    /**
     * Shows or hides the parent's edit mask and swaps the modify-all entry for the cancel/confirm
     * pair. On entering edit mode it fades the controls in and restarts the wobble. On leaving it
     * stops the wobble. Each path ends with a full rebind so items redraw in the new state.
     */
    public void updateEditState() {
        Fragment fragment = getParentFragment();
        if (fragment instanceof ThemesMoreFragment) {
            ThemesMoreFragment parentFragment = ((ThemesMoreFragment) fragment);
            parentFragment.binding.editMask.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        if (editMode) {
            modifyAllLayout.setVisibility(View.GONE);
            cancelView.setVisibility(View.VISIBLE);
            confirmLayout.setVisibility(View.VISIBLE);
            // Fade-in and wobble start only on a change into edit mode, so calling this again
            // while already editing does not restart them.
            if (!lastEditMode) {
                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(300);
                animator.setInterpolator(new LinearOutSlowInInterpolator());
                animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    confirmLayout.setAlpha(value);
                    cancelView.setAlpha(value);
                });
                animator.start();
                // 编辑模式下让条目持续摆动
                sortAdapter.isRotating = true;
                ValueAnimator rotateAnimator = sortAdapter.animator;
                // A running wobble animator is ended before it is replaced, so two animators never
                // drive the items at the same time.
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    sortAdapter.animator.end();
                }
                // Swings from -1 to 1 and back to -1 over 400 ms, repeating forever until
                // cancelled when leaving edit mode or in onDestroy.
                sortAdapter.animator = ValueAnimator.ofFloat(-1f, 1f, -1f);
                sortAdapter.animator.setDuration(400);
                sortAdapter.animator.setInterpolator(new LinearInterpolator());
                sortAdapter.animator.addUpdateListener(new SortPulseUpdateListener(sortAdapter));
                sortAdapter.animator.addListener(new SortPulseAnimatorListener(sortAdapter));
                sortAdapter.animator.setRepeatCount(ValueAnimator.INFINITE);
                sortAdapter.animator.start();
                // Rebinds every item so the views pick up isRotating = true.
                sortAdapter.notifyDataSetChanged();
            }
        } else {
            modifyAllLayout.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.GONE);
            confirmLayout.setVisibility(View.GONE);
            // The adapter can still be null when this is called from onCreateView before the
            // adapter exists.
            if (sortAdapter != null) {
                sortAdapter.isRotating = false;
                ValueAnimator rotateAnimator = sortAdapter.animator;
                if (rotateAnimator != null && rotateAnimator.isRunning()) {
                    sortAdapter.animator.cancel();
                }
                sortAdapter.notifyDataSetChanged();
            }
        }
        // Recorded last, so the next call can compare against the state just applied.
        lastEditMode = editMode;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes pending subscriptions and cancels the infinite animator, which would otherwise
        // keep running after the fragment is destroyed.
        disposables.dispose();
        if (sortAdapter != null) {
            sortAdapter.isRotating = false;
            ValueAnimator rotateAnimator = sortAdapter.animator;
            if (rotateAnimator != null && rotateAnimator.isRunning()) {
                sortAdapter.animator.cancel();
            }
        }
    }

    /**
     * Logs the sort result event. user_type is 1 for a VIP user and 0 otherwise, and sort_result
     * is isEdit as passed.
     */
    public static void trackSortResult(SortDeviceFragment fragment, int isEdit) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("user_type", TokenRequest.isVip()?1:0);
        properties.put("sort_result", isEdit);
        Logger2.logEvent("shoot_effect_AllEffects_sort", properties);
    }


    /**
     * The callback holds this fragment, so its reads of editMode, items and sortAdapter always see
     * this instance's current fields.
     */
    public final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(this));
}
