/*
 * Shows a bottom sheet of points history that loads through an RxJava chain, reports analytics and
 * closes itself once the token session captured at view creation stops being valid. onViewCreated
 * resets the paging state, wires the buttons and starts the first load. loadHistory switches the
 * status views and subscribes on the io scheduler, handing results and errors to consumers on the
 * main thread. Every subscription goes into disposables, which is cleared when the view is
 * destroyed and when the session is lost. closeReason is set by the close button, by a cancel and
 * by session loss, and onDismiss turns it into a single close event.
 */
package com.renvizo.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.renvizo.network.TokenRequest;
import com.renvizo.network.apipro.ApiProPointsManager;
import com.renvizo.network.apipro.DeferredRequest;
import com.renvizo.network.apipro.HistoryCall;
import com.renvizo.network.apipro.HistoryPageFunction;
import com.renvizo.network.apipro.ResponseFunction;

import compat.WindowInsetsHelper;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import analytics.Analytics;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;

public final class AiProPointsHistoryDialogFragment extends BottomSheetDialogFragment {
    public final CompositeDisposable disposables = new CompositeDisposable();

    public LinearLayout historyRowContainer;
    public TextView statusView;
    public Button loadMoreButton;
    public TextView pageStatusView;

    /**
     * Captured once in onViewCreated; ensureSessionValid compares it against the current session,
     * so a later account switch makes it stale.
     */
    public TokenRequest.TokenSession tokenSession;
    public String query = "";
    public int pageIndex;
    public int recordCount;

    /**
     * Blocks overlapping requests. loadHistory sets it but never clears it itself.
     */
    public boolean loading;
    /**
     * Makes onDismiss log the close event at most once per instance.
     */
    public boolean closeLogged;
    public long loadStartTime;
    public String closeReason = "unknown";

    /**
     * -1 means not read yet. The sheet's own bottom padding is captured on the first attach and
     * reused on later attaches, so the inset listener always starts from that first value.
     */
    public int bottomPadding = -1;

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_dialog_ai_pro_points_history, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A BottomSheetDialog subclass that goes edge-to-edge on attach and hands cancel and
        // dismiss listeners to the superclass only inside WeakReference wrappers.
        Dialog dialog = new BottomSheetDialog(requireContext(), getTheme()) {
            @Override
            public void onAttachedToWindow() {
                super.onAttachedToWindow();

                // edge-to-edge：导航栏透明叠加在 sheet 之上。
                Window window = getWindow();
                if (window != null) {
                    WindowCompat.setDecorFitsSystemWindows(window, false);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                        WindowManager.LayoutParams attrs = window.getAttributes();
                        WindowInsetsHelper.updateAttributes(attrs);
                        window.setAttributes(attrs);
                    } else {
                        //noinspection deprecation
                        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }
                    window.setNavigationBarColor(android.graphics.Color.TRANSPARENT);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                        window.setNavigationBarContrastEnforced(false);
                    }
                    // false = 浅色导航栏图标
                    WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(window, window.getDecorView());
                    controller.setAppearanceLightNavigationBars(false);
                }

                // Turning off fitsSystemWindows on the sheet's wrappers stops them from applying
                // insets as padding, which leaves the bottom spacing to the inset listener below.
                View container = findViewById(com.google.android.material.R.id.container);
                View coordinator = findViewById(com.google.android.material.R.id.coordinator);
                if (container != null) {
                    container.setFitsSystemWindows(false);
                }
                if (coordinator != null) {
                    coordinator.setFitsSystemWindows(false);
                }

                View bottomSheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet == null) return;

                bottomSheet.setBackgroundResource(R.drawable.main_bg_ai_pro_points_history);

                if (bottomPadding < 0) {
                    bottomPadding = bottomSheet.getPaddingBottom();
                }
                ViewCompat.setOnApplyWindowInsetsListener(bottomSheet, new InsetsListener(bottomPadding));
                // Requests an inset pass so the new listener runs now instead of waiting for the
                // next inset change.
                ViewCompat.requestApplyInsets(bottomSheet);
            }

            @Override
            public void setOnCancelListener(@Nullable OnCancelListener listener) {
                if (listener == null) {
                    super.setOnCancelListener(null);
                    return;
                }
                // The listener is passed wrapped in a WeakReference; null skips the wrapper and
                // clears the listener.
                super.setOnCancelListener(new WeakCancelListener(new WeakReference<>(listener)));
            }

            @Override
            public void setOnDismissListener(@Nullable OnDismissListener listener) {
                if (listener == null) {
                    super.setOnDismissListener(null);
                    return;
                }
                super.setOnDismissListener(new WeakDismissListener(new WeakReference<>(listener)));
            }
        };
        dialog.setOnKeyListener(new BackKeyListener(this));
        return dialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        tokenSession = TokenRequest.currentSession();
        loading = false;
        query = "";
        pageIndex = 0;
        recordCount = 0;
        historyRowContainer = view.findViewById(R.id.main_ai_pro_history_rows);
        statusView = view.findViewById(R.id.main_ai_pro_history_status);
        loadMoreButton = view.findViewById(R.id.main_ai_pro_history_more);
        pageStatusView = view.findViewById(R.id.main_ai_pro_history_page_status);

        // The reason is set before dismissing, so onDismiss logs close_button instead of a
        // default.
        view.findViewById(R.id.main_ai_pro_history_close).setOnClickListener(v -> {
            closeReason = "close_button";
            dismissAllowingStateLoss();
        });
        loadMoreButton.setOnClickListener(v -> {
            // pageStatusView is made unclickable while an append load runs, so taps during that
            // time are ignored. pageIndex advances before the request, and the same query is
            // reused.
            if (!pageStatusView.isClickable()) {
                return;
            }
            pageIndex++;
            loadHistory(query);
        });
        pageStatusView.setOnClickListener(v -> {
            // Retries the same query without advancing pageIndex.
            loadHistory(query);
        });
        NestedScrollView scrollView = view.findViewById(R.id.main_ai_pro_history_scroll);
        scrollView.setOnScrollChangeListener(new ScrollListener(this, scrollView));
        Analytics.onEvent("points_history_sheet_show", buildAnalyticsParams());
        loadHistory(query);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so returning after an account switch closes the sheet.
        ensureSessionValid();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An invalid session has already started dismissal, so no sizing is done.
        if (!ensureSessionValid()) {
            return;
        }
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (bottomSheet == null) return;

        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);

        // The height comes from the sheet's parent. Before layout it can be 0, so the screen
        // height is used instead, and max(1, …) keeps the result positive; a 2000px parent gives a
        // 1000px sheet.
        View parent = bottomSheet.getParent() instanceof View ? (View) bottomSheet.getParent() : bottomSheet.getRootView();
        int parentHeight = parent.getHeight();
        if (parentHeight <= 0) {
            parentHeight = getResources().getDisplayMetrics().heightPixels;
        }
        int halfHeight = Math.max(1, parentHeight / 2);

        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = halfHeight;
        bottomSheet.setLayoutParams(params);

        // The peek height equals the sheet height and collapsing is skipped, so the sheet opens
        // expanded at half height.
        behavior.setFitToContents(true);
        behavior.setPeekHeight(halfHeight, false);
        behavior.setSkipCollapsed(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (!closeLogged) {
            closeLogged = true;
            HashMap<String, Object> params = buildAnalyticsParams();
            // A dismissal with no recorded reason is reported as system_back. A cancel passes
            // through onCancel first, which turns unknown into backdrop.
            params.put("close_method", "unknown".equals(closeReason) ? "system_back" : closeReason);
            params.put("record_count", recordCount);
            Analytics.onEvent("points_history_sheet_close", params);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        if ("unknown".equals(closeReason)) {
            closeReason = "backdrop";
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        // Disposing pending loads here stops results from being delivered after the views are
        // gone.
        disposables.clear();
        super.onDestroyView();
    }

    public void loadHistory(String targetQuery) {
        // Returns without a request while one is running, or after the session check has started
        // dismissal.
        if (loading || !ensureSessionValid()) {
            return;
        }
        loading = true;
        // 非空 query 且已有记录时为追加加载下一页
        final boolean append = !targetQuery.isEmpty() && historyRowContainer.getChildCount() > 0;
        loadStartTime = SystemClock.elapsedRealtime();
        if (append) {
            statusView.setVisibility(View.GONE);
            pageStatusView.setText(R.string.main_ai_pro_history_loading_more);
            pageStatusView.setClickable(false);
            pageStatusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setText(R.string.main_ai_pro_history_loading);
            statusView.setVisibility(View.VISIBLE);
            pageStatusView.setVisibility(View.GONE);
        }
        // Hidden at the start of every load.
        loadMoreButton.setVisibility(View.GONE);
        ApiProPointsManager manager = ApiProPointsManager.SingletonHolder.INSTANCE;
        HistoryCall call = new HistoryCall(manager, targetQuery, 0);
        // Checked with trim, unlike append: a query of spaces counts as blank here but non-empty
        // above.
        boolean blankQuery = targetQuery.trim().isEmpty();
        // defer builds the request at subscription time. subscribeOn runs that and the mapping
        // steps on the io scheduler, and observeOn delivers to both consumers on the main thread,
        // where they can touch views. The error consumer also receives append.
        Disposable disposable = Single.defer(new DeferredRequest(manager, null, blankQuery, call))
                .flatMap(new ResponseFunction(manager, 1))
                .map(new HistoryPageFunction(manager, 2))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new HistoryLoadConsumer(this, 0), new HistoryErrorConsumer(0, this, append));
        // Tracked so that clear() in onDestroyView or ensureSessionValid disposes it.
        disposables.add(disposable);
    }

    public boolean ensureSessionValid() {
        // All three must hold: a session exists, it is valid, and it is still the current one.
        boolean valid = tokenSession != null && tokenSession.isValid() && TokenRequest.isCurrent(tokenSession);
        if (valid) {
            return true;
        }
        // Cancels in-flight loads and empties the list before closing, so nothing from the old
        // account stays visible or arrives later.
        disposables.clear();
        if (historyRowContainer != null) {
            historyRowContainer.removeAllViews();
        }
        closeReason = "account_changed";
        dismissAllowingStateLoss();
        return false;
    }

    public HashMap<String, Object> buildAnalyticsParams() {
        Bundle args = getArguments();
        HashMap<String, Object> params = new HashMap<>();
        params.put("points_history_session_id", args == null ? "" : args.getString("session_id", ""));
        // Missing arguments give unknown. A missing tier defaults to UNKNOWN, which lowercases to
        // the same value.
        params.put("effective_tier", args == null ? "unknown" : args.getString("tier", "UNKNOWN").toLowerCase(Locale.US));
        long availablePoints = args == null ? 0L : args.getLong("available_points", 0L);
        // Negative stored counts are left out; missing arguments yield 0, which is kept.
        if (availablePoints >= 0) {
            params.put("available_points", availablePoints);
        }
        params.put("history_entry_source", "membership_card");
        return params;
    }

    public void reportLoadResult(String status, int count, @Nullable Boolean hasMore, String errorType) {
        HashMap<String, Object> params = buildAnalyticsParams();
        params.put("load_status", status);
        // Time since the last loadHistory start, clamped at 0.
        params.put("load_duration_ms", Math.max(0L, SystemClock.elapsedRealtime() - loadStartTime));
        params.put("page_index", pageIndex);
        params.put("record_count", count);
        if (hasMore != null) {
            params.put("has_more", hasMore);
        }
        // errorType must not be null. An empty string means no error and leaves the key out, just
        // as a null hasMore does.
        if (!errorType.isEmpty()) {
            params.put("error_type", errorType);
        }
        Analytics.onEvent("points_history_load_result", params);
    }
}
