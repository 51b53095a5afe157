/*
 * Builds and runs a bottom-sheet retention dialog that offers subscription plans when the user is
 * about to leave the paywall. Its content comes from a JSON string in the fragment arguments.
 * onViewCreated picks the trial layout when AppContextHolder reports free-trial days above zero,
 * and the normal layout otherwise. Each layout fills header texts, a single-plan card and an
 * optional expandable plan list. Single-plan cards and list items all lead to startPurchase, which
 * reaches billing through the hosting activity when it implements PaywallHost. Opening the dialog
 * fires an analytics event and writes a per-day shown flag to shared preferences.
 */
package com.renvizo.paywall.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import com.renvizo.common.utils.AppUtils;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.common.bean.NormalSku;
import com.renvizo.common.bean.NormalSkuAll;
import com.renvizo.common.bean.ProductList;
import com.renvizo.common.bean.SubscribeBean;
import com.renvizo.common.bean.TryAllSku;
import com.renvizo.common.bean.TryDefaultSku;
import com.renvizo.common.global.SPGlobal;
import com.renvizo.common.utils.CacheUtils;
import com.renvizo.common.utils.LogUtils;
import com.renvizo.paywall.common.R;
import com.renvizo.paywall.common.adapter.PayPlanSimpleAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paywall.PayTracker;
import paywall.PaywallHost;

import paywallplan.SubscribePlan;

import retention.NormalAllPlanClickListener;
import retention.NormalJsonPlanClickListener;
import retention.NormalOnlyPlanClickListener;
import retention.TryAllJsonPlanClickListener;
import retention.TryAllPlanClickListener;
import retention.TryOnlyPlanClickListener;

/**
 * 挽留弹窗。
 */
public class PayRetentionDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = "PayRetentionDialogFragment";

    /**
     * Parsed from the "arg_secondary_json" argument in onViewCreated; it stays null when the
     * argument is missing, empty or not valid JSON, and a null value makes the dialog dismiss
     * itself.
     */
    public JSONObject secondaryJson;
    /**
     * Overwritten by a non-empty "arg_ns" argument in onViewCreated; it is part of the shown-flag
     * preference key, so each namespace keeps its own daily flag.
     */
    public String namespace = "Payment";

    /**
     * View references are found in onViewCreated and are null before then or when the layout lacks
     * the id; the click listeners read them through this fragment.
     */
    public CardView freeCard;
    public TextView freeTitle;
    public CardView normalCard;
    public TextView normalTitle;
    public TextView normalDesc;
    public View allPlansContainer;
    public RecyclerView plansRecycler;
    /**
     * Created only when rv_plans exists, so both populate methods silently do nothing when it is
     * null.
     */
    public PayPlanSimpleAdapter plansAdapter;

    /**
     * Only the three exact ids gain the "_try" suffix: "subs_week" becomes "subs_week_try", while
     * "subs_week_try", null or any other id comes back unchanged.
     */
    public static String toTrialProductId(String originProductId) {
        if ("subs_year".equals(originProductId)
                || "subs_week".equals(originProductId)
                || "subs_month".equals(originProductId)) {
            return originProductId + "_try";
        }
        return originProductId;
    }

    /**
     * Does nothing but log when the activity is gone, is not a PaywallHost, or reports itself
     * unavailable. Otherwise it tracks the purchase under the original product id and then bills
     * the id mapped by toTrialProductId. That mapping happens whatever isFreeTry is, so a normal
     * card for "subs_year" also bills "subs_year_try". The dialog stays open after the call.
     */
    public final void startPurchase(String productId, String dialogName, boolean isFreeTry, boolean isBase, String googlePricePretty) {
        FragmentActivity act = getActivity();
        PaywallHost host = (act instanceof PaywallHost) ? (PaywallHost) act : null;
        if (host == null || host.isUnavailable()) {
            LogUtils.error(TAG, "paywall host unavailable", null);
            return;
        }
        // Tracking runs before the billing call, so the event is recorded even if purchase then
        // fails inside the host.
        PayTracker.trackPurchase(productId, dialogName, googlePricePretty, isFreeTry, isBase, true, null);
        if (getView() != null) {
            getView().performHapticFeedback(android.view.HapticFeedbackConstants.KEYBOARD_TAP);
        }
        String idForBilling = toTrialProductId(productId);
        host.purchase(idForBilling, isFreeTry);
    }

    /**
     * Turns a JSON plan array into SubscribePlan rows and replaces the adapter's whole list. JSON
     * fields fill the defaults, and a SubscribeBean from the host, when found, overrides price and
     * supplies the weekly prices, sub-name and time type. If any element is not an object,
     * getJSONObject throws, the error is logged, and the adapter keeps its previous rows because
     * the new list is assigned only after the loop.
     */
    public final void populatePlansFromJson(JSONArray plans, boolean isTryFree) {
        if (plansAdapter == null || plans == null) return;
        try {
            List<SubscribePlan> list = new ArrayList<>();
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                SubscribePlan bean = new SubscribePlan();
                // Falls back from "productId" to "id" and then to "", so a plan with neither key
                // is looked up at the host under an empty id.
                bean.productId = p.optString("productId", p.optString("id", ""));
                bean.name = p.optString("name", "");
                bean.priceDesc = p.optString("secondaryRetentionButtonTxt", p.optString("priceDesc", ""));
                bean.subscribeTime = p.optInt("subscribeTime", 0);
                // try sku 场景依据 free days，其它为 0
                bean.trialDays = isTryFree ? AppUtils.getFreeTrialDays() : 0;
                // Look up subscription details from the host
                SubscribeBean details = null;
                FragmentActivity act = getActivity();
                PaywallHost host = (act instanceof PaywallHost) ? (PaywallHost) act : null;
                if (host != null) details = host.getSubscribeBean(bean.productId);
                if (details != null) {
                    // The host's Google price wins even when it is empty; the JSON "price" is used
                    // only when that field is null or no details exist.
                    bean.price = (details.mGooglePrice != null) ? details.mGooglePrice : p.optString("price", "");
                    bean.yearlyPerWeekPrice = details.mWeeklyPriceForYear;
                    bean.monthlyPerWeekPrice = details.mWeeklyPriceForMonth;
                    bean.nameSub = details.mNameSub;
                    bean.periodType = details.mTimeType;
                } else {
                    bean.price = p.optString("price", "");
                }
                list.add(bean);
            }
            // A fresh copy is assigned and the full data set is refreshed, so calling again
            // replaces rows rather than appending to them.
            plansAdapter.items = new ArrayList<>(list);
            plansAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            LogUtils.error(TAG, "populatePlans error", e);
        }
    }

    /**
     * Bean-based twin of populatePlansFromJson. Unlike it, freeDays is always the trial-day count,
     * also when called from the normal branches. Any exception, such as Integer.parseInt failing
     * on a non-numeric or null subscribe time, drops the whole batch and leaves the adapter's old
     * rows in place.
     */
    public final void populatePlansFromBeans(List<ProductList> beans) {
        if (plansAdapter == null || beans == null) return;
        try {
            List<SubscribePlan> list = new ArrayList<>();
            for (ProductList b : beans) {
                SubscribePlan bean = new SubscribePlan();
                bean.productId = b.getProductId();
                bean.name = b.getName();
                bean.priceDesc = b.getSecondaryRetentionButtonTxt();
                bean.subscribeTime = Integer.parseInt(b.getSubscribeTime());
                bean.trialDays = AppUtils.getFreeTrialDays();
                // Look up subscription details from the host
                SubscribeBean details = null;
                FragmentActivity act = getActivity();
                PaywallHost host = (act instanceof PaywallHost) ? (PaywallHost) act : null;
                if (host != null) details = host.getSubscribeBean(b.getProductId());
                if (details != null) {
                    bean.price = (details.mGooglePrice != null) ? details.mGooglePrice : b.getPrice();
                    bean.yearlyPerWeekPrice = details.mWeeklyPriceForYear;
                    bean.monthlyPerWeekPrice = details.mWeeklyPriceForMonth;
                    bean.nameSub = details.mNameSub;
                    bean.periodType = details.mTimeType;
                } else {
                    bean.price = b.getPrice();
                }
                list.add(bean);
            }
            plansAdapter.items = new ArrayList<>(list);
            plansAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.error(TAG, "populatePlansFromBeans error", e);
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the dialog framework adds the view to its own
        // window.
        return inflater.inflate(R.layout.paywall_dialog_pay_retention, container, false);
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Together with setCanceledOnTouchOutside and setHideable in onStart, back presses,
        // outside taps and swipes cannot close the sheet, so only a dismiss() call such as the
        // close icon's removes it.
        setCancelable(false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Window and sheet styling is skipped when the activity is missing or tearing down, since
        // the dialog is about to go away.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (getDialog() != null && getDialog().getWindow() != null) {
            // The window and the design_bottom_sheet container are made transparent so that only
            // the inflated layout's own background is visible.
            getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        Dialog dialog = getDialog();
        if (dialog instanceof BottomSheetDialog) {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
            bottomSheetDialog.setCanceledOnTouchOutside(false);
            View bottomSheet = bottomSheetDialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheet.setBackgroundColor(Color.TRANSPARENT);
                // Disabling hide keeps a downward drag from collapsing the sheet off screen,
                // matching the non-cancelable setting from onCreate.
                BottomSheetBehavior.from(bottomSheet).setHideable(false);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are read here, not in onCreate, so secondaryJson and namespace are only set
        // once the view exists; the show() override runs before this point.
        if (getArguments() != null) {
            String jsonStr = getArguments().getString("arg_secondary_json", null);
            if (!TextUtils.isEmpty(jsonStr)) {
                try {
                    secondaryJson = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    LogUtils.error(TAG, "parse secondary json failed", e);
                }
            }
            // An explicitly empty "arg_ns" is ignored and the "Payment" default is kept.
            String ns = getArguments().getString("arg_ns", "Payment");
            if (!TextUtils.isEmpty(ns)) {
                namespace = ns;
            }
        }

        ImageView ivRetentionImg = view.findViewById(R.id.ivRetentionImg);
        TextView tvRetentionTitle = view.findViewById(R.id.tvRetentionTitle);
        TextView tvRetentionTxt = view.findViewById(R.id.tvRetentionTxt);
        ImageView ivClose = view.findViewById(R.id.ivCloseRetention);
        freeCard = view.findViewById(R.id.btn_free);
        freeTitle = view.findViewById(R.id.btn_free_title);
        TextView freeDesc = view.findViewById(R.id.btn_free_desc);
        normalCard = view.findViewById(R.id.btn_normal);
        normalTitle = view.findViewById(R.id.btn_normal_title);
        normalDesc = view.findViewById(R.id.btn_normal_desc);
        allPlansContainer = view.findViewById(R.id.const_all_plans);
        plansRecycler = view.findViewById(R.id.rv_plans);

        if (plansRecycler != null) {
            plansAdapter = new PayPlanSimpleAdapter(getContext());
            plansRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            plansRecycler.setAdapter(plansAdapter);
            // The list starts hidden; each branch below decides whether it is shown directly or
            // revealed through the "all plans" row.
            plansRecycler.setVisibility(View.GONE);
        }

        ivClose.setOnClickListener(v -> {
            // The close icon is the only handler here that dismisses the dialog.
            dismiss();
        });

        // 点击"全部方案"展开计划列表
        allPlansContainer.setOnClickListener(v -> {
            // Tapping the "all plans" row swaps it for the list one way; nothing brings the row
            // back.
            if (plansRecycler != null) {
                plansRecycler.setVisibility(View.VISIBLE);
            }
            allPlansContainer.setVisibility(View.GONE);
        });

        // On missing JSON the dialog dismisses, but execution still reaches the analytics event
        // and shown-flag write at the end of this method.
        if (secondaryJson == null) {
            dismiss();
        } else {
            tvRetentionTxt.setVisibility(View.GONE);

            // 根据订阅信息决定显示逻辑
            if (AppUtils.getFreeTrialDays() > 0) {
                // Trial branch, taken whenever the host app reports at least one free-trial day,
                // whatever keys the JSON holds.
                LogUtils.info(TAG, "renderFreeTrialContent, hasFreeDays=true", null);

                // 解析 free trial SKU 数据
                TryDefaultSku tryDefaultSku = null;
                TryAllSku tryAllSku = null;

                // getJSONObject throws when "tryDefaultSku" is present but not an object; the
                // catch then skips the "tryAllSku" check, so tryAllSku stays null.
                try {
                    if (secondaryJson != null && secondaryJson.has("tryDefaultSku")) {
                        tryDefaultSku = new TryDefaultSku();
                        JSONObject defaultObj = secondaryJson.getJSONObject("tryDefaultSku");
                        tryDefaultSku.setSecondaryRetentionTitle(defaultObj.optString("secondaryRetentionTitle", ""));
                        tryDefaultSku.setSecondaryRetentionTxt(defaultObj.optString("secondaryRetentionTxt", ""));
                        tryDefaultSku.setSecondaryRetentionImgUrl(defaultObj.optString("secondaryRetentionImgUrl", ""));
                        tryDefaultSku.setSecondaryRetentionButtonTitle(defaultObj.optString("secondaryRetentionButtonTitle", ""));
                        tryDefaultSku.setSecondaryRetentionButtonTxt(defaultObj.optString("secondaryRetentionButtonTxt", ""));
                        tryDefaultSku.setProductId(defaultObj.optString("productId", ""));
                        tryDefaultSku.setName(defaultObj.optString("name", ""));
                    }

                    if (secondaryJson != null && secondaryJson.has("tryAllSku")) {
                        // Only the key's presence is recorded; the bean's fields are not filled
                        // from JSON here, which is why the list code below also falls back to
                        // reading "productLists" straight from the JSON.
                        tryAllSku = new TryAllSku();
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "parse json error", e);
                }

                // A default trial SKU takes priority: the free card becomes the main action, and
                // any "all plans" list sits behind the expandable row.
                if (tryDefaultSku != null) {
                    String title = tryDefaultSku.getSecondaryRetentionTitle();
                    String txt = tryDefaultSku.getSecondaryRetentionTxt();
                    tvRetentionTitle.setText(title);
                    if (!TextUtils.isEmpty(txt)) {
                        tvRetentionTxt.setText(txt);
                        tvRetentionTxt.setVisibility(View.VISIBLE);
                    } else {
                        tvRetentionTxt.setVisibility(View.GONE);
                    }
                    String imgUrl = tryDefaultSku.getSecondaryRetentionImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(this).load(imgUrl).into(ivRetentionImg);
                    }

                    // 显示免费按钮，隐藏付费按钮
                    if (freeCard != null) freeCard.setVisibility(View.VISIBLE);
                    if (normalCard != null) normalCard.setVisibility(View.GONE);

                    // 根据是否有 tryAllSku 决定显示逻辑
                    if (allPlansContainer != null) {
                        // The row is visible only when the JSON also had "tryAllSku"; the list
                        // itself stays hidden until that row is tapped.
                        allPlansContainer.setVisibility(tryAllSku != null ? View.VISIBLE : View.GONE);
                    }

                    if (plansRecycler != null) {
                        plansRecycler.setVisibility(View.GONE); // 默认隐藏 RecyclerView
                    }

                    // 设置免费按钮标题（货币符号 + 0）
                    if (freeTitle != null) {
                        // The free button shows the button title followed by the store currency
                        // and a zero, for example "Try $0".
                        String buttonTitle = tryDefaultSku.getSecondaryRetentionButtonTitle();
                        String productId = tryDefaultSku.getProductId();
                        // 从宿主提供的价格中提取货币符号
                        String price = "";
                        FragmentActivity act2 = getActivity();
                        PaywallHost host2 = (act2 instanceof PaywallHost) ? (PaywallHost) act2 : null;
                        SubscribeBean details = host2 == null ? null : host2.getSubscribeBean(productId);
                        if (details != null && !TextUtils.isEmpty(details.mGooglePrice)) {
                            String gp = details.mGooglePrice;
                            // Scans to the first digit or dot: for "$4.99" it stops at index 1,
                            // leaving "$"; for "4.99 €" it stops at index 0, leaving no currency,
                            // so the title falls back to " 0".
                            int i=0; while (i<gp.length()) { char c=gp.charAt(i); if(Character.isDigit(c)||c=='.') break; i++; }
                            price = i>0? gp.substring(0,i).trim() : "";
                        }
                        if (price != null && !price.isEmpty()) {
                            freeTitle.setText(buttonTitle + " " + price + "0");
                        } else {
                            freeTitle.setText(buttonTitle + " 0");
                        }
                    }

                    // 设置免费按钮点击监听
                    String productId = tryDefaultSku.getProductId();
                    // Copied into local variables so the click lambda captures them as effectively
                    // final values.
                    String name = tryDefaultSku.getName() != null ? tryDefaultSku.getName() : "";
                    String price = tryDefaultSku.getPrice();

                    if (freeCard != null) {
                        // Free card purchases are flagged as a free try and not as the base plan,
                        // with the bean's own price string used for tracking.
                        freeCard.setOnClickListener(v -> startPurchase(productId, name, true, false, price));
                    }

                    // 如果有 tryAllSku，填充计划列表并设置点击监听
                    if (tryAllSku != null && tryAllSku.getProductLists() != null) {
                        // First choice is the bean's product list. When that is null but the
                        // "tryAllSku" key exists, plans are read straight from its JSON
                        // "productLists" array.
                        LogUtils.info(TAG, "populate tryAllSku plans, count=" + tryAllSku.getProductLists().size(), null);
                        populatePlansFromBeans(tryAllSku.getProductLists());
                        if (plansAdapter != null) {
                            LogUtils.info(TAG, "set listener for tryAllSku plans", null);
                            plansAdapter.setOnItemClickListener(new TryAllPlanClickListener(this));
                        }
                        // 显示 const_all_plans，隐藏 rv_plans
                        if (plansRecycler != null) {
                            plansRecycler.setVisibility(View.GONE);
                        }
                        if (allPlansContainer != null) {
                            allPlansContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (secondaryJson != null && secondaryJson.has("tryAllSku")) {
                        // 如果 TryAllSku 对象没有计划列表，尝试从 json 直接解析
                        try {
                            JSONObject allObj = secondaryJson.getJSONObject("tryAllSku");
                            if (allObj != null && allObj.has("productLists")) {
                                JSONArray productLists = allObj.getJSONArray("productLists");
                                LogUtils.info(TAG, "populate tryAllSku plans from JSON, count=" + productLists.length(), null);
                                // true marks these rows as trial plans, so each gets the current
                                // free-trial day count.
                                populatePlansFromJson(productLists, true);
                                if (plansAdapter != null) {
                                    LogUtils.info(TAG, "set listener for tryAllSku plans (JSON)", null);
                                    // A different listener class is used for JSON-built rows than
                                    // for bean-built rows; each is bound to this fragment.
                                    plansAdapter.setOnItemClickListener(new TryAllJsonPlanClickListener(this));
                                }
                                if (plansRecycler != null) {
                                    plansRecycler.setVisibility(View.GONE);
                                }
                                if (allPlansContainer != null) {
                                    allPlansContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "parse tryAllSku json error", e);
                        }
                    }
                } else if (tryAllSku != null) {
                    // 只有 tryAllSku，没有 tryDefaultSku
                    String title = tryAllSku.getSecondaryRetentionTitle();
                    // Only the "tryAllSku" key is present: header texts come from that bean, and
                    // both single-plan cards are hidden, so the plan list is the only purchase
                    // path.
                    String txt = tryAllSku.getSecondaryRetentionTxt();
                    tvRetentionTitle.setText(title);
                    if (!TextUtils.isEmpty(txt)) {
                        tvRetentionTxt.setText(txt);
                        tvRetentionTxt.setVisibility(View.VISIBLE);
                    } else {
                        tvRetentionTxt.setVisibility(View.GONE);
                    }
                    String imgUrl = tryAllSku.getSecondaryRetentionImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(this).load(imgUrl).into(ivRetentionImg);
                    }
                    // 填充计划列表并设置点击监听
                    if (tryAllSku.getProductLists() != null) {
                        // When the bean has no product list, no rows are added, yet the "all
                        // plans" row below is still shown and expands to an empty list.
                        LogUtils.info(TAG, "populate tryAllSku only plans, count=" + tryAllSku.getProductLists().size(), null);
                        populatePlansFromBeans(tryAllSku.getProductLists());
                        if (plansAdapter != null) {
                            LogUtils.info(TAG, "set listener for tryAllSku only plans", null);
                            plansAdapter.setOnItemClickListener(new TryOnlyPlanClickListener(this));
                        }
                    }
                    if (allPlansContainer != null) {
                        allPlansContainer.setVisibility(View.VISIBLE);
                    }
                    if (plansRecycler != null) {
                        plansRecycler.setVisibility(View.GONE);
                    }
                    if (freeCard != null) {
                        freeCard.setVisibility(View.GONE);
                    }
                    if (normalCard != null) {
                        normalCard.setVisibility(View.GONE);
                    }
                }
            } else {
                // 解析 normal SKU 数据
                NormalSku normalSku = null;
                // Normal branch, used when there are no free-trial days; it mirrors the trial
                // branch with normalSku and normalSkuAll.
                NormalSkuAll normalSkuAll = null;

                try {
                    if (secondaryJson != null && secondaryJson.has("normalSku")) {
                        normalSku = new NormalSku();
                        JSONObject normalObj = secondaryJson.getJSONObject("normalSku");
                        normalSku.setSecondaryRetentionTitle(normalObj.optString("secondaryRetentionTitle", ""));
                        normalSku.setSecondaryRetentionTxt(normalObj.optString("secondaryRetentionTxt", ""));
                        normalSku.setSecondaryRetentionImgUrl(normalObj.optString("secondaryRetentionImgUrl", ""));
                        normalSku.setSecondaryRetentionButtonTitle(normalObj.optString("secondaryRetentionButtonTitle", ""));
                        normalSku.setSecondaryRetentionButtonTxt(normalObj.optString("secondaryRetentionButtonTxt", ""));
                        normalSku.setProductId(normalObj.optString("productId", ""));
                        // Unlike the trial default SKU, the normal SKU also reads its "price" from
                        // JSON as a fallback display price.
                        normalSku.setPrice(normalObj.optString("price", ""));
                        normalSku.setName(normalObj.optString("name", ""));
                    }

                    if (secondaryJson != null && secondaryJson.has("normalSkuAll")) {
                        normalSkuAll = new NormalSkuAll();
                    }
                } catch (JSONException e) {
                    LogUtils.error(TAG, "parse json error", e);
                }

                // A normal default SKU shows the paid card as the main action, hides the free
                // card, and puts any "normalSkuAll" list behind the expandable row.
                if (normalSku != null) {
                    String title = normalSku.getSecondaryRetentionTitle();
                    String txt = normalSku.getSecondaryRetentionTxt();
                    tvRetentionTitle.setText(title);
                    if (!TextUtils.isEmpty(txt)) {
                        tvRetentionTxt.setText(txt);
                        tvRetentionTxt.setVisibility(View.VISIBLE);
                    } else {
                        tvRetentionTxt.setVisibility(View.GONE);
                    }
                    String imgUrl = normalSku.getSecondaryRetentionImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(this).load(imgUrl).into(ivRetentionImg);
                    }
                    String productId = normalSku.getProductId();
                    String name = normalSku.getName() != null ? normalSku.getName() : "";
                    String buttonTitle = normalSku.getSecondaryRetentionButtonTitle();
                    String price = normalSku.getPrice();
                    String buttonTxt = normalSku.getSecondaryRetentionButtonTxt();
                    // 优先使用宿主提供的价格
                    FragmentActivity act3 = getActivity();
                    // The host's Google price replaces the JSON price whenever it is non-null,
                    // even if it is empty.
                    PaywallHost host3 = (act3 instanceof PaywallHost) ? (PaywallHost) act3 : null;
                    SubscribeBean gDetails = host3 == null ? null : host3.getSubscribeBean(productId);
                    if (gDetails != null && gDetails.mGooglePrice != null) price = gDetails.mGooglePrice;

                    // 显示付费按钮
                    if (normalCard != null) {
                        normalCard.setVisibility(View.VISIBLE);
                    }
                    if (normalTitle != null) {
                        // With title "Subscribe" and price "$9.99" this shows "Subscribe $9.99";
                        // an empty price leaves just the title with no trailing space.
                        normalTitle.setText(new StringBuilder().append(buttonTitle)
                                .append(!TextUtils.isEmpty(price) ? " " + price : "").toString());
                    }
                    if (normalDesc != null) {
                        if (!TextUtils.isEmpty(buttonTxt)) {
                            normalDesc.setText(buttonTxt);
                            normalDesc.setVisibility(View.VISIBLE);
                        } else {
                            normalDesc.setVisibility(View.GONE);
                        }
                    }
                    if (normalCard != null) {
                        // price was reassigned above, so it is not effectively final; this copy is
                        // what the lambda may capture.
                        String purchasePrice = price;
                        // Normal card purchases are tracked as not a free try and as the base
                        // plan, though the billed id still goes through toTrialProductId.
                        normalCard.setOnClickListener(v -> startPurchase(productId, name, false, true, purchasePrice));
                    }
                    // 隐藏免费按钮
                    if (freeCard != null) {
                        freeCard.setVisibility(View.GONE);
                    }

                    // 如果有 normalSkuAll，填充计划列表并设置点击监听
                    if (normalSkuAll != null && normalSkuAll.getProductLists() != null) {
                        // Same fallback order as the trial branch: bean list first, then the raw
                        // "productLists" JSON array under "normalSkuAll".
                        populatePlansFromBeans(normalSkuAll.getProductLists());
                        if (plansAdapter != null) {
                            plansAdapter.setOnItemClickListener(new NormalAllPlanClickListener(this));
                        }
                        if (plansRecycler != null) {
                            plansRecycler.setVisibility(View.GONE);
                        }
                        if (allPlansContainer != null) {
                            allPlansContainer.setVisibility(View.VISIBLE);
                        }
                    } else if (secondaryJson != null && secondaryJson.has("normalSkuAll")) {
                        // 如果 NormalSkuAll 对象没有计划列表，尝试从 json 直接解析
                        try {
                            JSONObject allObj = secondaryJson.getJSONObject("normalSkuAll");
                            if (allObj != null && allObj.has("productLists")) {
                                JSONArray productLists = allObj.getJSONArray("productLists");
                                // false gives these rows zero free days.
                                populatePlansFromJson(productLists, false);
                                if (plansAdapter != null) {
                                    plansAdapter.setOnItemClickListener(new NormalJsonPlanClickListener(this));
                                }
                                if (plansRecycler != null) {
                                    plansRecycler.setVisibility(View.GONE);
                                }
                                if (allPlansContainer != null) {
                                    allPlansContainer.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "parse normalSkuAll json error", e);
                        }
                    }
                } else if (normalSkuAll != null) {
                    // Only "normalSkuAll" is present: the plan list is shown at once instead of
                    // through the expandable row.
                    String title = normalSkuAll.getSecondaryRetentionTitle();
                    String txt = normalSkuAll.getSecondaryRetentionTxt();
                    tvRetentionTitle.setText(title);
                    if (!TextUtils.isEmpty(txt)) {
                        tvRetentionTxt.setText(txt);
                        tvRetentionTxt.setVisibility(View.VISIBLE);
                    } else {
                        tvRetentionTxt.setVisibility(View.GONE);
                    }
                    String imgUrl = normalSkuAll.getSecondaryRetentionImgUrl();
                    if (!TextUtils.isEmpty(imgUrl)) {
                        Glide.with(this).load(imgUrl).into(ivRetentionImg);
                    }
                    // 填充计划列表并直接展示
                    if (normalSkuAll.getProductLists() != null) {
                        // Both cards and the row are hidden only when the bean has a product list;
                        // otherwise they keep their inflated visibility and the list stays hidden.
                        populatePlansFromBeans(normalSkuAll.getProductLists());
                        if (plansAdapter != null) {
                            plansAdapter.setOnItemClickListener(new NormalOnlyPlanClickListener(this));
                        }
                        if (allPlansContainer != null) {
                            allPlansContainer.setVisibility(View.GONE);
                        }
                        if (plansRecycler != null) {
                            plansRecycler.setVisibility(View.VISIBLE);
                        }
                        if (freeCard != null) {
                            freeCard.setVisibility(View.GONE);
                        }
                        if (normalCard != null) {
                            normalCard.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // The event and the shown flag are recorded whether or not any branch rendered content,
        // including the dismissed null-JSON case.
        Analytics.onEvent("buyPage_retain_show");
        ConcurrentHashMap spCache = com.renvizo.common.utils.SpUtils.spCache;
        // The key joins the namespace with today's date in yyyyMMdd form, so the flag is set once
        // per namespace per calendar day and a new day starts unset.
        SPGlobal.getNameSPUtils().putBoolean("retention_popup_shown_" + namespace + DateFormat.format("yyyyMMdd", new Date()), true);
    }

    /**
     * Refuses to show once the manager has saved state or is destroyed, because committing the
     * show transaction then would throw IllegalStateException. Any exception from these checks
     * also cancels the show.
     */
    @Override
    public final void show(@NonNull FragmentManager fragmentManager, @Nullable String tag) {
        try {
            if (fragmentManager.isStateSaved() || fragmentManager.isDestroyed()) {
                return;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "show check failed", e);
            return;
        }
        // The shown flag is written only after super.show, so a refused or failed show never marks
        // the day as shown.
        super.show(fragmentManager, tag);
        try {
            if (getContext() != null) {
                ConcurrentHashMap spCache = com.renvizo.common.utils.SpUtils.spCache;
                // At this point namespace still holds the field's current value, because "arg_ns"
                // is read only later in onViewCreated. The write happens only when getContext() is
                // non-null at this moment.
                SPGlobal.getNameSPUtils().putBoolean("retention_popup_shown_" + namespace + DateFormat.format("yyyyMMdd", new Date()), true);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "set shown flag failed", e);
        }
    }
}
