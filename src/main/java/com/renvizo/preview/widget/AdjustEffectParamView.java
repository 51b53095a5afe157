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
import com.renvizo.preview.ImportEditActivityV2;
import com.renvizo.preview.R;
import com.renvizo.preview.bean.ContinuousNodeBean;
import com.renvizo.preview.bean.DBEffectParamBean;
import com.renvizo.preview.bean.DiscreteNodeBean;
import com.renvizo.preview.bean.EffectNodeParamBean;
import com.renvizo.preview.bean.MediaEffectInfo;
import com.renvizo.preview.db.entity.EffectParamEntity;
import com.renvizo.preview.db.entity.ThemeEntity;
import com.renvizo.preview.utils.FittingConfigManager;
import com.renvizo.preview.utils.border.FittingConfig;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import player.PlayerController;

/**
 * Panel of sliders for one effect's uniforms, writing each change into the filter, the stored
 * param entity and, inside the import editor, the media's fitting config.
 */
public class AdjustEffectParamView extends FrameLayout {

    public String resKey;
    public String effectKey;
    public FilterEffect filterEffect;
    public PlayerController playerController;
    public List<EffectNodeParamBean> paramNodes;
    public EventListener eventListener;
    public String selectedName;
    public final TextView paramNameView;
    public final View rootView;
    public final ViewGroup paramLayout;
    public volatile JSONObject nameJson;
    public boolean isEnabled;
    public EffectParamEntity paramEntity;
    public ThemeEntity theme;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public final ArrayList<ParamItemHolder> holders = new ArrayList<>();
    public String defaultResKey = "";
    public String lastAction;
    public static final int DEFAULT_VALUE = 0;
    public String tempText = "";
    public String unit = "";
    public String hint = "";
    public final HashMap<String, Integer> valueMap = new HashMap<>();
    public final HashMap<String, ParamConfig> paramMap = new HashMap<>();

    /**
     * Forwarded to the next player refresh and then reset, so a requested notify applies to one
     * refresh only.
     */
    public boolean pendingNotify = false;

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
        // the flag is only cleared on detach.
        if (playerController != null) {
            playerController.setAdjusting(true);
        }
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.preview_adjust_effect_param_film, this);
        paramLayout = rootView.findViewById(R.id.paramLayout);
        paramNameView = findViewById(R.id.tvParamName);
        rootView.setBackground(null);
        findViewById(R.id.iv_close).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.iv_confirm).setOnClickListener(new ConfirmClickListener(this));

    }

    public void setOnEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    @Override
    public final void onDetachedFromWindow() {
        if (playerController != null) {
            playerController.setAdjusting(false);
        }
        // Clearing rather than disposing keeps the container usable if the view is attached again.
        disposables.clear();
        super.onDetachedFromWindow();
    }

    /**
     * Turns the stored uniform mask at index into a 0..100 percent, positions the slider and
     * caches the percent under the node name.
     */
    public final void bindParamItem(
            List<DBEffectParamBean> dbBeans,
            int index,
            EffectNodeParamBean bean,
            ParamItemHolder holder) {
        int percent = bean.calculatePercentFromValue(dbBeans.get(index).getUniformValueMask());
        // The slider takes -1..1, so a percent of 75 gives 0.75*2-1 = 0.5. It is posted so the
        // camera view has been laid out first.
        holder.camera.post(new ProgressRunnable(holder, percent / 100.0f * 2 - 1));
        String key = bean.getName();
        valueMap.put(key, percent);
        updateValueLabel(percent, holder, bean);
    }

    /**
     * Shows the percent as a value or name, moves the floating label, and pushes the new value
     * into the effect and the stored beans.
     */
    public final void updateValueLabel(int percent, ParamItemHolder holder, EffectNodeParamBean bean) {
        if (bean instanceof ContinuousNodeBean) {
            ContinuousNodeBean continuousNodeBean = (ContinuousNodeBean) bean;
            float max = continuousNodeBean.getMaxValue();
            float min = continuousNodeBean.getMinValue();
            // Linear map truncated to an int, e.g. min 0, max 200, percent 30 gives "60".
            String progressStr = String.valueOf((int) ((max - min) * percent / 100.0f + min));
            holder.floatLabel.setText(progressStr);
            holder.valueLabel.setText(progressStr);
        } else if (bean instanceof DiscreteNodeBean) {
            List<String> nameList = ((DiscreteNodeBean) bean).getNameList();
            // Rounds percent onto list indices, e.g. 5 names at 60% gives index round(2.4) = 2. An
            // empty list throws here.
            String showName = nameList.get(Math.round((nameList.size() - 1) * percent / 100.0f));
            if (showName == null) {
                showName = "";
            } else if (nameJson != null) {
                // A translated name in nameJson replaces the raw name when one is present and not
                // empty.
                String nameToJson = nameJson.optString(showName);
                if (!TextUtils.isEmpty(nameToJson)) {
                    showName = nameToJson;
                }
            }
            holder.floatLabel.setText(showName);
            holder.valueLabel.setText(showName);
        }
        // Slides the label across the slider width minus 32dp, e.g. 50% of (400-96)px = 152px; the
        // last multiplication and division are integer.
        holder.floatLabel.setTranslationX((holder.camera.getWidth() - DensityUtils.dp2px(getContext(), 32.0f)) * percent / 100);
        // Without both the filter and the player the labels update but no value is written.
        if (filterEffect != null && playerController != null) {
            float value = bean.calculateSDKValue(percent);
            filterEffect.setUniformValue(value, bean.getBindingUniform());
            // Only the first bean bound to this uniform is updated, because the loop breaks after
            // the first match.
            for (DBEffectParamBean dbBean : paramEntity.getDBEffectParamBeanList()) {
                if (dbBean.getBindUniform() != bean.getBindingUniform()) {
                    continue;
                }
                dbBean.setUniformValueMask(value);
                if (this.getContext() instanceof ImportEditActivityV2) {
                    ImportEditActivityV2 activity = (ImportEditActivityV2) this.getContext();
                    String resourceKey = resKey;
                    // The uniform is widened to float, so the fitting beans below are matched by
                    // float equality.
                    float uniform = (float) bean.getBindingUniform();
                    // keep the fitting config of the edited media in sync
                    MediaEffectInfo mediaEffectInfo = activity.mediaEffectInfo;
                    if (mediaEffectInfo != null && resourceKey != null) {
                        Map<String, FittingConfig> fittingConfigMap = mediaEffectInfo.mFittingConfigMap;
                        if (fittingConfigMap != null) {
                            FittingConfig config = fittingConfigMap.get(resourceKey);
                            if (config != null) {
                                Logger2.log("ImportEditActivityV2", "onFittingParamChanged");
                                List<DBEffectParamBean> fittingBeans = config.getEffectParamList();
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
                    }
                }
                break;
            }
            playerController.refresh(pendingNotify);
            pendingNotify = false;
        }
    }

    /**
     * Clears the backgrounds and hides every other row. In the film skin all rows stay visible so
     * several uniforms can be adjusted together.
     */
    public static void hideOtherHolders(AdjustEffectParamView view, ParamItemHolder currentHolder) {
        view.rootView.setBackground(null);
        view.paramLayout.setBackground(null);
        // allow to change adjustment of multiple uniform in film skin
        if (SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        for (ParamItemHolder holder : view.holders) {
            if (holder == currentHolder) {
                continue;
            }
            holder.container.setVisibility(GONE);
        }
    }

    /**
     * Undoes hideOtherHolders by showing every row again and hiding the floating label of the
     * current one.
     */
    public static void restoreHolder(AdjustEffectParamView view, ParamItemHolder currentHolder) {
        currentHolder.floatLabel.setVisibility(GONE);
        for (ParamItemHolder holder : view.holders) {
            if (holder == currentHolder) {
                continue;
            }
            holder.container.setVisibility(VISIBLE);
        }
    }

    /**
     * Stores the edited entity as a fitting snapshot. This runs only in the film skin and never
     * inside the import editor, which edits the media's config directly.
     */
    public static void saveFittingConfig(AdjustEffectParamView adjustView) {
        if (!SkinUtils.isFilmSkinEnabled()) {
            return;
        }
        if (adjustView.getContext() instanceof ImportEditActivityV2) {
            return;
        }
        FittingConfigManager.FittingConfigSnapshot snapshot =
                FittingConfigManager.getInstance().getSnapshot(adjustView.resKey);
        FittingConfig config = null;
        // Without a cached snapshot, -1 is passed on for the timestamp and version.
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
            // A new config takes defaultResKey, but it is saved under resKey.
            config.setResKey(adjustView.defaultResKey);
        }
        config.setEffectParamEntity(adjustView.paramEntity);
        FittingConfigManager.getInstance().saveSnapshot(adjustView.resKey, config, timestamp, version);
    }

    public static final class ParamItemHolder {
        public ViewGroup container;
        public CameraValueAdjustView camera;
        public TextView valueLabel;
        public TextView floatLabel;
    }

    public static final class ParamConfig {

        public EffectParamEntity entity;
        public List<EffectNodeParamBean> nodes;

        public ParamConfig() {
            // The no-arg constructor always throws, so instances have to come from the int
            // overload.
            throw null;
        }

        public ParamConfig(int unused) {
        }

    }

    /**
     * Width for a row of pointCount items: 80dp plus 48dp for each point plus spacing between
     * them; a single item gets 32dp+20dp extra. A count of zero or less returns 80dp.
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
