/*
 * Full-screen bottom sheet that shows fit types in a ViewPager2 and fit items in a horizontal
 * list, fed by ThemesViewModel.downloadLiveData. onCreate applies the dialog style, or dismisses
 * at once when the fragment is recreated from saved state. onCreateView inflates the layout and
 * obtains the fragment-scoped ThemesViewModel. onViewCreated depends on both: it finds the views,
 * builds the two adapters and registers ThemeDownloadObserver. The observer writes the selected
 * type-set ids and the fit type list into fitTypeAdapter, so it relies on onViewCreated having
 * created that adapter first.
 */
package com.renvizo.preview.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import applogger.Logger2;
import download.FittingTask;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bralalio.widget.ViewPager2;
import com.renvizo.common.utils.DataHolder;
import com.renvizo.preview.PreviewActivity;
import com.renvizo.preview.R;
import com.renvizo.preview.adapter.FitListItemAdapter;
import com.renvizo.preview.adapter.FitTypeListAdapter;
import com.renvizo.preview.bean.BordBean;
import com.renvizo.preview.bean.ThemeDownloadBean;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.viewmodel.ThemesViewModel;
import com.renvizo.preview.widget.AdjustEffectParamView;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ThemeFitTypeFragment extends BottomSheetDialogFragment {
    public static final int DEFAULT_POS = 0;
    public ThemesViewModel themesViewModel;
    public View rootView;
    public ViewPager2 borderPager;
    public FitTypeListAdapter fitTypeAdapter;
    public RecyclerView fitListView;
    public FitListItemAdapter fitListAdapter;
    /**
     * Collections.synchronizedMap makes each single get or put on these FittingTask entries
     * synchronized; iterating over the map still needs the map's own lock.
     */
    public final Map<String, FittingTask> cacheMap = Collections.synchronizedMap(new HashMap<>());
    /**
     * Lint is suppressed because the pattern is built with the default locale. It gives a
     * four-digit year, then two-digit month and day, separated by slashes.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat waterDateFormat = new SimpleDateFormat("yyyy/MM/dd");
    public View fittingDetailLayout;
    public View goWaterView;
    public View fittingBackView;
    public final ThemeDownloadObserver downloadObserver = new ThemeDownloadObserver();

    public void setOnEventListener(OnEventListener listener) {

    }


    public interface OnEventListener {

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Logging a new Throwable prints the caller's stack trace, which shows what dismissed the
        // sheet; the state-loss variant below does the same.
        Log.e("ThemeFitTypeFragment", "dismiss: ", new Throwable());
    }

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        Log.e("ThemeFitTypeFragment", "dismissAllowingStateLoss: ", new Throwable());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance closes itself instead of restoring and never reaches setStyle.
        // dismissAllowingStateLoss is used so the call does not throw when state is already saved.
        if (savedInstanceState != null) {
            Logger2.logInfo("ThemeFitTypeFragment", "onCreate savedInstanceState non null return");
            dismissAllowingStateLoss();
            return;
        }
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.preview_Dialog_FullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.preview_fragment_themes_fit_type, container, false);
        // ViewModelProviders.of(this) scopes the view model to this fragment, not the activity.
        // The flag is set before onViewCreated registers the observer.
        themesViewModel = ViewModelProviders.of(this).get(ThemesViewModel.class);
        themesViewModel.frequentUseEnabled = true;
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        borderPager = view.findViewById(R.id.vpBorder);
        AdjustEffectParamView adjustEffectParamView = view.findViewById(R.id.adjust_param_view);
        TextView tvCurrWaterDate = view.findViewById(R.id.tvCurrWaterDate);
        goWaterView = view.findViewById(R.id.ivGoWater);
        fittingDetailLayout = rootView.findViewById(R.id.layoutFittingDetail);
        fittingBackView = view.findViewById(R.id.ivFittingBack);
        TextView tvFitting = view.findViewById(R.id.tvFitting);
        // The pager's own state is not saved, so it does not restore a page by itself.
        borderPager.setSaveEnabled(false);
        fitTypeAdapter = new FitTypeListAdapter(requireContext());
        borderPager.setAdapter(fitTypeAdapter);
        fitListView = rootView.findViewById(R.id.rvFitList);
        // Swiping is disabled, so pages change only from code.
        borderPager.setUserInputEnabled(false);
        Context context = requireContext();
        fitListAdapter = new FitListItemAdapter(context);
        fitListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fitListView.setAdapter(fitListAdapter);
        // ViewPager2 draws through an inner RecyclerView. Turning off change animations there lets
        // notifyItemChanged rebind pages in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = borderPager.getRecyclerView().getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // observeForever is not tied to the view lifecycle, so the observer keeps receiving
        // updates until removeObserver is called for it.
        themesViewModel.downloadLiveData.observeForever(downloadObserver);
        // The theme entity is taken from the process-wide DataHolder under this key rather than
        // from the fragment arguments.
        ThemeEntity themeEntity = (ThemeEntity) DataHolder.INSTANCE.get("them_entity");
        throw null;
    }


    private class ThemeDownloadObserver implements Observer<ThemeDownloadBean> {
        @Override
        public void onChanged(ThemeDownloadBean themeDownloadBean) {
            BordBean mBordBean = themeDownloadBean.mBordBean;
            // A null mBordBean leaves fitTypeAdapter untouched.
            if (mBordBean != null) {
                Context context = getContext();
                // The host activity's selectedTypeSetId is passed only when the context is a
                // PreviewActivity; any other host passes -1.
                fitTypeAdapter.setSelectedIds(mBordBean.mThemeEntity.calculateSelectTypeSetId(context instanceof PreviewActivity ? ((PreviewActivity) context).selectedTypeSetId : -1));
                fitTypeAdapter.items = mBordBean.mFitTypeEntityList;
            }
            throw null;
        }
    }
}
