/*
 * Shows a list of subscription plans as selectable cards in a RecyclerView, and styles each card
 * according to which layout mode its plan reports. setPlans copies the list and picks the first
 * selection. onCreateViewHolder inflates a card and applies optional fixed sizes, and
 * onBindViewHolder chooses a branch for each plan that fills the price, strike price, per-week
 * price and best-value label through the static bind helpers. Those helpers share formatPrice for
 * currency prefixes and applyPriceText for the two-size "price /unit" text. Holders are recycled,
 * so every branch sets the visibility and styling of each view it touches, and nothing carries
 * over from a previous plan.
 */
package com.renvizo.paywall.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.TypefaceSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.FontUtils;
import com.renvizo.paywall.common.R;

import pricing.PriceFormatter;
import paywallplan.SubscribePlan;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps plans in a raw ArrayList, so each read casts to SubscribePlan; the selection is tracked
 * only by index and drives the selected card background.
 */
public class SubscribePlanAdapter extends RecyclerView.Adapter {
    public interface PlanClickListener {
        void onPlanClick(SubscribePlan plan, int position);
    }

    public final LayoutInflater inflater;
    /**
     * Replaced as a whole by setPlans; getItemCount and binding both read it, so any change needs
     * a matching notify call.
     */
    public ArrayList plans = new ArrayList();
    /**
     * Index into plans of the highlighted card, or NO_POSITION (-1) when the list is empty;
     * getSelectedPlan treats any out-of-range value as no selection.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;
    public PlanClickListener planClickListener;
    /**
     * Drawable resource for the selected card; 0 falls back to the default selected background in
     * onBindViewHolder.
     */
    public final int selectedBackground;
    /**
     * Pixel height forced on each card at creation; 0 or less keeps the layout's own height.
     */
    public final int itemHeight;
    /**
     * Plan-name text size in pixels, applied only when greater than 0; otherwise the layout size
     * stays.
     */
    public int planTextSize;
    /**
     * Top margin in pixels for leftPrice and bestValueLabel, applied only when greater than 0, so
     * setting it back to 0 does not reset margins already applied to recycled views.
     */
    public int itemTopMargin;
    /**
     * Fixed pixel height for the best-value label; 0 or less leaves the label's layout as
     * inflated.
     */
    public final int bestValueHeight;

    public SubscribePlanAdapter(Context context, int itemHeight, int selectedBackground, int bestValueHeight) {
        inflater = LayoutInflater.from(context);
        this.itemHeight = itemHeight;
        this.selectedBackground = selectedBackground;
        this.bestValueHeight = bestValueHeight;
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so RecyclerView attaches the view itself, while parent
        // still supplies the layout params that the height override below edits.
        View view = inflater.inflate(R.layout.paywall_item_subscribe_plan, parent, false);
        if (itemHeight > 0) {
            view.getLayoutParams().height = itemHeight;
        }
        PlanViewHolder holder = new PlanViewHolder(view);
        // With a fixed label height, dropping font padding and vertical padding and centring the
        // gravity keeps the text vertically centred within that height.
        if (bestValueHeight > 0) {
            TextView bestValueLabel = holder.bestValueLabel;
            bestValueLabel.getLayoutParams().height = bestValueHeight;
            bestValueLabel.setIncludeFontPadding(false);
            bestValueLabel.setGravity(Gravity.CENTER);
            bestValueLabel.setPaddingRelative(bestValueLabel.getPaddingStart(), 0, bestValueLabel.getPaddingEnd(), 0);
        }
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = position;
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
            if (planClickListener != null) {
                planClickListener.onPlanClick((SubscribePlan) plans.get(position), position);
            }
        });
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binds from scratch on every call, because recycled holders keep whatever text, paint
        // flags, colours and visibility an earlier plan left; each branch below sets every view it
        // owns.
        PlanViewHolder planViewHolder = (PlanViewHolder) holder;
        SubscribePlan plan = (SubscribePlan) plans.get(position);
        boolean selected = position == selectedPosition;
        // Example: selectedBackground 0 at the selected position gives the default selected
        // drawable; every other position gets the plain card drawable.
        int selectedBgRes = selectedBackground != 0 ? selectedBackground : R.drawable.paywall_bg_subscribe_plan_card_selected;
        planViewHolder.rootLayout.setBackgroundResource(selected ? selectedBgRes : R.drawable.paywall_bg_subscribe_plan_card);
        planViewHolder.planName.setText(resolvePlanName(planViewHolder.planName.getContext(), plan));
        if (planTextSize > 0) {
            planViewHolder.planName.setTextSize(TypedValue.COMPLEX_UNIT_PX, planTextSize);
        }
        if (itemTopMargin > 0) {
            applyTopMargin(planViewHolder.leftPrice, itemTopMargin);
            applyTopMargin(planViewHolder.bestValueLabel, itemTopMargin);
        }
        planViewHolder.planName.setTextColor(Color.WHITE);
        // Weights depend on the total plan count, not on this plan: with exactly three plans the
        // best-value label gets 600 and both strike prices 700, otherwise 510 and 400.
        boolean isThreePlansLayout = plans.size() == 3;
        // 字重：三个套餐时部分文字使用更粗的字重
        FontUtils.setFontWeight(planViewHolder.planName, 600);
        FontUtils.setFontWeight(planViewHolder.leftPrice, 510);
        planViewHolder.leftPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, planViewHolder.leftPriceTextSize);
        FontUtils.setFontWeight(planViewHolder.bestValueLabel, isThreePlansLayout ? 600 : 510);
        FontUtils.setFontWeight(planViewHolder.price, 590);
        FontUtils.setFontWeight(planViewHolder.discountPrice, isThreePlansLayout ? 700 : 400);
        FontUtils.setFontWeight(planViewHolder.leftDiscountPrice, isThreePlansLayout ? 700 : 400);
        // Layout checks run in order and the first true one wins, so a plan reporting several
        // modes is drawn by the earliest matching branch.
        if (plan.isLeftLayout()) {
            // This branch shows the plan's own leftPrice text rather than a computed per-week
            // price, and lowers its weight to 400 after the 510 set above.
            planViewHolder.leftPrice.setText(plan.leftPrice);
            planViewHolder.leftPrice.setTextColor(Color.parseColor("#FFDD97"));
            planViewHolder.leftPrice.setTextSize(TypedValue.COMPLEX_UNIT_PX, planViewHolder.leftPrice.getResources().getDimension(R.dimen.common_12dp));
            FontUtils.setFontWeight(planViewHolder.leftPrice, 400);
            planViewHolder.leftPrice.setVisibility(TextUtils.isEmpty(plan.leftPrice) ? View.GONE : View.VISIBLE);
            planViewHolder.leftDiscountPrice.setVisibility(View.GONE);
            planViewHolder.price.setText(formatPrice(plan.price));
            planViewHolder.price.setTextColor(Color.WHITE);
            planViewHolder.price.setVisibility(TextUtils.isEmpty(plan.price) ? View.GONE : View.VISIBLE);
            planViewHolder.discountPrice.setText(plan.discountPrice);
            // Clears strike-through because discountPrice may still carry it from
            // bindRightStrikePrice on an earlier bind of this holder; here it shows plain discount
            // text.
            planViewHolder.discountPrice.setPaintFlags(planViewHolder.discountPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            planViewHolder.discountPrice.setTextColor(Color.parseColor("#99FFFFFF"));
            planViewHolder.discountPrice.setVisibility(TextUtils.isEmpty(plan.discountPrice) ? View.GONE : View.VISIBLE);
            planViewHolder.bestValueLabel.setVisibility(View.GONE);
        } else if (plan.isPeriodLayout()) {
            //    左侧不展示
            planViewHolder.leftPrice.setVisibility(View.GONE);
            // Period mode puts the strike price on the left and the price converted over seven
            // days, with its unit, in the centre.
            bindLeftStrikePrice(planViewHolder, plan);
            bindPeriodPrice(planViewHolder, plan);
            //    右侧不展示
            planViewHolder.discountPrice.setVisibility(View.GONE);
            bindBestValue(planViewHolder, plan);
        } else if (plan.isMonthlyLayout()) {
            //      按天数折算为每周价格
            bindPerWeekPrice(planViewHolder, plan, 30); //  一个月 30 
            bindLeftStrikePrice(planViewHolder, plan);
            bindPrice(planViewHolder, plan);
            //      右侧不展示
            planViewHolder.discountPrice.setVisibility(View.GONE);
            bindBestValue(planViewHolder, plan);
        } else if (plan.isYearlyLayout()) {
            //      按天数折算为每周价格
            bindPerWeekPrice(planViewHolder, plan, 365); //  一整年按 365 天计算
            bindLeftStrikePrice(planViewHolder, plan);
            bindPrice(planViewHolder, plan);
            //      右侧不展示
            planViewHolder.discountPrice.setVisibility(View.GONE);
            bindBestValue(planViewHolder, plan);
        } else if (plan.isSimpleLayout()) {
            planViewHolder.leftPrice.setVisibility(View.GONE);
            planViewHolder.leftDiscountPrice.setVisibility(View.GONE);
            if (TextUtils.isEmpty(plan.price)) {
                planViewHolder.price.setVisibility(View.GONE);
            } else {
                // Simple mode uses applyPriceText with no unit, which still applies the larger
                // price size span; the fallback branch below sets plain text instead.
                applyPriceText(planViewHolder.price, formatPrice(plan.price), null);
                planViewHolder.price.setVisibility(View.VISIBLE);
            }
            bindRightStrikePrice(planViewHolder, plan);
            bindBestValue(planViewHolder, plan);
        } else {
            // 默认兜底：
            planViewHolder.leftPrice.setVisibility(View.GONE);
            planViewHolder.leftDiscountPrice.setVisibility(View.GONE);
            if (TextUtils.isEmpty(plan.price)) {
                planViewHolder.price.setVisibility(View.GONE);
            } else {
                planViewHolder.price.setText(formatPrice(plan.price));
                planViewHolder.price.setTextColor(Color.WHITE);
                planViewHolder.price.setVisibility(View.VISIBLE);
            }
            bindRightStrikePrice(planViewHolder, plan);
            bindBestValue(planViewHolder, plan);
        }
        // Hidden and cleared on every bind, so no card shows a tag image and no recycled card
        // keeps an old drawable.
        planViewHolder.tagImage.setVisibility(View.GONE);
        planViewHolder.tagImage.setImageDrawable(null);

    }

    @Override
    public final int getItemCount() {
        return plans.size();
    }

    public final SubscribePlan getSelectedPlan() {
        // NO_POSITION is -1, so an empty list returns null, as does an index that no longer fits
        // the current list.
        if (selectedPosition < 0 || selectedPosition >= plans.size()) {
            return null;
        }
        return (SubscribePlan) plans.get(selectedPosition);
    }

    public void setOnPlanClickListener(PlanClickListener listener) {
        this.planClickListener = listener;
    }

    public final void setPlans(List<SubscribePlan> plans) {
        // Copies into a new list so later changes to the caller's list do not reach the adapter
        // until setPlans is called again.
        this.plans = new ArrayList(plans);
        selectedPosition = RecyclerView.NO_POSITION;
        // Example: plans [A, B(isDefault), C(isDefault)] selects 1, the first default; with no
        // default plan it stays 0; null entries are skipped by the check.
        if (!this.plans.isEmpty()) {
            // 没有默认套餐时选中第一个
            selectedPosition = 0;
            for (int i = 0; i < this.plans.size(); i++) {
                SubscribePlan plan = (SubscribePlan) this.plans.get(i);
                if (plan != null && plan.isDefault) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        // A full refresh is needed because both the contents and the selection may have changed.
        notifyDataSetChanged();
    }

    /**
     * 套餐名：优先使用自定义名称，否则使用套餐类型对应的文案。
     */
    private static String resolvePlanName(Context context, SubscribePlan plan) {
        if (plan == null) {
            return "";
        }
        // planType 0 to 4 map to fixed string resources; any other value leaves nameRes 0, which
        // gives an empty type name.
        int nameRes;
        switch (plan.periodType) {
            case 0:
                nameRes = R.string.paywall_subscribe_plan_weekly;
                break;
            case 1:
                nameRes = R.string.paywall_subscribe_plan_monthly;
                break;
            case 2:
                nameRes = R.string.paywall_subscribe_plan_quarterly;
                break;
            case 3:
                nameRes = R.string.paywall_subscribe_plan_yearly;
                break;
            case 4:
                nameRes = R.string.paywall_subscribe_plan_lifetime;
                break;
            default:
                nameRes = 0;
        }
        // Also empty when context is null; the type name is looked up even when plan.name is
        // returned. Example: planType 3 with an empty name returns the yearly string.
        String typeName = context != null && nameRes != 0 ? context.getString(nameRes) : "";
        if (plan.name != null && !plan.name.isEmpty()) {
            return plan.name;
        }
        if (typeName != null && !typeName.isEmpty()) {
            return typeName;
        }
        return "";
    }

    /**
     * 设置顶部外边距（仅当布局参数支持外边距时）
     */
    private static void applyTopMargin(TextView target, int topMarginPx) {
        // Non-positive values return early, so this can set a margin but never clears one.
        if (topMarginPx <= 0) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        // Layout params without margin support are left untouched, and no error is raised.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.topMargin = topMarginPx;
            // Setting the params again makes the view request a layout with the changed margin.
            target.setLayoutParams(marginParams);
        }
    }

    /**
     * 按 7 天折算价格，并附带周期单位
     */
    public static void bindPeriodPrice(PlanViewHolder viewHolder, SubscribePlan plan) {
        // An empty or null price hides the centre price and skips the conversion.
        if (TextUtils.isEmpty(plan.price)) {
            viewHolder.price.setVisibility(View.GONE);
            return;
        }
        // Seven days is the target span; plan.period tells PriceFormatter which span plan.price
        // covers.
        int days = 7;
        String perDayPrice = PriceFormatter.perUnitPrice(days, plan.period, plan.price);
        String unitType;
        // Period codes 1 to 5 map to day through year, and 666 maps to once; any other code gives
        // a null unit.
        switch (plan.period) {
            case 5:
                unitType = "year";
                break;
            case 4:
                unitType = "quarter";
                break;
            case 3:
                unitType = "month";
                break;
            case 2:
                unitType = "week";
                break;
            case 1:
                unitType = "day";
                break;
            case 666:
                unitType = "once";
                break;
            default:
                unitType = null;
        }
        // For a unit PriceFormatter recognises, the plan's custom unit text is shown instead;
        // otherwise the raw unit word is passed on, and null drops the unit entirely.
        String unitText = PriceFormatter.isKnownUnit(unitType) ? PriceFormatter.getCustomUnit(plan) : unitType;
        applyPriceText(viewHolder.price, formatPrice(perDayPrice), unitText);
        viewHolder.price.setTextColor(Color.WHITE);
        viewHolder.price.setVisibility(View.VISIBLE);
    }

    /**
     * 填充 leftPrice：按天数折算的每周价格（价格/周），颜色 #FFDD97
     *
     * @param days 套餐包含的天数
     */
    public static void bindPerWeekPrice(PlanViewHolder viewHolder, SubscribePlan plan, int days) {
        if (TextUtils.isEmpty(plan.price)) {
            viewHolder.leftPrice.setVisibility(View.GONE);
            return;
        }
        // Passes period code 2, the code bindPeriodPrice maps to week, so the plan's day count is
        // converted to a weekly amount shown as "¥<amount>/<week unit>".
        String weeklyPrice = PriceFormatter.perUnitPrice(days, 2, plan.price);
        viewHolder.leftPrice.setText(formatPrice(weeklyPrice) + "/" + PriceFormatter.getUnitString(viewHolder.leftPrice.getContext(), "week"));
        viewHolder.leftPrice.setTextColor(Color.parseColor("#FFDD97"));
        viewHolder.leftPrice.setVisibility(View.VISIBLE);
    }

    /**
     * 左侧删除线原价（strikePrice），为空则隐藏。
     */
    public static void bindLeftStrikePrice(PlanViewHolder viewHolder, SubscribePlan plan) {
        // Reads only strikePrice; bindRightStrikePrice uses the same field, and the layout branch
        // decides which side shows it.
        String strikePrice = plan.strikePrice;
        if (TextUtils.isEmpty(strikePrice)) {
            viewHolder.leftDiscountPrice.setVisibility(View.GONE);
            return;
        }
        viewHolder.leftDiscountPrice.setText(formatPrice(strikePrice));
        // Adds strike-through with a bitwise OR so other paint flags on the view are kept.
        viewHolder.leftDiscountPrice.setPaintFlags(viewHolder.leftDiscountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.leftDiscountPrice.setTextColor(Color.parseColor("#99FFFFFF"));
        viewHolder.leftDiscountPrice.setVisibility(View.VISIBLE);
    }

    /**
     * 右侧删除线原价（strikePrice），为空则隐藏。
     */
    public static void bindRightStrikePrice(PlanViewHolder viewHolder, SubscribePlan plan) {
        String strikePrice = plan.strikePrice;
        if (TextUtils.isEmpty(strikePrice)) {
            viewHolder.discountPrice.setVisibility(View.GONE);
            return;
        }
        viewHolder.discountPrice.setText(formatPrice(strikePrice));
        viewHolder.discountPrice.setPaintFlags(viewHolder.discountPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.discountPrice.setTextColor(Color.parseColor("#99FFFFFF"));
        viewHolder.discountPrice.setVisibility(View.VISIBLE);
    }

    /**
     * 当前价格，附带自定义单位，为空则隐藏。
     */
    public static void bindPrice(PlanViewHolder viewHolder, SubscribePlan plan) {
        if (TextUtils.isEmpty(plan.price)) {
            viewHolder.price.setVisibility(View.GONE);
            return;
        }
        // The unit comes from the plan's custom unit; if that is empty, applyPriceText shows the
        // price alone.
        String customUnit = PriceFormatter.getCustomUnit(plan);
        applyPriceText(viewHolder.price, formatPrice(plan.price), customUnit);
        viewHolder.price.setTextColor(Color.WHITE);
        viewHolder.price.setVisibility(View.VISIBLE);
    }

    /**
     * 展示 Best Value 标签，内容为空则隐藏。
     */
    public static void bindBestValue(PlanViewHolder viewHolder, SubscribePlan plan) {
        // The label text comes straight from plan.bestValue, with no formatting.
        String bestValue = plan.bestValue;
        if (TextUtils.isEmpty(bestValue)) {
            viewHolder.bestValueLabel.setVisibility(View.GONE);
            return;
        }
        viewHolder.bestValueLabel.setText(bestValue);
        viewHolder.bestValueLabel.setVisibility(View.VISIBLE);
    }

    public static String formatPrice(String price) {
        // Null and empty are returned as they are, so callers still need their own emptiness
        // checks.
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        String trimmedPrice = price.trim();
        // Example: " ￥9.99 " becomes "¥9.99", "12" becomes "¥12", and "$3" comes back unchanged.
        if (trimmedPrice.startsWith("￥")) {
            return "¥" + trimmedPrice.substring(1);
        }
        // The emptiness check covers whitespace-only input, which trims to an empty string.
        if (!trimmedPrice.isEmpty() && Character.isDigit(trimmedPrice.charAt(0))) {
            return "¥" + trimmedPrice;
        }
        // Any other leading character returns the original string, untrimmed.
        return price;
    }

    /**
     * 拼接"价格 /单位"，价格与单位分别设置字号。
     */
    public static void applyPriceText(TextView target, String price, String unit) {
        // Example: price "¥9.99" with a unit string "wk" gives "¥9.99 /wk"; the price span covers
        // 0 to 5 at 16dp, and the unit span starts at 6, so "/wk" is 12dp medium.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int priceStart = builder.length();
        builder.append(price == null ? "" : price);
        if (!TextUtils.isEmpty(unit)) {
            String unitString = PriceFormatter.getUnitString(target.getContext(), unit);
            if (!TextUtils.isEmpty(unitString)) {
                // The +1 skips the space, so only the slash and the unit text get the smaller size
                // and typeface.
                int unitStart = builder.length() + 1;
                builder.append(" /").append(unitString);
                // The false flag makes AbsoluteSizeSpan read the size as pixels, which
                // DensityUtils has already converted from dp.
                builder.setSpan(new AbsoluteSizeSpan(DensityUtils.toPx(target.getContext(), 12f), false), unitStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new TypefaceSpan("sans-serif-medium"), unitStart, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The price span is set last and covers only the price characters; with a null price it
        // has zero length.
        builder.setSpan(new AbsoluteSizeSpan(DensityUtils.toPx(target.getContext(), 16f), false), priceStart, priceStart + (price == null ? "" : price).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(builder);
        // Always forces white text, so callers that set white afterwards only repeat it.
        target.setTextColor(Color.WHITE);
    }

    /**
     * Looks up the card's child views once per holder, so binding avoids repeated findViewById
     * calls.
     */
    public static final class PlanViewHolder extends RecyclerView.ViewHolder {
        public final ConstraintLayout rootLayout;
        public final TextView planName;
        public final TextView leftPrice;
        public final TextView leftDiscountPrice;
        public final TextView price;
        public final TextView discountPrice;
        public final TextView bestValueLabel;
        public final ImageView tagImage;
        private final float leftPriceTextSize;

        public PlanViewHolder(@NonNull View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.const_subscribe_item);
            planName = itemView.findViewById(R.id.tvPlanName);
            leftPrice = itemView.findViewById(R.id.tv_price_left);
            leftPriceTextSize = leftPrice.getTextSize();
            leftDiscountPrice = itemView.findViewById(R.id.tv_price_discount_left);
            price = itemView.findViewById(R.id.tvPrice);
            discountPrice = itemView.findViewById(R.id.tvDiscountPrice);
            bestValueLabel = itemView.findViewById(R.id.tv_best_value);
            tagImage = itemView.findViewById(R.id.ivTag);
        }
    }
}
