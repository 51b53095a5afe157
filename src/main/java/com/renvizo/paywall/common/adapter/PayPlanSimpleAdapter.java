/*
 * Shows each subscription plan as one line of price text in a RecyclerView and reports taps to an
 * optional listener. onBindViewHolder splits the raw price string into a leading currency prefix
 * and a numeric amount, picks the plan period, and appends a localized period label. Monthly and
 * yearly plans also get a smaller bracketed per-week price, taken from the plan when present or
 * derived from the amount. The result is rendered as a SpannableString with the main part bold and
 * larger.
 */
package com.renvizo.paywall.common.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvizo.common.utils.LogUtils;
import com.renvizo.paywall.common.R;

import java.util.ArrayList;
import java.util.Locale;

public class PayPlanSimpleAdapter extends RecyclerView.Adapter<PayPlanSimpleAdapter.PriceViewHolder> {

    /**
     * The adapter reads this list as it stands; nothing in this class notifies RecyclerView when
     * it changes.
     */
    public ArrayList<paywallplan.SubscribePlan> items = new ArrayList<>();
    public final LayoutInflater inflater;
    /**
     * May stay null, in which case taps are ignored.
     */
    public OnItemClickListener itemClickListener;

    public PayPlanSimpleAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public interface OnItemClickListener {
        void onItemClick(paywallplan.SubscribePlan item);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull PriceViewHolder holder, int position) {
        paywallplan.SubscribePlan item = items.get(position);
        // A null price is treated like an empty one and leaves the row blank.
        String priceShow = item.price != null ? item.price : "";

        // 处理空数据
        if (priceShow.isEmpty()) {
            holder.priceView.setText("");
        } else {
            String currencySymbol = "";
            String amountStr = priceShow;

            // 尝试分离开头的货币符号，例如从 "US$4.99" 或 "S$5.9" 中分离出 "US$" 或 "S$"
            // 这个逻辑是通用的，不硬编码特定货币代码
            int amountStartIndex = 0;
            // Scanning stops at the first digit, dot or comma, so "¥30" gives prefix "¥" and
            // amount "30", and a string with no digits at all becomes all prefix with an empty
            // amount.
            for (int i = 0; i < priceShow.length(); i++) {
                char c = priceShow.charAt(i);
                if (!Character.isDigit(c) && c != '.' && c != ',') {
                    amountStartIndex = i + 1;
                } else {
                    break;
                }
            }

            if (amountStartIndex > 0) {
                currencySymbol = priceShow.substring(0, amountStartIndex);
                amountStr = priceShow.substring(amountStartIndex);
            }

            // 清理数字字符串，例如 "$20.45/mo" -> "20.45"
            String cleanAmountStr = amountStr.replaceAll("[^0-9.,]", "");
            int lastComma = cleanAmountStr.lastIndexOf(',');
            if (lastComma > cleanAmountStr.lastIndexOf('.')
                    && (cleanAmountStr.indexOf('.') >= 0 || cleanAmountStr.length() - lastComma - 1 != 3)) {
                cleanAmountStr = cleanAmountStr.replace(".", "").replace(',', '.');
            }
            cleanAmountStr = cleanAmountStr.replace(",", "");
            // Grouping commas are stripped, so "1,299.00" becomes "1299.00"; a comma used as the
            // decimal separator, as in "4,99" or "1.299,00", becomes the dot.
            String planType;
            if (item.isWeekly()) {
                planType = "week";
            } else if (item.isMonthly()) {
                planType = "month";
            } else if (item.isYearly()) {
                planType = "year";
            } else if (item.isOneTime()) {
                planType = "once";
            } else {
                // Plans matching none of the period checks are shown as monthly.
                planType = "month";
            }
            // 使用多语言显示月年周
            String showMonthName = pricing.PriceFormatter.getUnitString(holder.itemView.getContext(), planType);
            String showWeekName = pricing.PriceFormatter.getUnitString(holder.itemView.getContext(), "week");

            // Stays null unless a per-week price is built, which selects the single-span rendering
            // below.
            String subPriceStr = null;
            try {
                // With no digits in the amount, the price is shown as is, with no period label.
                if (!cleanAmountStr.isEmpty()) {
                    if ("week".equals(planType)) {
                        priceShow = priceShow + "/" + showMonthName;
                    }
                    // 月度方案：附加按 4 周折算的周均价
                    else if ("month".equals(planType)) {
                        priceShow = priceShow + "/" + showMonthName + " ";
                        if (item.monthlyPerWeekPrice != null && !item.monthlyPerWeekPrice.isEmpty()) {
                            subPriceStr = "(" + item.monthlyPerWeekPrice +"/" + showWeekName + ")";
                        } else {
                            // A monthly "$20.00" gives 20.00 / 4 = 5.00, shown as "($5.00/" plus
                            // the week label and ")"; the currency prefix is reused and two
                            // decimals are forced with Locale.US.
                            double monthlyPrice = Double.parseDouble(cleanAmountStr);
                            double weeklyPrice = monthlyPrice / 4.0;
                            subPriceStr = "(" + currencySymbol + String.format(Locale.US, "%.2f", weeklyPrice) + "/" + showWeekName + ")";
                        }
                    }
                    // 年度方案：附加按 52 周折算的周均价
                    else if ("year".equals(planType)) {
                        priceShow = priceShow + "/" + showMonthName + " ";
                        if (item.yearlyPerWeekPrice != null && !item.yearlyPerWeekPrice.isEmpty()) {
                            subPriceStr = "(" + item.yearlyPerWeekPrice +"/" + showWeekName + ")";
                        } else {
                            // A yearly "$52.00" gives 52.00 / 52 = 1.00, formatted the same way as
                            // the monthly case.
                            double yearlyPrice = Double.parseDouble(cleanAmountStr);
                            double weeklyPrice = yearlyPrice / 52.0;
                            subPriceStr = "(" + currencySymbol + String.format(Locale.US, "%.2f", weeklyPrice) + "/" + showWeekName + ")";
                        }

                    }
                    // 一次性方案：附加周期文案
                    else if ("once".equals(planType)) {
                        priceShow = priceShow + "/" + showMonthName;
                    }

                }
            } catch (Exception e) {
                // A parse failure such as "1.2.3" is only logged; priceShow keeps the label
                // already appended and no per-week text is shown.
                LogUtils.v("PayPlanSimpleAdapter", "price parse error", e);
            }
            // Without a per-week part the whole string gets the large bold style.
            if (subPriceStr == null) {
                SpannableString ss = new SpannableString(priceShow);
                int textSize = holder.itemView.getResources().getDimensionPixelSize(R.dimen.common_18dp);
                ss.setSpan(new AbsoluteSizeSpan(textSize), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceView.setText(ss);
            } else {
                // 组合主价格与括号内的周均价
                String originalPrice = priceShow + subPriceStr;
                SpannableString ss = new SpannableString(originalPrice);
                int textSizeLarge = holder.itemView.getResources().getDimensionPixelSize(R.dimen.common_18dp);
                int textSizeSmall = holder.itemView.getResources().getDimensionPixelSize(R.dimen.common_12dp);

                // 第一段价格
                ss.setSpan(new AbsoluteSizeSpan(textSizeLarge), 0, priceShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new StyleSpan(Typeface.BOLD), 0, priceShow.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 第二段价格 (括号内)
                ss.setSpan(new AbsoluteSizeSpan(textSizeSmall), priceShow.length(), originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.priceView.setText(ss);
            }
        }

        // 点击事件
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so setting it after binding still takes effect.
            if (itemClickListener != null) itemClickListener.onItemClick(item);
        });
    }

    @NonNull
    @Override
    public PriceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, since RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.paywall_item_pay_plan_simple, parent, false);
        return new PriceViewHolder(view);
    }

    public static final class PriceViewHolder extends RecyclerView.ViewHolder {
        public final TextView priceView;
        public PriceViewHolder(@NonNull View itemView) {
            super(itemView);
            priceView = itemView.findViewById(R.id.tv_plan_price_simple);
        }
    }
}
