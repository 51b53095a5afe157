/*
 * Shows a fixed-size, centered login dialog where the user enters a phone number, requests a
 * verification code and logs in with it. initView binds the views, prefills the last saved phone
 * number, wires the agreement toggle and the code and login buttons, then calls startCountDown,
 * which asks AppUtils how many seconds are left for this number. Both buttons first pass
 * checkInput, then send a request through UserLoginService on an IO thread, observe the result on
 * the main thread and keep the subscription in disposables. The codeRequested and loggingIn flags
 * block repeat requests while set, and onDestroy disposes the subscriptions and clears both
 * handlers.
 */
package com.renvizo.network.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.AppHelpers;

import cn.fly.commons.LogHelpers;

import com.renvizo.base.R;
import com.renvizo.base.dialog.BaseDialogFragment;
import com.renvizo.common.CommonLoadingDialog;
import com.renvizo.common.utils.AppUtils;
import com.renvizo.common.utils.ClickUtils;
import com.renvizo.common.utils.DensityUtils;
import com.renvizo.common.utils.NetworkUtils;
import com.renvizo.common.utils.SpUtils;
import com.renvizo.common.utils.ToastUtils;
import com.renvizo.network.NetworkHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.regex.Pattern;

import callback.CodeRequestConsumer;
import callback.ErrorConsumer;
import callback.FailureHandler;
import callback.FeedbackFlatMapper;
import callback.FeedbackSender;
import callback.OssInitCallback;
import callback.ZipFileFilter;

import service.UserLoginService;

import util.Logger2;

public class LoginDialogFragment extends BaseDialogFragment {

    /**
     * Holds every request subscription started by the two buttons so that onDestroy can cancel
     * them together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Drives the countdown; it only reacts to messages whose what is 17, and only this class sends
     * them.
     */
    public final Handler countDownHandler;
    /**
     * Carries the delayed task posted on login; it is cleared before each request and by
     * dismissLoadingDialog and onDestroy.
     */
    public final Handler handler = new Handler();
    /**
     * Fixed country code sent with both the code request and the login form.
     */
    public final String countryCode = "86";
    public UserLoginService loginService;

    public SpUtils userStore;
    public EditText phoneInput, codeInput;
    public TextView loginButton, privacyText, countDownText, getVerifyText;
    public ImageView agreeIcon;
    public View agreementLayout, verifyLayout;

    public Pattern phoneRegex;
    public CommonLoadingDialog loadingDialog;
    public String phoneNum;
    /**
     * codeRequested and loggingIn are set when their request starts, and further clicks return
     * early while they are true.
     */
    public boolean agreed = false, codeRequested, loggingIn;// 是否已经申请了验证码;

    // 倒计时
    public boolean inCounting;
    /**
     * Seconds left in the countdown; it only has meaning while inCounting is true.
     */
    public int remainSeconds;

    public LoginDialogFragment() {
        countDownHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
                // Each tick subtracts one. Starting from 3, the first two ticks show "2 s" and "1
                // s" and post the next tick; the third reaches 0, clears inCounting and brings the
                // get-code text back.
                if (message.what == 17) {
                    remainSeconds--;
                    if (remainSeconds <= 0) {
                        inCounting = false;
                        updateCountDownUi();
                    } else {
                        LoginDialogFragment.this.countDownHandler.sendEmptyMessageDelayed(17, 1 * 1000);
                        countDownText.setText(remainSeconds + " s");
                    }
                }
                // Returning true marks every message as handled, so messages with any other what
                // code are dropped silently.
                return true;
            }
        });
    }

    /**
     * Static helper that takes the fragment explicitly. It clears the fragment's pending handler
     * tasks, dismisses the loading dialog only if it is currently added, and then drops the
     * reference so a later call does nothing.
     */
    public static void dismissLoadingDialog(LoginDialogFragment fragment) {
        fragment.handler.removeCallbacksAndMessages(null);
        if (fragment.loadingDialog != null && fragment.loadingDialog.isAdded()) {
            fragment.loadingDialog.dismiss();
            fragment.loadingDialog = null;
        }
    }

    /**
     * 检查用户的输入
     * @return true-输入OK; false-其他情况
     */
    public final boolean checkInput() {
        // Without agreement the agreement row shakes; a second call within 500 ms still returns
        // false but starts no new animation.
        if (!agreed) {
            if (ClickUtils.isFastClick(500L)) {
                return false;
            }
            Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.preview_no_agree);
            agreementLayout.startAnimation(shakeAnimation);
            return false;
        }
        if (!NetworkUtils.isNetworkConnected()) {
            ToastUtils.show(getString(R.string.common_no_net), Toast.LENGTH_SHORT);
            return false;
        }
        final String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getString(R.string.preview_tips_no_phone_num), Toast.LENGTH_SHORT);
            return false;
        }
        // phoneNum is stored before validation, so it holds the typed text even when the format
        // check below fails.
        this.phoneNum = phone;
        boolean invalid = false;
        // The pattern is compiled once per fragment from the phonenum_regex preference; the
        // default accepts a 1 followed by exactly ten digits, eleven in all, so a ten-digit entry
        // fails.
        if (phoneRegex == null) {
            final String regex = userStore.preferences.getString("phonenum_regex", "^1[0-9]{10}$");
            phoneRegex = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }
        invalid = !phoneRegex.matcher(phone).matches();
        if (invalid) {
            ToastUtils.show(getString(R.string.preview_tips_invalidate_phone_num), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Returns early while a countdown is running, so a second chain of ticks is never started.
     */
    public final void startCountDown() {
        if (inCounting) {
            return;
        }
        final int countDownRemainTime = AppUtils.getCountDownRemainTime(phoneNum); // 剩余倒计时
        AppHelpers.logInfo("countDownTime = ", countDownRemainTime, "LoginDialogFragment", null);
        if (countDownRemainTime <= 0) {// 验证码过期了，正常显示获取验证码按钮
            inCounting = false;
        } else {
            if (countDownRemainTime == 60) { // 倒计时刚开始，记录下时间
                AppUtils.saveCodeRequestTime(System.currentTimeMillis(), phoneNum);
            }
            inCounting = true;
            remainSeconds = countDownRemainTime;
            countDownText.setText(remainSeconds + " s");
        }
        // Only the first tick is posted here; the handler callback posts each one after it.
        if (inCounting) {
            countDownHandler.sendEmptyMessageDelayed(17, 1 * 1000);
        }
        // Runs in both branches so the visible control always matches inCounting.
        updateCountDownUi();
    }

    /**
     * Exactly one of the get-code text and the countdown label is visible at a time.
     */
    public final void updateCountDownUi() {
        LogHelpers.appendAndLogDebug(new StringBuilder("updateRemainUIStatus mInCounting = "), inCounting, "LoginDialogFragment", null);
        if (!inCounting) {
            getVerifyText.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.GONE);
        } else {
            getVerifyText.setVisibility(View.GONE);
            countDownText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.base_dialog_login;
    }

    @Override
    public final int getWidth() {
        // The fixed dialog size is given in dp and converted to pixels, so it scales with screen
        // density.
        return DensityUtils.dp2px(getContext(), 337.56f);
    }

    @Override
    public final int getHeight() {
        return DensityUtils.dp2px(getContext(), 306.7f);
    }

    @Override
    public final int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public final boolean isCanceledOnTouchOutside() {
        // A touch outside does not close the dialog; the close icon does.
        return false;
    }

    @Override
    public final float getDimAmount() {
        return 0.67f;
    }

    @Override
    public final void initView(View contentView) {
        super.initView(contentView);
        // Preferences are keyed by package name. A saved non-empty phone number prefills the field
        // and enables the login button.
        userStore = SpUtils.getInstance(getContext().getPackageName());
        phoneNum = userStore.preferences.getString("key_phone_num", "");
        mContentView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isFastClick(300L)) {
                    return;
                }
                dismissAllowingStateLoss();
            }
        });
        phoneInput = mContentView.findViewById(R.id.etPhoneNum);
        phoneInput.setText(phoneNum);
        codeInput = mContentView.findViewById(R.id.etPhoneCode);
        loginButton = mContentView.findViewById(R.id.tvLogin);
        privacyText = mContentView.findViewById(R.id.tvPrivacy);
        agreeIcon = mContentView.findViewById(R.id.ivAgree);
        getVerifyText = mContentView.findViewById(R.id.tvGetVerify);
        agreementLayout = mContentView.findViewById(R.id.layoutAgreement);
        verifyLayout = mContentView.findViewById(R.id.layoutVerify);
        countDownText = mContentView.findViewById(R.id.tvCountDown);
        loginButton.setEnabled(!TextUtils.isEmpty(phoneNum));
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        final String agreedKey = getString(R.string.preview_already_read);
        final String userKey = getString(R.string.preview_user_agreement);
        final String privacyKey = getString(R.string.preview_privacy_policy);
        spannableBuilder.append(agreedKey);
        // Finds both link phrases inside the agreement sentence and attaches to each a span bound
        // to this fragment. LinkMovementMethod lets those spans receive taps.
        int ukStart = agreedKey.indexOf(userKey), pkStart = agreedKey.indexOf(privacyKey);
        spannableBuilder.setSpan(new OssInitCallback(this), ukStart, ukStart + userKey.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableBuilder.setSpan(new FailureHandler(this), pkStart, pkStart + privacyKey.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        privacyText.setText(spannableBuilder);
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Login is enabled whenever the phone field is non-empty; the code field is not
                // checked here.
                if (TextUtils.isEmpty(s)) {
                    loginButton.setEnabled(false);
                } else {
                    loginButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // agree
        agreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // agreed starts false each time the dialog is created, so the user must tick it
                // before checkInput can pass.
                agreed = !agreed;
                if (agreed) {
                    agreeIcon.setImageResource(com.renvizo.common.R.drawable.common_user_checked);
                } else {
                    agreeIcon.setImageResource(com.renvizo.common.R.drawable.common_user_unchecked);
                }
            }
        });

        // 获取验证码
        getVerifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtils.isRepeatClick(v.getId())) {
                    return;
                }
                if (!checkInput()) {
                    return;
                }
                // Input is validated and pending handler tasks are cleared before the busy check,
                // so a repeat click still shows input errors.
                handler.removeCallbacksAndMessages(null);
                if (codeRequested) { // 忙呢
                    return;
                }
                codeRequested = true;
                // The service is created lazily and shared with the login button.
                if (loginService == null) {
                    loginService = NetworkHolder.Holder.INSTANCE.create(UserLoginService.class);
                }
                // Success is passed to CodeRequestConsumer and errors to ZipFileFilter, both built
                // with this fragment and both run on the main thread.
                Disposable disposable = loginService.requestCode(phoneNum, countryCode)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CodeRequestConsumer(LoginDialogFragment.this), new ZipFileFilter(LoginDialogFragment.this));
                disposables.add(disposable);
            }
        });

        // 登录
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkInput()) {
                    return;
                }
                final String verifyCode = codeInput.getText().toString();
                // An empty code shakes the code row instead of showing a toast.
                if (TextUtils.isEmpty(verifyCode)) {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.preview_no_agree);
                    verifyLayout.startAnimation(shakeAnimation);
                    return;
                }
                if (!NetworkUtils.isNetworkConnected()) {
                    ToastUtils.show(getString(R.string.common_no_net), Toast.LENGTH_SHORT);
                    return;
                }
                if (loggingIn) { // 忙呢
                    return;
                }
                // The posted task runs 800 ms after the click unless handler tasks are cleared
                // first, for example by dismissLoadingDialog or onDestroy.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new FeedbackFlatMapper(LoginDialogFragment.this), 800L);
                loggingIn = true;

                // The form carries the phone number stored by checkInput, the fixed country code
                // and the typed code.
                HashMap<String, String> formParam = new HashMap<>();
                formParam.put("phone", phoneNum);
                formParam.put("countryCode", countryCode);
                formParam.put("captcha", verifyCode);
                if (loginService == null) {
                    loginService = NetworkHolder.Holder.INSTANCE.create(UserLoginService.class);
                }
                Disposable disposable = loginService.requestLogin(formParam)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ErrorConsumer(LoginDialogFragment.this), new FeedbackSender(LoginDialogFragment.this));
                disposables.add(disposable);
            }
        });
        // Called last, after countDownText and getVerifyText are bound, because it sets their text
        // and visibility.
        startCountDown();
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismissAllowingStateLoss(); // 重建时直接关闭，不留着渲染了
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger2.log("LoginDialogFragment", "onDestroy");
        // Disposing cancels in-flight requests so their consumers do not run after destruction;
        // clearing both handlers stops the countdown ticks and the delayed login task.
        disposables.dispose();
        handler.removeCallbacksAndMessages(null);
        countDownHandler.removeCallbacksAndMessages(null);
    }
}
