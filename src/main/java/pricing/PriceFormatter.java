package pricing;

import android.content.Context;
import android.text.TextUtils;

import com.renvizo.paywall.common.R;

import java.util.Locale;

import paywallplan.SubscribePlan;

/** Price texts of the plan rows: price per unit, unit names, the yuan sign. */
public final class PriceFormatter {
    private PriceFormatter() {
    }

    /** Days of one unit by the plan unit codes (1 day, 2 week, 3 month, 4 quarter, 5 year); 0 for once. */
    public static int unitDays(int unitCode) {
        switch (unitCode) {
            case 1:
                return 1;
            case 2:
                return 7;
            case 3:
                return 30;
            case 4:
                return 91;
            case 5:
                return 365;
            default:
                return 0;
        }
    }

    /**
     * The price of a plan lasting periodDays days, scaled to one unit of unitCode, with the
     * price's currency sign kept: (30, 2, "¥12") gives "¥2.80". The price as given when it has no
     * number or the unit is unknown.
     */
    public static String perUnitPrice(int periodDays, int unitCode, String price) {
        int days = unitDays(unitCode);
        if (TextUtils.isEmpty(price) || periodDays <= 0 || days <= 0) {
            return price;
        }
        int start = 0;
        while (start < price.length() && !Character.isDigit(price.charAt(start))) {
            start++;
        }
        try {
            double amount = Double.parseDouble(price.substring(start).replace(",", "").trim());
            return price.substring(0, start) + String.format(Locale.US, "%.2f", amount * days / periodDays);
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static boolean isKnownUnit(String unit) {
        return "day".equals(unit) || "week".equals(unit) || "month".equals(unit) || "quarter".equals(unit)
                || "year".equals(unit) || "once".equals(unit);
    }

    /** The unit the plan's price is per. */
    public static String getCustomUnit(SubscribePlan plan) {
        return plan == null ? null : plan.periodUnit;
    }

    /** The unit's word ("week" → 周); the unit itself when it has none. */
    public static String getUnitString(Context context, String unit) {
        if (unit == null) {
            return "";
        }
        switch (unit) {
            case "day":
                return context.getString(R.string.paywall_unit_day);
            case "week":
                return context.getString(R.string.paywall_unit_week);
            case "month":
                return context.getString(R.string.paywall_unit_month);
            case "quarter":
                return context.getString(R.string.paywall_unit_quarter);
            case "year":
                return context.getString(R.string.paywall_unit_year);
            case "once":
                return context.getString(R.string.paywall_unit_once);
            default:
                return unit;
        }
    }

    /** A button text with its prices in the yuan sign the plan rows use. */
    public static CharSequence formatPrice(Context context, String text) {
        return text == null ? "" : text.replace("￥", "¥");
    }
}
