/*
 * Runs a feedback form with a question box, a phone box and a grid of up to nine chosen photos,
 * then waits for the submit result. Photos arrive from a picker over the "key_select_media"
 * LiveDataBus channel and are removed through the adapter's delete callback; both paths refresh
 * the count label. The submit button is wired to ClickActions, and the outcome comes back through
 * logUpdateHelper's LiveData, where 0 means success and closes the screen. A
 * KeyboardHeightProvider reports the keyboard height so the content can shift up when the keyboard
 * would cover the phone box.
 */
package com.renvizo.main;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.album.entity.Photo;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.LiveDataBus;
import com.renvizo.common.utils.ScreenUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.main.adapter.FeedBackMediaAdapter;
import com.renvizo.main.utils.LogUpdateHelper;
import com.sensetime.community.ui.common.KeyboardHeightProvider;
import com.sensetime.community.utils.ToolUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import actions.ClickActions;
import helpers.LogUtils;
import helpers.Logger2;

@Route(path = "/main/feedback")
public class FeedBackActivity extends BaseFullActivity implements KeyboardHeightProvider.KeyboardHeightObserver {

    public static final int DEFAULT_CODE = 0;
    public EditText questionEdit, phoneEdit;
    public TextView selectNumText;
    public RecyclerView mediaRecyclerView;
    /**
     * Main-thread handler whose pending callbacks are all cleared when a submit result arrives and
     * when the activity pauses while finishing.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Only reset to false here, when a submit result arrives.
     */
    public boolean submitting;
    public int maxLength = 140;
    /**
     * Backing list passed to mediaAdapter. The adapter is told to refresh after each change to it.
     */
    public final ArrayList<Photo> selectedPhotos = new ArrayList<>();
    public FeedBackMediaAdapter mediaAdapter;
    public final LogUpdateHelper logUpdateHelper = new LogUpdateHelper();
    public CommonLoadingDialog loadingDialog;
    public KeyboardHeightProvider keyboardHeightProvider;
    /**
     * Last positive keyboard height in pixels. It keeps that value after the keyboard hides.
     */
    public int keyboardHeight;
    public View scrollContent;

    @Override
    public final int getLayoutId() {
        return R.layout.main_activity_feedback;
    }

    @Override
    public final void initListener() {

    }

    @Override
    public final void initData() {

    }

    @Override
    public final void initView() {
        questionEdit = findViewById(R.id.main_edit_feedback);
        phoneEdit = findViewById(R.id.main_edit_phone);
        selectNumText = findViewById(R.id.tvSelectNum);
        mediaRecyclerView = findViewById(R.id.rvMediaList);
        scrollContent = findViewById(R.id.scrollContent); // 目标滚动内容

        // The provider is only created when the content view exists, so keyboardHeightProvider can
        // stay null; onDestroy checks for that.
        View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        if (contentView != null) {
            keyboardHeightProvider = new KeyboardHeightProvider(contentView);
            keyboardHeightProvider.setKeyboardHeightObserver(this);
            keyboardHeightProvider.setNavigationBarHeight(ToolUtils.INSTANCE.getNavigationBarHeight(this));
        }

        findViewById(R.id.main_btn_back).setOnClickListener(v -> finish());

        setRequiredLabel(findViewById(R.id.tv1), getString(R.string.main_feedback_question_tip));
        setRequiredLabel(findViewById(R.id.tv2), getString(R.string.main_feedback_phone));
        // The listener returns true, so a long press on the title is consumed.
        findViewById(R.id.tvTitle).setOnLongClickListener(new FeedBackLongClickConsumer());

        maxLength = 140;
        questionEdit.setHint(String.format(getString(R.string.main_feedback_question_hint1), maxLength));

        if (mediaRecyclerView != null) {
            mediaRecyclerView.setLayoutManager(new FeedBackGridLayoutManager(this, 4));
            int space = getResources().getDimensionPixelSize(R.dimen.common_8dp);
            // Horizontal spacing for a four-column grid: the width left after 48dp of margin and
            // four item widths, split into quarters and then thirds. For example, a width of
            // 1080px, a margin of 144px and an item size of 216px give (1080 - 144 - 864) / 4 / 3
            // = 6px.
            final float hOffset = (ScreenUtils.getScreenWidth() - getResources().getDimension(R.dimen.common_48dp) - getResources().getDimension(R.dimen.main_feedback_media_size) * 4) / 4f / 3;
            androidx.paging.AppHelpers.logDebug("hOffset = ", hOffset, "FeedBackActivity", null);
            mediaRecyclerView.addItemDecoration(new SpacesItemDecoration(hOffset, space));
            mediaRecyclerView.setNestedScrollingEnabled(false);
            mediaAdapter = new FeedBackMediaAdapter(this, selectedPhotos);
            mediaAdapter.addAction = new AddMediaAction(this);
            mediaAdapter.setOnItemDeleteClickListener((position, view) -> {
                // position is an int, so remove drops the photo at that index; the grid and the
                // count are then refreshed.
                selectedPhotos.remove(position);
                mediaAdapter.notifyDataSetChanged();
                updateSelectCount();
            });
            mediaRecyclerView.setAdapter(mediaAdapter);
        }

        // Tapping empty areas of the form hides the keyboard. The grid's touch listener also hides
        // it but returns false, so the touch still reaches the grid.
        final View.OnClickListener clickListener = v -> {
            hideKeyboard();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        };

        findViewById(R.id.mainLayout).setOnClickListener(clickListener);
        mediaRecyclerView.setOnClickListener(clickListener);
        scrollContent.setOnClickListener(clickListener);
        mediaRecyclerView.setOnTouchListener((v, event) -> {
            hideKeyboard();
            return false;
        });

        findViewById(R.id.main_feedback_commit).setOnClickListener(new ClickActions(this, 6));

        // Handles a posted submit result: it clears pending handler work and dismisses the loading
        // dialog before showing the toast. A null value is ignored; 0 closes the screen, and any
        // other value leaves the form open for another try.
        logUpdateHelper.getLiveData().observe(this, integer -> {
            if (integer != null) {
                submitting = false;
                mainHandler.removeCallbacksAndMessages(null);
                if (loadingDialog != null && loadingDialog.isAdded()) {
                    loadingDialog.dismiss();
                }
                if (integer == 0) {
                    ToastUtils.show(getResources().getString(R.string.main_commit_sucess), Toast.LENGTH_LONG);
                    finish();
                } else {
                    ToastUtils.show(getResources().getString(R.string.main_commit_failed), Toast.LENGTH_LONG);
                }
            }
        });

        ScrollView scrollView = findViewById(R.id.scrollView);
        final ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
        // Fixes the scroll area's height to the screen height minus 229dp.
        layoutParams.height = ScreenUtils.getScreenHeight() - DensityUtils.dp2px(this, 229.0F);

        updateSelectCount();

        LiveDataBus.Holder.INSTANCE.getChannel("key_select_media").observe(this, (obj) -> {
            ArrayList<Photo> list = (ArrayList<Photo>) obj;
            // Nine is the photo limit. With 7 chosen and 4 offered, canSelectCount is 2 and only
            // the first 2 are added. With 9 already chosen, the incoming list is dropped and
            // nothing refreshes.
            int canSelectCount = 9 - selectedPhotos.size();
            if (canSelectCount > 0) {
                if (list != null) {
                    if (list.size() <= canSelectCount) {
                        selectedPhotos.addAll(list);
                    } else {
                        for (int i = 0; i < canSelectCount; i++) {
                            selectedPhotos.add(list.get(i));
                        }
                    }
                }
                mediaAdapter.notifyDataSetChanged();
                updateSelectCount();
            }
        });

        questionEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.logBoolean("mEditFeedBack hasFocus = ", hasFocus, "FeedBackActivity", null);
                if (hasFocus) {
                    // Focusing the question box undoes any upward shift made for the phone box.
                    scrollContent.setTranslationY(0);
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtils.logBoolean("mEditPhone hasFocus = ", hasFocus, "FeedBackActivity", null);
                // Only shifts when a keyboard height has already been reported. Otherwise
                // onKeyboardHeightChanged does it once the height arrives.
                if (hasFocus && keyboardHeight > 0) {
                    adjustScrollForKeyboard();
                }
            }
        });
    }

    // 给标签追加一个带颜色的 " *" 必填标记
    public final void setRequiredLabel(TextView textView, String label) {
        final SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label);
        builder.append(" *");
        // The span covers just the two added characters. For a 5-character label it runs from 5 to
        // 7, so only " *" takes the error color.
        final int start = label.length();
        builder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(@NonNull View widget) {
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.common_theme_error));
            }
        }, start, start + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        // LinkMovementMethod is what lets the ClickableSpan receive taps; its onClick only records
        // analytics.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public final void hideKeyboard() {
        final View focusView = getCurrentFocus();
        if (focusView != null) {
            final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    // 键盘遮挡手机号输入框时上移内容
    public final void adjustScrollForKeyboard() {
        int[] location = new int[2];
        phoneEdit.getLocationOnScreen(location);
        int offset = DensityUtils.dp2px(this, 24.0F);
        int softTop = ScreenUtils.getScreenHeight() - keyboardHeight;
        int phoneY = location[1] + phoneEdit.getHeight();
        Logger2.log("FeedBackActivity", "view y = " + phoneY + ",softTop = " + softTop, null);
        // Worked case: a screen height of 2400 and a keyboard of 900 give softTop 1500. A phone
        // box ending at 1600, with a 72px margin (24dp at density 3), gives a translation of 1500
        // - 1600 - 72 = -172, which moves the content up 172px. When the box already sits 24dp
        // above the keyboard, nothing changes.
        if (softTop < phoneY + offset) {
            scrollContent.setTranslationY(softTop - phoneY - offset);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the submit helper and stops the keyboard provider, which is null when no
        // content view was found.
        logUpdateHelper.release();
        if (keyboardHeightProvider != null) {
            keyboardHeightProvider.destroy();
        }
    }

    @Override
    public final void onKeyboardHeightChanged(int height, int orientation) {
        androidx.paging.AppHelpers.logInfo("onKeyboardHeightChanged height =", height, "FeedBackActivity", null);
        // A height of 0 or less is taken as the keyboard being hidden, which resets the shift. A
        // shift is only applied while the phone box has focus.
        if (height > 0) {
            keyboardHeight = height;
            View view = getCurrentFocus();
            if (view == phoneEdit) {
                adjustScrollForKeyboard();
            }
        } else {
            scrollContent.setTranslationY(0);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Clears queued main-thread work only when the screen is closing, not on an ordinary
        // pause.
        if (isFinishing()) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    //更新选择的个数
    public final void updateSelectCount() {
        // Shows the count against the limit of nine, for example "(3/9)".
        selectNumText.setText(String.format("(%d/%d)", selectedPhotos.size(), 9));
    }
}
