/*
 * Bottom panel that slides into place, hosts one of two child lists and dismisses on a downward
 * fling. initContentView binds the required views by hand. initView then reads the entry position
 * and the ui_show_grid preference, runs the entry animation, and adds either a SortDeviceFragment
 * tagged "sort" or an InspirationBottomFragment tagged "insp" into inspLayout. themeEntities must
 * be filled before initView runs, since both children and the count label read it.
 * confirmSelection finds whichever child is present by tag and asks PreviewActivity to play its
 * selected theme. dismiss animates the panel out and removes the fragment when the animation ends.
 * onResume and onPause toggle themesMoreVisible on PreviewViewModel.
 */
package com.renvizo.preview.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.viewbinding.ViewBindings;

import applogger.Logger2;

import com.renvizo.base.activity.BaseActivity;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.SortOverseasAdapter;
import com.renvizo.preview.databinding.PreviewFragmentThemeMoreBinding;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.viewmodel.PreviewViewModel;
import com.renvizo.preview.widget.MoreCustomConstraintLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ThemesMoreFragment extends BaseFragment {
    public final CompositeDisposable disposables = new CompositeDisposable();
    public PreviewFragmentThemeMoreBinding binding;
    /**
     * Read from the enter_pos argument, default 0; createSortFragment copies it into the sort
     * child's selectedPosition.
     */
    public int enterPos;
    public PreviewViewModel previewViewModel;
    public List<ThemeEntity> themeEntities = new ArrayList<>();
    /**
     * Mirrors the ui_show_grid preference: true shows the device sort list, false shows the
     * inspiration list.
     */
    public boolean useDeviceSort;
    public SpUtils sharedPrefs;
    /**
     * Kept so that a second dismiss call while this animation is still running is ignored.
     */
    public ValueAnimator dismissAnimator;

    public void dismiss() {
        // A detached fragment has no parent manager to remove itself from, so nothing is animated
        // or tracked.
        if (!isAdded()) {
            return;
        }
        if (dismissAnimator != null && dismissAnimator.isRunning()) {
            return;
        }
        // Animates translationY from 9 to dp2px(0) over 240 ms, accelerating toward the end.
        dismissAnimator = ValueAnimator.ofInt(9, DensityUtils.dp2px(getContext(), 0));
        dismissAnimator.setDuration(240);
        dismissAnimator.setInterpolator(new FastOutLinearInInterpolator());
        dismissAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int newY = (int) animation.getAnimatedValue();
                binding.secondLayout.setTranslationY(newY);

                Logger2.logDebug("ThemesMoreFragment", "getAnimatedFraction = " + animation.getAnimatedFraction(), null);
                // Alpha falls with the animated fraction: at fraction 0.25 the layout is 75
                // percent opaque, and at the end it is fully transparent.
                binding.secondLayout.setAlpha(1.0f - animation.getAnimatedFraction());
            }
        });
        dismissAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Checked again because the fragment may have been removed during the 240 ms;
                // getParentFragmentManager throws when the fragment has no manager.
                if (!isAdded()) {
                    return;
                }
                // commitAllowingStateLoss lets the removal go through even if the host saved its
                // state while the animation ran.
                getParentFragmentManager().beginTransaction().remove(ThemesMoreFragment.this).commitAllowingStateLoss();
            }
        });
        dismissAnimator.start();
        // The slide event is tracked when the animation starts, not when the removal completes.
        HashMap<String, Object> params = new HashMap<>();
        params.put("state", "low");
        Logger2.trackEvent("filterPage_slide", params);
    }

    @Override
    public View initContentView(ViewGroup container) {
        View view = getLayoutInflater().inflate(R.layout.preview_fragment_theme_more, container, false);
        // id always holds the last id looked up, so the exception names the first missing view.
        // For example, if tvSort is absent, the message ends with tvSort's resource name.
        int id = R.id.inspLayout;
        if ((FrameLayout) ViewBindings.findChildViewById(view, id) != null) {
            id = R.id.ivShowGrid;
            ImageView ivShowGrid = ViewBindings.findChildViewById(view, id);
            if (ivShowGrid != null) {
                id = R.id.ivShowInsp;
                ImageView ivShowInsp = ViewBindings.findChildViewById(view, id);
                if (ivShowInsp != null) {
                    // The inflated root itself is the MoreCustomConstraintLayout; the cast throws
                    // if the layout root is another type, and the root is passed to the binding
                    // twice.
                    MoreCustomConstraintLayout moreCustomConstraintLayout = (MoreCustomConstraintLayout) view;
                    id = R.id.tvDevice;
                    TextView tvDevice = ViewBindings.findChildViewById(view, id);
                    if (tvDevice != null) {
                        id = R.id.tvSort;
                        TextView tvSort = ViewBindings.findChildViewById(view, id);
                        if (tvSort != null) {
                            binding = new PreviewFragmentThemeMoreBinding(moreCustomConstraintLayout, ivShowGrid, ivShowInsp,
                                    moreCustomConstraintLayout, tvDevice, tvSort);
                            // editMask is optional: it is assigned even when findViewById returns
                            // null.
                            binding.editMask = view.findViewById(R.id.editMask);
                            return moreCustomConstraintLayout;
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @Override
    public void initView(View rootView, LayoutInflater inflater) {
        Context context = getContext();
        // Without a context nothing is set up, including the fling listener, the child fragment
        // and the toggle icons.
        if (context == null) return;
        Bundle arguments = getArguments();
        if (arguments != null) {
            enterPos = arguments.getInt("enter_pos", 0);
        }
        Logger2.logDebug("ThemesMoreFragment", "mEnterPos = " + enterPos, null);
        FragmentActivity activity = getActivity();
        // previewViewModel stays null outside a BaseActivity, which is why onResume and onPause
        // check it.
        if (activity instanceof BaseActivity) {
            previewViewModel = ((BaseActivity) activity).getViewModel(PreviewViewModel.class);
        }
        final int pxFrom = DensityUtils.dp2px(getContext(), 0);
        final int pxTo = 0;
        // Entry slide from dp2px(0) to 0 over 400 ms, decelerating; unlike dismiss, only
        // translationY is animated, not alpha.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(pxFrom, pxTo);
        valueAnimator.setDuration(400);
        valueAnimator.setInterpolator(new LinearOutSlowInInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                int newY = (int) animation.getAnimatedValue();
                binding.secondLayout.setTranslationY(newY);
            }
        });
        valueAnimator.start();
        // Preferences are looked up by the app's package name.
        sharedPrefs = SpUtils.getInstance(context.getPackageName());

        useDeviceSort = sharedPrefs.sharedPreferences.getBoolean("ui_show_grid", false);

        binding.secondLayout.setUIListener(new MoreCustomConstraintLayout.UIListener() {
            @Override
            public void onFlingDown() {
                dismiss();
            }

            @Override
            public void onFlingUp() {
            }
        });
        // Shows the size of themeEntities at this moment; with 12 entries, the format string is
        // filled with 12.
        binding.firstText.setText(String.format(getString(R.string.common_all_device), themeEntities.size()));
        if (useDeviceSort) {
            SortDeviceFragment sortDeviceFragment = createSortFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.inspLayout, sortDeviceFragment, "sort")
                    .commitAllowingStateLoss();
        } else {
            InspirationBottomFragment inspiration = new InspirationBottomFragment();
            inspiration.isEnterSelected = true;
            // The inspiration child gets the same list object, not a copy.
            inspiration.themes = themeEntities;
            getChildFragmentManager().beginTransaction()
                    .add(R.id.inspLayout, inspiration, "insp")
                    .commitAllowingStateLoss();
        }
        // The icons are set after the child is chosen, so they match useDeviceSort.
        updateToggleImages();
        binding.secondIcon.setOnClickListener(new ChuchuangToggleListener(this));
        binding.firstIcon.setOnClickListener(new DeviceToggleListener(this));
    }

    public SortDeviceFragment createSortFragment() {
        SortDeviceFragment sortDeviceFragment = new SortDeviceFragment();
        // The entry index is stored before the optional sort below.
        sortDeviceFragment.selectedPosition = enterPos;
        // items receives the themes appended. extraItems is cleared and refilled from items before
        // the sort, so extraItems keeps the incoming order while items may be reordered.
        ArrayList<ThemeEntity> themeList = sortDeviceFragment.items;
        themeList.addAll(themeEntities);
        ArrayList<ThemeEntity> displayList = sortDeviceFragment.extraItems;
        displayList.clear();
        displayList.addAll(themeList);
        // Falls back to the package-wide SpUtils when the child has none yet, because the
        // preference read below needs one.
        if (sortDeviceFragment.spUtils == null) {
            ConcurrentHashMap instances = SpUtils.instances;
            sortDeviceFragment.spUtils = SPGlobal.getPackageSPUtils();
        }
        // items is reordered with ThemeSortComparator only when has_sort_device is true.
        if (sortDeviceFragment.spUtils.sharedPreferences.getBoolean("has_sort_device", false)) {
            Collections.sort(themeList, new com.renvizo.preview.viewmodel.ThemeSortComparator());
            Logger2.logInfo("SortDeviceFragment", "use client order");
        }
        return sortDeviceFragment;
    }

    public void confirmSelection() {
        // dismiss only starts the exit animation; the fragment is removed when it ends, so the
        // child lookups below still run while it is attached.
        dismiss();
        Fragment fragment = getChildFragmentManager().findFragmentByTag("sort");
        // The overseas type is tested first. A missing "sort" child, or one of neither type, falls
        // through to the "insp" lookup.
        if (fragment instanceof SortDeviceOverseasFragment) {
            SortDeviceOverseasFragment current = ((SortDeviceOverseasFragment) fragment);
            ThemeEntity currTheme = current.getSelectedTheme();
            SortOverseasAdapter overseasAdapter = current.adapter;
            androidx.paging.AppHelpers.logInfo("jdoe overseas currPos = ", overseasAdapter == null ? -1 : overseasAdapter.getSelectedThemeIndex(), "ThemesMoreFragment", null);
            if (currTheme != null && getActivity() instanceof PreviewActivity) {
                ((PreviewActivity) getActivity()).playTheme(currTheme.key);
            }
        } else if (fragment instanceof SortDeviceFragment) {
            SortDeviceFragment current = (SortDeviceFragment) fragment;
            int index = current.selectedPosition;
            // The bounds check skips an empty list or an out-of-range selectedPosition; for
            // example, index 5 with 3 items plays nothing.
            if (index >= 0 && index < current.items.size() && getActivity() instanceof PreviewActivity) {
                ((PreviewActivity) getActivity()).playTheme(current.items.get(index).key);
            }
        } else {
            fragment = getChildFragmentManager().findFragmentByTag("insp");
            if (fragment instanceof InspirationBottomFragment) {
                InspirationBottomFragment current = (InspirationBottomFragment) fragment;
                ThemeEntity currentTheme = current.currentTheme;
                androidx.paging.AppHelpers.logInfo("jdoe currPos = ", current.layoutManager.d(), "ThemesMoreFragment", null);
                // Nothing plays when no theme is current or the host is not a PreviewActivity.
                if (currentTheme != null && getActivity() instanceof PreviewActivity) {
                    ((PreviewActivity) getActivity()).playTheme(currentTheme.key);
                }
            }
        }
    }

    /**
     * Exactly one of the two icons shows its selected image, following useDeviceSort.
     */
    public void updateToggleImages() {
        if (useDeviceSort) {
            binding.firstIcon.setImageResource(R.drawable.preview_ic_device_list_select);
            binding.secondIcon.setImageResource(R.drawable.preview_ic_chuchuang_unselect);
        } else {
            binding.firstIcon.setImageResource(R.drawable.preview_ic_device_list_unselect);
            binding.secondIcon.setImageResource(R.drawable.preview_ic_chuchuang_select);
        }
    }

    @Override
    public int getContentView() {
        return -1;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (previewViewModel != null) {
            // The flag is true only while this fragment is between onResume and onPause.
            previewViewModel.themesMoreVisible = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (previewViewModel != null) {
            previewViewModel.themesMoreVisible = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes every subscription held in disposables. Under RxJava rules, anything added
        // after this is disposed at once.
        disposables.dispose();
    }

}
