/*
 * Phone-number and SMS-code login screen. Tapping the get-code button runs checkPhoneInput, which
 * checks agreement, network and phone format and stores phoneNumber, and then sends requestCode.
 * Typing the fourth code digit fires the code watcher, which checks again and sends requestLogin
 * with the phone, country code and captcha. Both requests run on the io scheduler and report back
 * on the main thread to handler objects that get this activity. Their Disposables are pooled in
 * disposables, while countdownHandler drives the resend countdown; onDestroy clears both.
 */
package com.sensetime.login.oneclicklogin.views;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.fly.commons.LogHelpers;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.renvizo.base.activity.BaseFullActivity;
import com.renvizo.base.dialog.TransitionLoadHandler;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;
import com.renvizo.preview.widget.LogConfirmClickListener;
import com.sensetime.login.R;

import config.WebUrls;

import dialog.CommonTipsDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import listeners.ClickListener12;

import logging.Logger2;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import service.UserLoginService;

/**
 * Registered under this ARouter path so other modules can open the screen by path instead of by
 * class.
 */
@Route(path = "/login/LoginPage")
public class LoginByPhoneActivity extends BaseFullActivity {
    /**
     * Holds the code and login subscriptions so that onDestroy can cancel any request still in
     * flight together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ImageView agreeCheckbox;
    /**
     * Toggled by the checkbox; while false, checkPhoneInput refuses every request and shows the
     * agreement dialog.
     */
    public boolean agreed;
    public View agreementLayout;
    public VerificationCodeView codeInputView;
    public TextView getCodeButton;
    /**
     * True while the resend countdown runs; updateRemainUIStatus picks its layout from this flag.
     */
    public boolean inCounting;
    /**
     * Set before the login request is sent, so more edits of the code do not start a second
     * request while it stays true.
     */
    public boolean loggingIn;
    /**
     * Set before requestCode is sent, so repeated taps on the get-code button do not send a second
     * code request while it stays true.
     */
    public boolean codeRequesting;
    public int countdownSeconds;
    public EditText phoneInput;
    public String phoneNumber;
    public TextView privacyText;
    public SpUtils preferences;
    /**
     * Compiled on first use and then reused, so a later change to the stored regex has no effect
     * on this activity instance.
     */
    public Pattern phonePattern;
    public TextView titleText;
    public UserLoginService loginService;
    public CommonLoadingDialog loadingDialog;
    
    public static final int INITIAL_ZERO = 0;
    
    /**
     * Runs delayed work on the main thread; the get-code click and dismissLoadingDialog clear
     * everything queued on it.
     */
    public final Handler mainHandler = new Handler();
    /**
     * Each message 17 takes one second off countdownSeconds. Above zero, it queues the next
     * message one second later and redraws the button text. At zero, it ends counting and restores
     * the resend button. For example, 3 gives "(2s )", then "(1s )", then the final reset.
     */
    public final Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 17) {
                countdownSeconds--;
                if (countdownSeconds <= 0) {
                    inCounting = false;
                    updateRemainUIStatus();
                } else {
                    countdownHandler.sendEmptyMessageDelayed(17, 1000);
                    updateResendText();
                }
            }
            return true;
        }
    });
    
    @Override
    public final int getLayoutId() {
        return R.layout.activity_login_by_phone;
    }
    
    @Override
    public final void initView() {
        preferences = SpUtils.getInstance(getPackageName());
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        
        codeInputView = findViewById(R.id.view_phone_code);
        titleText = findViewById(R.id.tv_title);
        phoneInput = findViewById(R.id.et_input);
        getCodeButton = findViewById(R.id.tv_get_verify);
        agreeCheckbox = findViewById(R.id.iv_agree);
        privacyText = findViewById(R.id.tv_privacy);
        agreementLayout = findViewById(R.id.layoutAgreement);
        
        // Attached before the setText calls below, so those calls also pass through this watcher.
        // It only acts once the code reaches exactly 4 characters.
        codeInputView.codeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 4) {
                    // Checks again here because the agreement, network state or phone text may
                    // have changed since the code was requested.
                    if (!checkPhoneInput()) {
                        return;
                    }
                    
                    String userEditText = codeInputView.getText();
                    if (TextUtils.isEmpty(userEditText)) {
                        return;
                    }
                    if (!NetworkUtils.isNetworkConnected()) {
                        ToastUtils.show(getString(com.renvizo.base.R.string.common_no_net));
                        return;
                    }
                    if (!loggingIn) {
                        mainHandler.removeCallbacksAndMessages(null);
                        // Replaces any pending main-thread task with one that runs 800 ms after
                        // the request starts; dismissLoadingDialog clears it.
                        mainHandler.postDelayed(new ErrorConsumer(LoginByPhoneActivity.this), 800);
                        
                        loggingIn = true;
                        HashMap<String, String> param = new HashMap<>();
                        param.put("phone", phoneNumber);
                        param.put("countryCode", "86");
                        param.put("captcha", userEditText);
                        if (loginService == null) {
                            // The service is created lazily and shared with the get-code path, so
                            // whichever request comes first builds it.
                            loginService = NetworkHolder.Holder.INSTANCE.create(UserLoginService.class);
                        }
                        Disposable disposable = loginService.requestLogin(param)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new FailureHandler(LoginByPhoneActivity.this), new TransitionLoadHandler(LoginByPhoneActivity.this, 9));
                        disposables.add(disposable);
                    }
                }
            }
        };
        phoneInput.setText(phoneNumber);
        codeInputView.setText(phoneNumber);
        // The dialog content in checkPhoneInput uses a different prefix string, but it gets its
        // links from the same builder.
        privacyText.setText(buildAgreementText(getString(com.renvizo.base.R.string.preview_already_read)));
        // ClickableSpan only gets taps when the TextView uses LinkMovementMethod; without it the
        // agreement links are inert.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button colour follows whether the phone field is empty: grey when empty,
                // black once a digit is typed.
                if (TextUtils.isEmpty(s)) {
                    getCodeButton.setEnabled(false);
                    getCodeButton.setTextColor(getResources().getColor(R.color.common_black_50));
                    getCodeButton.setEnabled(true);
                } else {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setTextColor(Color.BLACK);
                    getCodeButton.setEnabled(true);
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        
        agreeCheckbox.setOnClickListener(v -> {
            agreed = !agreed;
            if (agreed) {
                agreeCheckbox.setImageResource(com.renvizo.common.R.drawable.common_user_login_checked);
            } else {
                agreeCheckbox.setImageResource(com.renvizo.common.R.drawable.common_user_login_unchecked);
            }
        });
        getCodeButton.setOnClickListener(v -> {
            // Guards against double taps on this view id before any validation or network work
            // starts.
            if (ClickUtils.isFastClick(v.getId())) {
                return;
            }
            
            if (!checkPhoneInput()) {
                return;
            }
            // Drops any delayed main-thread task still pending from an earlier login attempt
            // before a new code request.
            mainHandler.removeCallbacksAndMessages(null);
            if (!codeRequesting) {
                codeRequesting = true;
                
                if (loginService == null) {
                    loginService = NetworkHolder.Holder.INSTANCE.create(UserLoginService.class);
                }
                Disposable disposable = loginService.requestCode(phoneNumber, "86")
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new FeedbackSender(LoginByPhoneActivity.this), new FeedbackFlatMapper(LoginByPhoneActivity.this));
                disposables.add(disposable);
            }
        });
    }
    
    @Override
    public final void initListener() {
    
    }
    
    @Override
    public final void initData() {
    
    }
    
    @Override
    public void onDestroy() {
        // Removes queued countdown ticks so that no message fires and touches views after the
        // activity is gone.
        countdownHandler.removeCallbacksAndMessages(null);
        disposables.dispose();
        super.onDestroy();
    }
    
    @NonNull
    public final SpannableStringBuilder buildAgreementText(String prefix) {
        ClickableSpan spanContext = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/main/webView")
                        .withString("web_title", getString(com.renvizo.base.R.string.preview_user_agreement))
                        .withString("web_url", WebUrls.userAgreementUrl)
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(LoginByPhoneActivity.this);
                
            }
            
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                {
                    ds.setColor(getResources().getColor(com.renvizo.base.R.color.common_theme_color));
                }
            }
        };
        
        ClickableSpan spanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                ARouter.getInstance().build("/main/webView")
                        .withString("web_title", getString(com.renvizo.base.R.string.preview_privacy_policy))
                        .withString("web_url", WebUrls.privacyPolicyUrl)
                        .withTransition(com.renvizo.base.R.anim.kapi_slide_right_in, com.renvizo.base.R.anim.kapi_slide_left_out)
                        .navigation(LoginByPhoneActivity.this);
                
            }
            
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                {
                    ds.setColor(getResources().getColor(com.renvizo.base.R.color.common_theme_color));
                }
            }
        };
        
        SpannableStringBuilder styledText = new SpannableStringBuilder();
        String userAgreementStr = getString(com.renvizo.base.R.string.preview_user_agreement);
        String privacyPolicyStr = getString(com.renvizo.base.R.string.preview_privacy_policy);
        styledText.append(prefix);
        
        // 设置用户协议可点击
        int indexUserAgreement = prefix.indexOf(userAgreementStr);
        int lenUserAgreement = userAgreementStr.length();
        styledText.setSpan(spanContext,
                indexUserAgreement, indexUserAgreement + lenUserAgreement, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        // 设置隐私政策可点击
        int indexPrivacy = prefix.indexOf(privacyPolicyStr);
        int lenPrivacyPolicy = privacyPolicyStr.length();
        styledText.setSpan(spanPrivacy,
                indexPrivacy, indexPrivacy + lenPrivacyPolicy, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledText;
    }
    
    /**
     * Returns true only when the agreement is accepted, the network is up and the phone field
     * matches the pattern. A true result also leaves the checked number in phoneNumber, which both
     * requests read.
     */
    public final boolean checkPhoneInput() {
        if (!agreed) {
            // A repeat call within 500 ms returns false quietly, so rapid taps do not stack shake
            // animations and dialogs.
            if (ClickUtils.isFastClickWithin(500L)) {
                return false;
            }
            Animation shakeAnim = AnimationUtils.loadAnimation(this, com.renvizo.base.R.anim.preview_no_agree);
            agreementLayout.startAnimation(shakeAnim);
            Logger2.log("LoginByPhoneActivity", "showPrivacyDialog ", null);
            // Rebuilds the on-screen agreement text along with the shake, so its links match the
            // dialog's.
            privacyText.setText(buildAgreementText(this.getString(com.renvizo.base.R.string.preview_already_read)));
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());
            // The builder's values are copied by hand into the dialog's fields, and the dialog's
            // own views are then filled from those fields.
            CommonTipsDialog.Builder builder = new CommonTipsDialog.Builder();
            builder.title = "";
            builder.title = this.getResources().getString(R.string.common_tips_once_login_privacy_dialog_title_text);
            builder.cancelText = this.getResources().getString(R.string.common_cancel);
            builder.content = buildAgreementText(this.getResources().getString(R.string.preview_already_read_for_dialog));
            builder.cancelListener = new ClickListener12(13);
            builder.confirmListener = new LogConfirmClickListener(this, 13);
            CommonTipsDialog alertDialog = new CommonTipsDialog(this);
            alertDialog.title = builder.title;
            alertDialog.content = builder.content;
            alertDialog.cancelListener = builder.cancelListener;
            alertDialog.confirmListener = builder.confirmListener;
            alertDialog.orientation = 2;
            alertDialog.cancelText = builder.cancelText;
            TextView tvContent = alertDialog.contentView;
            SpannableStringBuilder content = alertDialog.content;
            // A null content hides the content view, and a null cancel text hides the cancel
            // button and its divider.
            if (content == null) {
                tvContent.setVisibility(View.GONE);
            }
            View view = alertDialog.findViewById(com.renvizo.common.R.id.viewVLine);
            String cancelText = alertDialog.cancelText;
            TextView btnNo = alertDialog.cancelButton;
            if (cancelText == null) {
                view.setVisibility(View.GONE);
                btnNo.setVisibility(View.GONE);
            }
            
            TextView tvTitle = alertDialog.titleView;
            String title = alertDialog.title;
            tvTitle.setText(title);
            
            // With empty content, the dialog shrinks to the height meant for a title-only layout.
            if (TextUtils.isEmpty(alertDialog.content)) {
                View layoutDialog = alertDialog.findViewById(com.renvizo.common.R.id.preview_dialog);
                layoutDialog.getLayoutParams().height = (int) getResources().getDimension(com.renvizo.common.R.dimen.common_dialog_height_no_content);
                layoutDialog.requestLayout();
            }
            tvContent.setText(content);
            tvContent.setMovementMethod(LinkMovementMethod.getInstance());
            if (cancelText != null) {
                btnNo.setText(cancelText);
            }
            
            View dialogWindow = alertDialog.getWindow().findViewById(com.renvizo.common.R.id.preview_dialog);
            // Orientation is set to 2 above, so this rotation branch is skipped here. For other
            // values it sets a 170x320 dp window, swaps the inner view's sizes, and rotates by 90
            // (for 0) or -90. It then shifts by half the size difference: at 1 px per dp, X by -75
            // and Y by 75.
            if (alertDialog.orientation != 2) {
                int width = DensityUtils.dp2px(this, 170);
                int height = DensityUtils.dp2px(this, 320);
                alertDialog.getWindow().setLayout(width, height);
                dialogWindow.getLayoutParams().width = height;
                dialogWindow.getLayoutParams().height = width;
                dialogWindow.setLayoutParams(dialogWindow.getLayoutParams());
                dialogWindow.setRotation(alertDialog.orientation == 0 ? 90 : -90);
                dialogWindow.setTranslationX((width - height) / 2);
                dialogWindow.setTranslationY((height - width) / 2);
            }
            alertDialog.show();
            return false;
        } else if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getString(com.renvizo.base.R.string.common_no_net));
            return false;
        }
        
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(com.renvizo.base.R.string.preview_tips_no_phone_num));
            return false;
        }
        // Stored before the pattern check, so phoneNumber holds the latest non-empty entry even
        // when it fails validation.
        phoneNumber = phone;
        if (phonePattern == null) {
            // The pattern comes from the stored "phonenum_regex" setting, with an 11-digit default
            // that starts with 1. For example, "12345678901" passes and "1234567890" fails.
            phonePattern = Pattern.compile(preferences.sharedPreferences.getString("phonenum_regex", "^1[0-9]{10}$"), Pattern.CASE_INSENSITIVE);
        }
        Matcher matcher = phonePattern.matcher(phone);
        if (!matcher.matches()) {
            ToastUtils.show(getString(com.renvizo.base.R.string.preview_tips_invalidate_phone_num));
            return false;
        }
        return true;
    }
    
    /**
     * Clears pending main-thread tasks first, then dismisses the dialog only if it is attached,
     * and drops the reference so that a second call does nothing.
     */
    public final void dismissLoadingDialog() {
        mainHandler.removeCallbacksAndMessages(null);
        if (loadingDialog != null && loadingDialog.isAdded()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }
    
    public final void updateResendText() {
        String text = getResources().getString(R.string.preview_tips_resend_code);
        // With 42 seconds left, the button reads the resend text followed by "(42s )".
        text += "(" + countdownSeconds + "s )";
        getCodeButton.setText(text);
    }
    
    public final void updateRemainUIStatus() {
        LogHelpers.appendAndLogDebug(new StringBuilder("updateRemainUIStatus mInCounting = "), inCounting, "LoginByPhoneActivity", null);
        // When the countdown is over, the code view stays visible and the button becomes an active
        // black resend action.
        if (!inCounting) {
            getCodeButton.setVisibility(View.VISIBLE);
            codeInputView.setVisibility(View.VISIBLE);
            phoneInput.setVisibility(View.INVISIBLE);
            
            getCodeButton.setTextColor(Color.BLACK);
            getCodeButton.setText(getResources().getString(R.string.preview_tips_resend_code));
            getCodeButton.setEnabled(true);
        } else {
            titleText.setText(getResources().getString(R.string.preview_input_phone_code));
            // While counting, focus moves to the hidden code field so typed digits go straight
            // into the four boxes, and the button is greyed and disabled until the countdown ends.
            EditText codeEditText = codeInputView.codeEditText;
            if (codeEditText != null) {
                codeEditText.requestFocus();
                codeInputView.refreshCodeViews();
            }
            phoneInput.setVisibility(View.INVISIBLE);
            getCodeButton.setVisibility(View.VISIBLE);
            codeInputView.setVisibility(View.VISIBLE);
            getCodeButton.setTextColor(getResources().getColor(R.color.common_black_50));
            getCodeButton.setEnabled(false);
        }
    }
}
