/*
 * Fills a panel of slider rows in two steps. loadParams builds a ParamConfig with the fitting's
 * nodes and an entity of start values, and showParams turns it into one row per node; onLoadFailed
 * sends onBack instead. Each row's seek listener is built from the panel, the row's holder and its
 * node. updateValueLabel, run from bindParamItem with each start percent, shows the value. Once a
 * filter effect and a controller are known, it also writes the value to the filter, to paramBean's
 * bean list and to the controller's fitting config for fitTypeId, then refreshes. The static
 * helpers hide and restore rows around one slider and save paramBean as a fitting config snapshot.
 */
package com.renvizo.preview.widget;

import AppLogger.Logger2;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.SkinUtils;
import com.renvizo.core.FilterEffect;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.ContinuousNodeBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.DiscreteNodeBean;
import com.renvizo.preview.bean.EffectNodeParamBean;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigFactory;
import com.renvizo.preview.utils.FittingConfigManager;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import controller.PlayerController;

/**
 * Panel of sliders for one effect's uniforms, writing each change into the filter, the stored
 * param entity and the host's fitting config, then asking the host to render again.
 */
public class AdjustEffectParamView extends FrameLayout {

    /**
     * Key of the effect being edited. It picks the filter effect from the controller, the fitting
     * config in the controller's map, and the snapshot that saveFittingConfig reads and writes.
     */
    public String fitTypeId;
    /**
     * Combined with the theme key to build the compose key of the generated param entity.
     */
    public String fitTypeKey;
    /**
     * Looked up in showParams. While it or controller is null, a new percent only updates the
     * labels.
     */
    public FilterEffect filterEffect;
    public PlayerController controller;
    /**
     * Nodes in row order; entry i belongs to paramHolders entry i.
     */
    public List<EffectNodeParamBean> paramConfigs;
    public EventListener eventListener;
    public String lastEffectName;
    public final TextView titleView;
    public final View rootView;
    public final ViewGroup paramLayout;
    /**
     * Written by loadParams and read by showParams and updateValueLabel, hence volatile. It maps a
     * raw node or option name to its localized label.
     */
    public volatile JSONObject nameJson;
    public boolean isEnabled;
    /**
     * Entity whose bean list updateValueLabel writes each new value into; saveFittingConfig stores
     * it.
     */
    public EffectParamEntity paramBean;
    /**
     * A null theme gives an empty theme part in the compose key.
     */
    public ThemeEntity themeEntity;
    /**
     * Cleared on detach, which disposes every subscription it holds.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final ArrayList<ParamHolder> paramHolders = new ArrayList<>();
    /**
     * Res key given to a fitting config that saveFittingConfig has to create because no snapshot
     * exists.
     */
    public String defaultResKey = "";
    public String lastAction;
    public static final int DEFAULT_VALUE = 0;
    public String tempText = "";
    public String unit = "";
    public String hint = "";
    /**
     * Node name to start percent, refilled on each showParams. Nodes sharing a name keep only the
     * last value.
     */
    public final HashMap<String, Integer> pendingValues = new HashMap<>();
    public final HashMap<String, ParamConfig> paramMap = new HashMap<>();
    /** Names of the nodes bound since the panel was last filled, in order. */
    public final ArrayList<String> pendingKeys = new ArrayList<>();
    /** The fitting whose parameters the panel edits, as the photo edit sheet sets them. */
    public String paramPath;
    /**
     * JSON whose "language" object holds name tables per language code, with "default" as the
     * fallback table.
     */
    public String configJson;
    public String effectName;
    public String fitTypeName;
    /** The host's stored parameters of this fit type (null: start from the fitting's defaults). */
    public EffectParamEntity effectParams;

    /**
     * Passed to the next controller refresh and then reset, so one request affects one refresh
     * only.
     */
    public boolean pendingNotify = false;

    /**
     * Callbacks to the host; onBack is also sent when loading fails.
     */
    public interface EventListener {
        void onFlagChanged(boolean enabled);

        void onConfirm();

        void onBack();
    }

    public AdjustEffectParamView(@NonNull Context context) {
        this(context, null);
    }

    public AdjustEffectParamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The field is always null while the constructor runs, so this branch never fires here;
        // the flag is set when the params are shown and cleared on detach.
        if (controller != null) {
            controller.setAdjusting(true);
        }
        // Inflating with this as root attaches the layout's views to the panel, so rootView is the
        // panel itself.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.preview_adjust_effect_param_film, this);
        paramLayout = rootView.findViewById(R.id.paramLayout);
        titleView = findViewById(R.id.tvParamName);
        rootView.setBackground(null);
        // Both listeners get the panel so they can reach its state when tapped.
        findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.iv_confirm).setOnClickListener(new ConfirmClickListener(this));

    }

    /**
     * Reads the fitting's parameter nodes from paramPath (io thread) and the values to start from:
     * the host's stored ones where a uniform has one, else the node defaults. Emits a ParamConfig.
     */
    public final void loadParams(SingleEmitter<Object> emitter) throws Exception {
        List<EffectNodeParamBean> nodes = FittingConfigFactory.parseParamList(paramPath);
        String themeKey = themeEntity != null ? themeEntity.getKey() : "";
        EffectParamEntity generated = FittingConfigFactory.createParamEntity(
                EffectParamEntity.buildKey(themeKey, fitTypeKey), nodes);
        // Without stored params, the generated entity, which holds only node defaults, is used as
        // it is.
        EffectParamEntity entity = effectParams != null ? effectParams : generated;
        // Merges only when the host gave stored params and the fitting produced an entity. Each
        // generated bean takes the values of the first old bean bound to the same uniform; beans
        // with no match keep their defaults.
        if (entity != generated && generated != null) {
            List<DBEffectParamBean> oldBeans = entity.getDBEffectParamBeanList();
            if (oldBeans != null) {
                for (DBEffectParamBean bean : generated.getDBEffectParamBeanList()) {
                    for (DBEffectParamBean oldBean : oldBeans) {
                        if (oldBean.getBindUniform() == bean.getBindUniform()) {
                            bean.copyParam(oldBean);
                            break;
                        }
                    }
                }
            }
            // The stored entity then takes the generated key and bean list. Its entries follow the
            // current node list, and old beans for uniforms no longer present drop out.
            entity.setComposeKey(generated.getComposeKey());
            entity.setDBEffectParamBeanList(generated.getDBEffectParamBeanList());
        }
        // With no config JSON, or a JSON without a language object, nameJson keeps what it held
        // before. Invalid JSON throws out of this method.
        if (!TextUtils.isEmpty(configJson)) {
            JSONObject language = new JSONObject(configJson).optJSONObject("language");
            if (language != null) {
                // Example: with device language "en", the "en" table is used. If it is absent, the
                // "default" table is used, and if that is absent too, nameJson becomes null.
                JSONObject names = language.optJSONObject(Locale.getDefault().getLanguage());
                nameJson = names != null ? names : language.optJSONObject("default");
            }
        }
        ParamConfig result = new ParamConfig(0);
        result.nodes = nodes;
        result.entity = entity;
        emitter.onSuccess(result);
    }

    /** Fills the panel with one slider row per node, each at its start value (main thread). */
    public final void showParams(Object loaded) {
        ParamConfig result = (ParamConfig) loaded;
        paramConfigs = result.nodes;
        paramBean = result.entity;
        // Without a controller, the filter effect is not fetched and the adjusting flag is not
        // set.
        if (controller != null) {
            filterEffect = controller.getFilterEffect(fitTypeId);
            controller.setAdjusting(true);
        }
        // Everything bound by an earlier call is dropped first, so loading again does not
        // duplicate rows or pending entries.
        paramLayout.removeAllViews();
        paramHolders.clear();
        pendingValues.clear();
        pendingKeys.clear();
        // bindParamItem reads entry i of this list for node i. The list must be in node order with
        // at least as many entries as there are nodes.
        List<DBEffectParamBean> dbBeans = paramBean.getDBEffectParamBeanList();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < paramConfigs.size(); i++) {
            EffectNodeParamBean bean = paramConfigs.get(i);
            ParamHolder holder = new ParamHolder();
            holder.container = (ViewGroup) inflater.inflate(R.layout.preview_item_adjust_param_film, paramLayout, false);
            holder.camera = holder.container.findViewById(R.id.cameraValueAdjust);
            holder.valueLabel = holder.container.findViewById(R.id.tvValue);
            holder.floatLabel = holder.container.findViewById(R.id.tvIndicator);
            String name = bean.getName() == null ? "" : bean.getName();
            // optString gives an empty string for a missing name, and the raw node name is shown
            // then.
            String translated = nameJson != null ? nameJson.optString(name) : "";
            ((TextView) holder.container.findViewById(R.id.tvName)).setText(TextUtils.isEmpty(translated) ? name : translated);
            holder.camera.setSeekChangeListener(new AdjustParamSeekListener(this, holder, bean));
            paramLayout.addView(holder.container);
            paramHolders.add(holder);
            // Binding posts the start position and sets the labels. If a filter effect is already
            // known, it also writes the start value to it.
            bindParamItem(dbBeans, i, bean, holder);
        }
    }

    /** The parameters could not be read: the panel closes as on back. */
    public final void onLoadFailed(Throwable error) {
        Logger2.log("AdjustEffectParamView", "load params failed: " + error);
        if (eventListener != null) {
            eventListener.onBack();
        }
    }

    public void setOnEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching ends the adjusting mode that showParams switched on.
        if (controller != null) {
            controller.setAdjusting(false);
        }
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Starts one row from its stored value. The node turns the bean's mask value into a 0..100
     * percent, which feeds the slider, the pending maps and updateValueLabel.
     */
    public final void bindParamItem(
            List<DBEffectParamBean> dbBeans,
            int index,
            EffectNodeParamBean bean,
            ParamHolder holder) {
        int percent = bean.calculatePercentFromValue(dbBeans.get(index).getUniformValueMask());
        // The slider takes -1..1: percent 0 gives -1, 50 gives 0 and 75 gives 0.5. Posting defers
        // the call to the view's message queue.
        holder.camera.post(new ProgressRunnable(holder, percent / 100.0f * 2 - 1));
        String key = bean.getName();
        pendingValues.put(key, percent);
        pendingKeys.add(key);
        updateValueLabel(percent, holder, bean);
    }

    public final void updateValueLabel(int percent, ParamHolder holder, EffectNodeParamBean bean) {
        if (bean instanceof ContinuousNodeBean) {
            ContinuousNodeBean continuousNodeBean = (ContinuousNodeBean) bean;
            float max = continuousNodeBean.getMaxValue();
            float min = continuousNodeBean.getMinValue();
            // Continuous nodes show min + (max - min) * percent / 100, truncated to int. With min
            // -100, max 100 and percent 75, this gives 50.
            String progressStr = String.valueOf((int) ((max - min) * percent / 100.0f + min));
            holder.floatLabel.setText(progressStr);
            holder.valueLabel.setText(progressStr);
        } else if (bean instanceof DiscreteNodeBean) {
            List<String> nameList = ((DiscreteNodeBean) bean).getNameList();
            // Discrete nodes pick the name at round((count - 1) * percent / 100); with 4 names, 50
            // gives round(1.5) = 2, the third name. A null entry shows as empty, and a name is
            // localized when nameJson has it.
            String showName = nameList.get(Math.round((nameList.size() - 1) * percent / 100.0f));
            if (showName == null) {
                showName = "";
            } else if (nameJson != null) {
                String nameToJson = nameJson.optString(showName);
                if (!TextUtils.isEmpty(nameToJson)) {
                    showName = nameToJson;
                }
            }
            holder.floatLabel.setText(showName);
            holder.valueLabel.setText(showName);
        }
        // The indicator moves across the bar width minus 32dp. A 400 px bar with 32dp at 96 px
        // puts it at 152 px for percent 50.
        holder.floatLabel.setTranslationX((holder.camera.getWidth() - DensityUtils.dp2px(getContext(), 32.0f)) * percent / 100);
        // Until showParams has found both, only the labels change.
        if (filterEffect != null && controller != null) {
            float value = bean.calculateSDKValue(percent);
            filterEffect.setUniformValue(value, bean.getBindingUniform());
            // Only the first bean bound to this uniform is updated. The loop ends after it whether
            // or not the fitting config had a match.
            for (DBEffectParamBean dbBean : paramBean.getDBEffectParamBeanList()) {
                if (dbBean.getBindUniform() != bean.getBindingUniform()) {
                    continue;
                }
                dbBean.setUniformValueMask(value);
                // keep the host's fitting config of this fit type in sync; the uniform is widened
                // to float, so the fitting beans below are matched by float equality.
                float uniform = (float) bean.getBindingUniform();
                Map<String, FittingConfig> fittingConfigMap = controller.getFittingConfigMap();
                if (fittingConfigMap != null && fitTypeId != null) {
                    FittingConfig config = fittingConfigMap.get(fitTypeId);
                    if (config != null) {
                        Logger2.log("ImportEditActivityV2", "onFittingParamChanged");
                        List<DBEffectParamBean> fittingBeans = config.getDbEffectParamBeans();
                        if (fittingBeans != null) {
                            for (DBEffectParamBean fittingBean : fittingBeans) {
                                if (fittingBean.getBindUniform() == uniform) {
                                    fittingBean.setUniformValueMask(value);
                                    Logger2.log("ImportEditActivityV2", "onFittingParamChanged match");
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            }
            // The refresh runs on every call that has a filter and a controller, even when no bean
            // matched.
            controller.refresh(pendingNotify);
            pendingNotify = false;
        }
    }

    /**
     * Clears the panel backgrounds. Outside the film skin, it also hides every row except
     * currentHolder; restoreHolder shows them again.
     */
    public static void hideOtherHolders(AdjustEffectParamView view, ParamHolder currentHolder) {
        view.rootView.setBackground(null);
        view.paramLayout.setBackground(null);
        // allow to change adjustment of multiple uniform in film skin
        if (SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        for (ParamHolder holder : view.paramHolders) {
            if (holder == currentHolder) {
                continue;
            }
            holder.container.setVisibility(GONE);
        }
    }

    /**
     * Hides the current row's floating label and makes every other row visible. The backgrounds
     * cleared by hideOtherHolders stay cleared.
     */
    public static void restoreHolder(AdjustEffectParamView view, ParamHolder currentHolder) {
        currentHolder.floatLabel.setVisibility(GONE);
        for (ParamHolder holder : view.paramHolders) {
            if (holder == currentHolder) {
                continue;
            }
            holder.container.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores paramBean as the fitting config snapshot of fitTypeId. This happens only in the film
     * skin, and only when the controller is null or reports no extra tab.
     */
    public static void saveFittingConfig(AdjustEffectParamView adjustView) {
        if (!SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        if (adjustView.controller != null && adjustView.controller.hasExtraTab()) {
            return;
        }
        FittingConfigManager.FittingConfigSnapshot snapshot =
                FittingConfigManager.getInstance().getSnapshot(adjustView.fitTypeId);
        FittingConfig config = null;
        // With no snapshot, timestamp and version go to saveSnapshot as -1.
        long timestamp = -1;
        int version = -1;
        if (snapshot != null) {
            config = snapshot.config;
            timestamp = snapshot.timestamp;
            version = snapshot.version;
        }
        // 如果获取不到缓存则创建对象
        if (config == null) {
            config = new FittingConfig();
            // A new config takes defaultResKey, but it is saved under fitTypeId.
            config.setResKey(adjustView.defaultResKey);
        }
        // A cached config is changed in place and saved back with its old timestamp and version.
        config.setEffectParamEntity(adjustView.paramBean);
        FittingConfigManager.getInstance().saveSnapshot(adjustView.fitTypeId, config, timestamp, version);
    }

    /**
     * Views of one slider row, as showParams finds them in the inflated item.
     */
    public static final class ParamHolder {
        public ViewGroup container;
        public CameraValueAdjustView camera;
        public TextView valueLabel;
        public TextView floatLabel;
    }

    public static final class ParamConfig {

        public EffectParamEntity entity;
        public List<EffectNodeParamBean> nodes;

        public ParamConfig() {
            throw null;
        }

        /**
         * loadParams creates the result with this constructor, whose argument is not read, and
         * then fills both fields.
         */
        public ParamConfig(int unused) {
        }

    }

    /**
     * Width for a row of pointCount setting points: the base width, one point width per point,
     * item spacing between neighbours, and extra padding and margin for a single point. Example: 3
     * points give base + 3 × point + 2 × spacing, while zero or fewer points give the base only.
     */
    public static int calculateContentWidth(Resources res, int pointCount) {
        int point2point = (int) res.getDimension(R.dimen.common_80dp);
        if (pointCount <= 0) {
            return point2point;
        }
        int spacePoint = (int) res.getDimension(R.dimen.common_48dp);
        // 设置项之间的间距
        int spaceItem = (int) res.getDimension(R.dimen.preview_fitting_item_setting_spacing);
        // extra spacing when there is only one item
        int spacePadding = (pointCount == 1 ? (int) res.getDimension(R.dimen.common_32dp) : 0);
        int spaceMargin = (pointCount == 1 ? (int) res.getDimension(R.dimen.common_20dp) : 0);
        return point2point + spacePoint * pointCount + spaceItem * (pointCount - 1) + spacePadding + spaceMargin;
    }
}
