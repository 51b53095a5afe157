/*
 * Shows a panel of seek bars for tuning one effect's parameters. The arguments supply a parameter
 * config path, a type id, a border key and a language JSON. An IO-thread Single turns these into
 * node beans and a stored entity merged with freshly generated defaults. On the main thread the
 * result fills mNodeParams, mParamEntity and mEffectEngine, and buildItems inflates one row per
 * node. Every slider change goes through updateItemValue, which formats labels, pushes the SDK
 * value to the engine, writes it into the entity and notifies the controller. mNodeParams,
 * mItemViews and the entity's bean list are read by the same index, so their orders must match.
 */
package com.renvizo.preview.fragment;

import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import applogger.Logger2;
import com.renvizo.base.fragment.BaseFragment;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.widget.indicatorseek.IndicatorSeekBar;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.ContinuousNodeBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.DiscreteNodeBean;
import com.renvizo.preview.bean.EffectNodeParamBean;
import com.renvizo.preview.db.ResourceDataBase;
import com.renvizo.preview.db.Migration1To2;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import themecontext.PlayerController;

/**
 * 编辑参数fragment
 */
public class AdjustEffectParamFragment extends BaseFragment {

    public List<EffectNodeParamBean> mNodeParams;
    public ViewGroup mParamContainer;
    public PlayerController mThemeContextProvider;
    public FilterEffect mEffectEngine;
    public View mRightLayout;
    /**
     * One holder per row, appended in the same order as mNodeParams; resetParams pairs the two
     * lists by index.
     */
    public final ArrayList<ParamItemViewHolder> mItemViews = new ArrayList<>();
    public TextView mNameView;
    /**
     * Built from the current theme key and the border key; it selects both the stored entity and
     * the generated one.
     */
    public String mParamKey;
    public String mBorderKey;
    public EffectParamEntity mParamEntity;
    /**
     * Set just before resetParams and consumed by the first updateItemValue call that reaches the
     * controller notification, which then clears it.
     */
    public boolean mReset = false;
    /**
     * Written by parseLanguage on the IO thread and read on the main thread; volatile makes the
     * written object visible there.
     */
    public volatile JSONObject mLanJson;
    public static final int STATE_IDLE = 0;
    public String mTypeId;
    public ThemeEntity mTheme;
    public boolean mThemeDirty;

    @Override
    public final int getContentView() {
        return R.layout.preview_adjust_effect_param;
    }

    @Override
    public final void initView(View view, LayoutInflater inflater) {
        // The panel stays hidden until buildItems runs, and that happens only when the node list
        // is non-empty.
        view.setVisibility(View.GONE);
        mParamContainer = view.findViewById(R.id.paramLayout);
        // Marks adjustment as in progress on the controller; onDestroy clears the flag again.
        if (mThemeContextProvider != null) {
            mThemeContextProvider.setAdjustingParams(true);
        }
        mRightLayout = findViewById(R.id.layoutTopRight);
        mNameView = findViewById(R.id.tvParamName);
        View.OnClickListener resetListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The flag is raised before resetParams so that the first change notification of
                // the reset reports it.
                mReset = true;
                resetParams();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        mContentView.setBackground(null);
        findViewById(R.id.ivReset).setOnClickListener(resetListener);
        findViewById(R.id.tvReset).setOnClickListener(resetListener);
        // Back removes the fragment tagged "fitting_param_tag" from a ThemesResourceFragment
        // parent; fast repeat clicks are only tracked.
        findViewById(R.id.ivBack).setOnClickListener(v -> {
            if (ClickUtils.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Fragment parent = getParentFragment();
            if (parent instanceof ThemesResourceFragment) {
                Fragment paramFragment = parent.getChildFragmentManager().findFragmentByTag("fitting_param_tag");
                if (paramFragment != null && paramFragment.isAdded()) {
                    parent.getChildFragmentManager().beginTransaction().remove(paramFragment)
                            .commitAllowingStateLoss();
                }
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        final Bundle arguments = getArguments();
        // Without arguments nothing is loaded and the panel remains hidden.
        if (arguments == null) {
            return;
        }
        final String kapiParamPath = arguments.getString("kapi_param_path", "");
        mTypeId = arguments.getString("typeId", "");
        final String configJson = arguments.getString("config_json", "");
        mNameView.setText(String.format(getString(R.string.commons_modify_param), arguments.getString("type_name", "")));

        // Parsing the nodes, looking up and merging the entity, and parsing the language JSON all
        // run on an IO thread; results arrive on the main thread. Anything thrown inside subscribe
        // also goes to the error consumer.
        Single.create(new SingleOnSubscribe<ParamLoadResult>() {
                    @Override
                    public void subscribe(@NonNull SingleEmitter<ParamLoadResult> it) throws Exception {
                        if (mThemeContextProvider == null) {
                            // Signalling an error instead of returning lets the error consumer
                            // remove this fragment.
                            it.tryOnError(new NullPointerException("mThemeContextProvider null"));
                            return;
                        }
                        List<EffectNodeParamBean> params = FittingConfigFactory.parseParamList(kapiParamPath);
                        // The border key and the param key are assigned here, on the IO thread.
                        mBorderKey = arguments.getString("borderKey", "");
                        mParamKey = EffectParamEntity.buildKey(mThemeContextProvider.getCurrentTheme().getKey(), mBorderKey);
                        EffectParamEntity entity = mThemeContextProvider.getEffectParamEntity(mParamKey, mTypeId);
                        EffectParamEntity resEntity = FittingConfigFactory.createParamEntity(mParamKey, params);
                        // After this call the entity holds the generated bean list, carrying over
                        // the values saved under matching uniforms.
                        updateDBEffectBean(entity, resEntity);
                        parseLanguage(configJson);
                        ParamLoadResult result = new ParamLoadResult(0);
                        result.nodes = params;
                        result.entity = entity;
                        it.onSuccess(result);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ParamLoadResult>() {
                    @Override
                    public void accept(ParamLoadResult it) throws Exception {
                        // The load may finish after the fragment has been detached, so results are
                        // applied only while it is added.
                        if (isAdded()) {
                            mNodeParams = it.nodes;
                            mParamEntity = it.entity;
                            mEffectEngine = mThemeContextProvider.getFilterEffect(mTypeId);
                            // An empty node list leaves the panel hidden and builds no rows.
                            if (!AppUtils.isEmpty(mNodeParams)) {
                                buildItems(AdjustEffectParamFragment.this, view);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (isAdded()) {
                            // Any load failure removes this panel from its parent's fragment
                            // manager, provided it is still added.
                            getParentFragmentManager()
                                    .beginTransaction()
                                    .remove(AdjustEffectParamFragment.this)
                                    .commitAllowingStateLoss();
                        }
                    }
                });
    }

    /**
     * Carries the node list and the merged entity from the IO thread to the main-thread consumer.
     */
    public static final class ParamLoadResult {
        public List<EffectNodeParamBean> nodes;
        public EffectParamEntity entity;

        public ParamLoadResult() {
            throw null;
        }

        public ParamLoadResult(int unused) {
        }
    }

    /**
     * 动态添加多个参数item
     */
    public static void buildItems(AdjustEffectParamFragment fragment, final View view) {
        fragment.mContentView.setVisibility(View.VISIBLE);
        final int size = fragment.mNodeParams.size();
        final Resources resources = fragment.getResources();
        final int itemHeight = (int) resources.getDimension(R.dimen.preview_fitting_item_setting_height);
        final int itemMargin = (int) resources.getDimension(R.dimen.preview_fitting_item_setting_spacing);
        int pd = (int) resources.getDimension(R.dimen.preview_fitting_item_pv);
        // Worked example: 3 nodes with item height 40, spacing 8 and padding 16 give 3*40 + 2*8 +
        // 16 = 152 px.
        final int containerHeight = size * itemHeight + (size - 1) * itemMargin + pd;

        final float mt = resources.getDimension(R.dimen.preview_fitting_layout_mt);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The root is as tall as the container plus the top margin, so the container sits below
        // the title row.
        layoutParams.height = (int) (containerHeight + mt);
        view.setLayoutParams(layoutParams);

        layoutParams = fragment.mParamContainer.getLayoutParams();
        layoutParams.height = containerHeight;
        fragment.mParamContainer.setLayoutParams(layoutParams);
        fragment.mParamContainer.requestLayout();
        fragment.mContentView.setBackgroundResource(R.drawable.preview_bg_fitting_param_setting);
        // This list is read by row index, so it must hold at least as many beans as there are
        // nodes, in the same order.
        List<DBEffectParamBean> list = fragment.mParamEntity.getDBEffectParamBeanList();
        for (int i = 0; i < size; i++) {
            final EffectNodeParamBean bean = fragment.mNodeParams.get(i);
            final ParamItemViewHolder holder = new ParamItemViewHolder();
            final ViewGroup container = (ViewGroup) fragment.getLayoutInflater()
                    .inflate(R.layout.preview_item_fit_param_setting, fragment.mParamContainer, false);
            // Rows are placed by translation, not by layout: row 2 sits at
            // 2*(itemHeight+itemMargin) inside the container.
            container.setTranslationY(i * (itemHeight + itemMargin));
            final IndicatorSeekBar seekBar = container.findViewById(R.id.seekbar);
            String type = bean.getType();
            // "variable2" nodes get a two-way bar, discrete nodes get one tick per value, and
            // other nodes keep the bar's defaults.
            if ("variable2".equals(type)) {
                seekBar.setTwoWay(true);
            } else {
                if (bean instanceof DiscreteNodeBean) {
                    final DiscreteNodeBean discreteNodeBean = (DiscreteNodeBean) bean;
                    List<?> values = discreteNodeBean.getValueList();
                    seekBar.setTickCount(values.size());
                }
            }
            seekBar.setOnTouchListener(new SeekBarTouchListener(fragment));

            fragment.mParamContainer.addView(container);
            final TextView indicator = container.findViewById(R.id.tvIndicator);
            final TextView nameView = container.findViewById(R.id.tvName);
            final TextView valueView = container.findViewById(R.id.tvValue);
            holder.container = container;
            holder.valueView = valueView;
            holder.seekBar = seekBar;
            holder.indicatorView = indicator;
            // The holder is appended at index i, which matches the node's index for resetParams.
            fragment.mItemViews.add(holder);
            seekBar.setOnSeekChangeListener(new ParamSeekChangeListener(fragment, holder, bean));
            String label = bean.getName();
            if (label == null) {
                label = "";
            } else {
                String language = label;
                // 如果存在翻译结果则覆盖
                if (fragment.mLanJson != null) {
                    // optString returns an empty string for a missing key, so untranslated labels
                    // keep their original text.
                    language = fragment.mLanJson.optString(label);
                    if (!TextUtils.isEmpty(language)) {
                        label = language;
                    }
                }
            }
            nameView.setText(label);
            // The stored value is converted to a percentage and applied through updateItemValue,
            // which sets the labels, the engine value and the entity before the bar is moved.
            int defaultProgressProgress = bean.calculatePercentFromValue(list.get(i).getUniformValueMask());
            fragment.updateItemValue(defaultProgressProgress, holder, bean);
            seekBar.setProgress(defaultProgressProgress);
        }
        // Animates an int from the screen height down to 0 over 200 ms with a decelerating curve;
        // the listener receives each step.
        ValueAnimator animator = ValueAnimator.ofInt(com.renvizo.common.utils.ScreenUtils2.getScreenHeight(), 0);
        animator.setDuration(200);
        animator.setInterpolator(new LinearOutSlowInInterpolator());
        animator.addUpdateListener(new ContentSlideUpdateListener(fragment, animator));
        animator.start();
    }

    public static View getFragmentContentView(AdjustEffectParamFragment fragment) {
        return fragment.mContentView;
    }

    /**
     * 解析语言json
     */
    private void parseLanguage(String in_json) {
        // With empty config, mLanJson stays null and no labels are translated.
        if (TextUtils.isEmpty(in_json)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(in_json);
            JSONObject root = config.optJSONObject("language");
            if (root == null) {
                return;
            }
            // The device language code, for example "en", picks the sub-object; "default" is the
            // fallback, and if neither exists mLanJson stays null.
            String lan = Locale.getDefault().getLanguage();
            mLanJson = root.optJSONObject(lan);
            if (mLanJson == null) {
                mLanJson = root.optJSONObject("default");
            }
        } catch (JSONException e) {
            Logger2.logError("AdjustEffectParamFragment", "parseLan error", e);
        }
    }

    /**
     * 用新生成的节点列表替换，保留旧节点中已保存的参数
     */
    private void updateDBEffectBean(EffectParamEntity entity, EffectParamEntity fromGenerate) {
        if (fromGenerate == null) {
            return;
        }
        List<DBEffectParamBean> newParams = fromGenerate.getDBEffectParamBeanList();
        // The stored entity must be non-null here, or this call throws and the load fails.
        List<DBEffectParamBean> oldParams = entity.getDBEffectParamBeanList();
        if (oldParams != null) {
            // Saved beans are keyed by bind uniform; if two share a uniform, the later one wins.
            HashMap<Object, DBEffectParamBean> map = new HashMap<>();
            for (DBEffectParamBean bean : oldParams) {
                map.put(bean.getBindUniform(), bean);
            }
            for (DBEffectParamBean bean : newParams) {
                DBEffectParamBean oldBean = map.get(bean.getBindUniform());
                if (oldBean == null) {
                    continue;
                }
                // New beans with a matching saved uniform take its parameters; unmatched new beans
                // keep their generated defaults, and saved uniforms absent from the new list are
                // dropped.
                bean.copyParam(oldBean);
            }
        }
        // The stored entity adopts the generated compose key and bean list, so it becomes the
        // merged result.
        entity.setComposeKey(fromGenerate.getComposeKey());
        entity.setDBEffectParamBeanList(fromGenerate.getDBEffectParamBeanList());
    }

    /**
     * @param progress 0-100
     */
    public final void updateItemValue(int progress, ParamItemViewHolder holder, EffectNodeParamBean paramBean) {
        if (paramBean instanceof ContinuousNodeBean) {//滑动条
            final ContinuousNodeBean bean = (ContinuousNodeBean) paramBean;
            // Example: min 0, max 200 and progress 25 give 0 + 200*25/100 = 50, shown as "50";
            // fractions are truncated.
            float value = bean.getMinValue() + (bean.getMaxValue() - bean.getMinValue()) * progress / 100.0f;
            String text = String.valueOf((int) value);
            holder.indicatorView.setText(text);
            holder.valueView.setText(text);
        } else if (paramBean instanceof DiscreteNodeBean) {//分点
            final DiscreteNodeBean bean = (DiscreteNodeBean) paramBean;
            List<String> keys = bean.getNameList();
            // Example: 5 names at progress 60 give round(4*0.6) = round(2.4) = 2, which is the
            // third name.
            int index = Math.round((keys.size() - 1) * progress / 100f);
            String text = keys.get(index);
            if (text == null) {
                text = "";
            } else {
                String lan = text;
                // 如果存在翻译结果则覆盖
                if (mLanJson != null) {
                    lan = mLanJson.optString(text);
                    if (!TextUtils.isEmpty(lan)) {
                        text = lan;
                    }
                }
            }
            holder.indicatorView.setText(text);
            holder.valueView.setText(text);
        }
        // The indicator moves along the bar width minus 32 dp; with integer math, progress 50 on a
        // 300 px track gives an offset of 150.
        int trackWidth = holder.seekBar.getWidth() - DensityUtils.dp2px(getContext(), 32.0F);
        holder.indicatorView.setTranslationX(progress * trackWidth / 100);
        // Without an engine or controller only the labels change; nothing is written to the engine
        // or the entity.
        if (mEffectEngine == null || mThemeContextProvider == null) {
            return;
        }
        float finalValue = paramBean.calculateSDKValue(progress);
        mEffectEngine.setUniformValue(finalValue, paramBean.getBindingUniform());
        for (DBEffectParamBean bean : mParamEntity.getDBEffectParamBeanList()) {
            // The first entity bean whose uniform compares equal with == receives the new value.
            if (bean.getBindUniform() == paramBean.getBindingUniform()) {
                bean.setUniformValueMask(finalValue);
                break;
            }
        }
        // The controller learns of the change with the current reset flag, which is then cleared
        // for later calls.
        mThemeContextProvider.onEffectParamChanged(mReset);
        mReset = false;
    }

    /**
     * 重置数据
     */
    public final void resetParams() {
        Logger2.logInfo("AdjustEffectParamFragment", "resetParam", null);
        // Requires buildItems to have run, because mItemViews is read by the same index as
        // mNodeParams.
        for (int i = 0; i < mNodeParams.size(); i++) {
            final EffectNodeParamBean bean = mNodeParams.get(i);
            final ParamItemViewHolder holder = mItemViews.get(i);
            int currentProgress = bean.getDefaultUIProgress();
            updateItemValue(currentProgress, holder, bean);
            holder.seekBar.setProgress(currentProgress);
        }
        Migration1To2 migration = ResourceDataBase.migration1To2;
        // The entity is saved once all rows hold their defaults, so the reset persists.
        ResourceDataBase.DatabaseHolder.instance.getBorderDao().save(mParamEntity);
    }

    /**
     * 隐藏顶部参数名和其他参数项，只显示当前项的指示器
     */
    public static void focusItem(AdjustEffectParamFragment fragment, final ParamItemViewHolder holder) {
        fragment.mRightLayout.setVisibility(View.GONE);
        fragment.mNameView.setVisibility(View.GONE);
        fragment.mContentView.setBackground(null);
        holder.indicatorView.setVisibility(View.VISIBLE);
        // The indicator is placed at the current progress percentage of the full bar width.
        int w = holder.seekBar.getWidth();
        holder.indicatorView.setTranslationX(w * holder.seekBar.getProgress() / 100);
        fragment.mParamContainer.setBackground(null);
        // Rows are matched by identity, so only the touched row stays visible.
        for (ParamItemViewHolder item : fragment.mItemViews) {
            if (item == holder) {
                continue;
            }
            item.container.setVisibility(View.GONE);
        }
    }

    /**
     * 恢复顶部参数名和其他参数项，隐藏当前项的指示器
     */
    public static void unfocusItem(AdjustEffectParamFragment fragment, ParamItemViewHolder holder) {
        fragment.mRightLayout.setVisibility(View.VISIBLE);
        fragment.mNameView.setVisibility(View.VISIBLE);
        holder.indicatorView.setVisibility(View.GONE);
        // Restores the panel background that focusItem cleared.
        fragment.mContentView.setBackgroundResource(R.drawable.preview_bg_fitting_param_setting);
        for (ParamItemViewHolder item : fragment.mItemViews) {
            if (item == holder) {
                continue;
            }
            item.container.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the adjusting flag set in initView.
        if (mThemeContextProvider != null) {
            mThemeContextProvider.setAdjustingParams(false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onStop() {
        super.onStop();
        //保存修改结果
        if (mTheme != null && mThemeDirty) {
            Migration1To2 migration = ResourceDataBase.migration1To2;
            ResourceDataBase.DatabaseHolder.instance.getFittingCustomParamsDao().save(mTheme);
        }
    }

    /**
     * Views of one parameter row, filled in buildItems and found by index in resetParams or by
     * identity in focusItem and unfocusItem.
     */
    public static final class ParamItemViewHolder {
        public IndicatorSeekBar seekBar;
        public TextView indicatorView;
        public TextView valueView;
        public ViewGroup container;

        public ParamItemViewHolder() {
        }
    }
}
