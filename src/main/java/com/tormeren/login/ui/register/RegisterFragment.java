/*
 * Runs a phone-number registration form where the user enters a phone number, an SMS code, a
 * password and its confirmation, and accepts an agreement. onViewCreated looks up every view, and
 * only then does bindListeners attach the text watchers and click handlers, because those handlers
 * use the view fields. Asking for a code first checks the phone number, then starts a 120-second
 * countdown that disables the button, then calls AccountApi; if the call fails, the countdown is
 * cancelled. Submitting checks the fields in a fixed order and stops at the first failure, showing
 * a snackbar. If all checks pass, it sends the encoded phone number and password and closes the
 * page on success. Both network calls and the countdown are bound to the fragment lifecycle
 * through bindToLifecycle.
 */
package com.tormeren.login.ui.register;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.StringUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.superlink.SuperLinkTextView;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.login.LoginCallback;
import com.tormeren.login.R;
import com.tormeren.login.SimpleTextWatcher;
import com.sun.easysnackbar.EasySnackBar;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class RegisterFragment extends FZFragment {

    /**
     * Takes no arguments, so no Bundle is attached to the fragment.
     */
    public static RegisterFragment newInstance() {
        return new RegisterFragment();
    }


    /**
     * Assigned in the countdown's onSubscribe, so it holds the most recent countdown. A failed
     * code request uses it to stop the countdown early.
     */
    private Disposable countdownDisposable;


    private NestedScrollView contentScrollView;
    private EditText phoneInput;
    private ImageView clearPhoneIcon;
    private EditText passwordInput;
    private ImageView clearPasswordIcon;
    private ImageView showPasswordIcon;
    private EditText verifyCodeInput;
    private TextView getVerifyCodeView;
    private EditText confirmPasswordInput;
    private ImageView clearConfirmPasswordIcon;
    private ImageView showConfirmPasswordIcon;
    private Button registerButton;
    private LinearLayout userAgreementLayout;
    private CheckBox agreeCheckBox;
    private SuperLinkTextView agreementLink;

    /**
     * Starts as true, so submission passes the agreement check until the checkbox reports a change
     * through onAgreeChanged.
     */
    private boolean agreed = true;
    private boolean isPhoneValid = true;
    private boolean isCodeValid = true;
    /**
     * False means the password text is masked. onTogglePasswordClick flips it after every change
     * of transformation.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;


    @Override
    protected int getLayoutId() {
        return R.layout.login_layout_fragment_register;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The views are looked up here and not earlier, because they only exist once the layout
        // has been inflated.
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);
        titleView.setText(R.string.register);
        contentScrollView = findView(R.id.nsv_content);
        phoneInput = findView(R.id.et_phone);
        verifyCodeInput = findView(R.id.et_phone_verify_code);
        getVerifyCodeView = findView(R.id.tv_get_verify_code);
        passwordInput = findView(R.id.et_password);
        confirmPasswordInput = findView(R.id.et_password_confirm);
        registerButton = findView(R.id.btn_register);
        userAgreementLayout = findView(R.id.ll_user_agreement);
        agreeCheckBox = findView(R.id.cb_agree);
        agreementLink = findView(R.id.sltv_agree);
        clearPhoneIcon = findView(R.id.iv_clear_phone);
        showPasswordIcon = findView(R.id.iv_show_password);
        clearPasswordIcon = findView(R.id.iv_clear_password);
        showConfirmPasswordIcon = findView(R.id.iv_show_confirm_password);
        clearConfirmPasswordIcon = findView(R.id.iv_clear_confirm_password);
        bindListeners();
    }

    /**
     * Registers every listener, so it must run after all the findView lookups have filled the
     * fields.
     */
    private void bindListeners() {
        phoneInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Styles the get-code view blue or gray depending on whether any text is present;
                // this does not change whether it can be clicked. Any change to the text also
                // replaces the red error icon that a failed check may have set.
                if (s.length() > 0) {
                    setEditTextIcon(phoneInput, R.drawable.login_ic_phone_black);
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                    getVerifyCodeView.setBackgroundResource(R.drawable.login_btn_solid_blue);
                    getVerifyCodeView.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    setEditTextIcon(phoneInput, R.drawable.login_ic_phone_gray);
                    clearPhoneIcon.setVisibility(View.GONE);
                    getVerifyCodeView.setBackgroundResource(R.drawable.login_bg_gray_stroke);
                    getVerifyCodeView.setTextColor(activity.getResources().getColor(R.color.colorTextSecondary));
                }
            }
        });
        clearPhoneIcon.setOnClickListener(v -> onClearPhoneClick(v));

        verifyCodeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    setEditTextIcon(verifyCodeInput, R.drawable.login_ic_system_code_black);
                } else {
                    setEditTextIcon(verifyCodeInput, R.drawable.login_ic_system_code_gray);
                }
            }
        });
        passwordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear and show-password icons only appear while the field holds text, so
                // they cannot be tapped on an empty field.
                if (s.length() > 0) {
                    setEditTextIcon(passwordInput, R.drawable.login_ic_password_black);
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    showPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    setEditTextIcon(passwordInput, R.drawable.login_ic_password_gray);
                    showPasswordIcon.setVisibility(View.GONE);
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });
        clearPasswordIcon.setOnClickListener(v -> onClearPasswordClick(v));
        showPasswordIcon.setOnClickListener(v -> onTogglePasswordClick(v));
        confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Does the same for the confirmation field, using its own clear and show icons.
                if (s.length() > 0) {
                    setEditTextIcon(confirmPasswordInput, R.drawable.login_ic_password_black);
                    clearConfirmPasswordIcon.setVisibility(View.VISIBLE);
                    showConfirmPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    setEditTextIcon(confirmPasswordInput, R.drawable.login_ic_password_gray);
                    clearConfirmPasswordIcon.setVisibility(View.GONE);
                    showConfirmPasswordIcon.setVisibility(View.GONE);
                }
            }
        });
        clearConfirmPasswordIcon.setOnClickListener(v -> onClearConfirmClick(v));
        showConfirmPasswordIcon.setOnClickListener(v -> onToggleConfirmPasswordClick(v));
        getVerifyCodeView.setOnClickListener(v -> onGetVerifyCodeClick(v));
        agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgreeChanged(buttonView, isChecked));
        agreementLink.setSuperLinkClickListener((view, name) -> openWebPage(view, name));
        registerButton.setOnClickListener(v -> onRegisterClick(v));
    }

    private void onClearPhoneClick(View v) {
        phoneInput.setText("");
    }

    private void onClearPasswordClick(View v) {
        passwordInput.setText("");
    }

    /**
     * On the first click passwordVisible is false, so the else branch runs: it shows the text in
     * plain form and switches the icon to the "invisible" image. The flag then becomes true, and
     * the next click masks the text again.
     */
    private void onTogglePasswordClick(View v) {
        if (passwordVisible) {
            showPasswordIcon.setImageResource(R.drawable.login_ic_password_visible);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPasswordIcon.setImageResource(R.drawable.login_ic_password_invisible);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation is swapped.
        passwordInput.setSelection(passwordInput.getText().length());
        passwordVisible = !passwordVisible;
    }

    private void onClearConfirmClick(View v) {
        confirmPasswordInput.setText("");
    }

    /**
     * Works like onTogglePasswordClick, but on the confirmation field and its own flag.
     */
    private void onToggleConfirmPasswordClick(View v) {
        if (confirmPasswordVisible) {
            showConfirmPasswordIcon.setImageResource(R.drawable.login_ic_password_visible);
            confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showConfirmPasswordIcon.setImageResource(R.drawable.login_ic_password_invisible);
            confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        confirmPasswordInput.setSelection(confirmPasswordInput.getText().length());
        confirmPasswordVisible = !confirmPasswordVisible;
    }

    private void onGetVerifyCodeClick(View v) {
        requestVerifyCode();
    }

    /**
     * Keeps the checkbox state in a field, so that submitRegister can read it without querying the
     * view.
     */
    private void onAgreeChanged(CompoundButton buttonView, boolean isChecked) {
        agreed = isChecked;
    }

    /**
     * Ignores both the clicked view and the link name. Every agreement link opens the same page
     * through the ARouter "/web/main" route, with a fixed web_url extra.
     */
    private static void openWebPage(View view, String name) {
        ARouter.getInstance()
                .build("/web/main")
                .withString("web_url", "http://next.app.example/read.php?id=818&hideTop=1")
                .navigation();
    }

    private void onRegisterClick(View v) {
        submitRegister();
    }

    /**
     * 设置输入框图标
     */
    private void setEditTextIcon(EditText editText, int resId) {
        editText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId),
                null, null, null);
        editText.setCompoundDrawablePadding(AutoUtils.getPercentWidthSize(18));
    }

    /**
     * 发送验证码
     */
    private void requestVerifyCode() {
        // Hides the keyboard so that the error snackbar or the loading indicator is not covered.
        KeyboardUtils.hideSoftInput(activity);
        String phone = phoneInput.getText().toString().trim();
        // An invalid number stops here, before any countdown or network call, and marks the phone
        // field with the red icon.
        if (!RegexUtils.isMobileExact(phone)) {
            showErrorNotice(getString(R.string.please_input_correct_phone_number));
            setEditTextIcon(phoneInput, R.drawable.login_ic_phone_red);
            return;
        }

        // The countdown starts before the request is sent, so the button is already unclickable
        // while the call is in flight, which blocks repeated taps.
        startCountdown();
        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .getVerifyCode(RequestEncoder.encodePhone(phone))
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse loginBaseResponse) {
                        ToastUtil.show(getString(R.string.get_verify_code_success));
                    }

                    @Override
                    public void onError(String msg, int code) {
                        showErrorNotice(msg);
                        // Resets the button only if the countdown is still running; a countdown
                        // that has already finished has reset the button itself.
                        if (countdownDisposable != null && !countdownDisposable.isDisposed()) {
                            countdownDisposable.dispose();
                            resetVerifyCodeButton();
                        }
                    }

                    @Override
                    public void onLoading(boolean isRequesting) {
                        if (isRequesting) {
                            showLoading(getString(R.string.getting_verify_code), false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        // interval(0, 1s).take(120) emits 0 through 119 once per second. After the mapping this
        // becomes 120, 119, … 1, so the label first shows 120 and last shows 1 before onComplete
        // runs.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(120)
                .map(aLong -> remainingSeconds(120, aLong))
                .compose(bindToLifecycle())
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Disables clicks as soon as the subscription starts, before the first
                        // tick, so the countdown cannot be started twice.
                        getVerifyCodeView.setClickable(false);
                        countdownDisposable = d;
                    }


                    @Override
                    public void onNext(Long aLong) {
                        // Puts the remaining seconds into the label through the _s_get_verify_code
                        // format string.
                        getVerifyCodeView.setText(String.format(getString(R.string._s_get_verify_code), aLong));
                    }

                    @Override
                    public void onComplete() {
                        // Only a full 120-tick run reaches this point. Cancellation goes through
                        // dispose, so the error path resets the button itself.
                        resetVerifyCodeButton();
                    }
                });
    }

    /**
     * 计算倒计时
     * @param total 总倒计时时长
     * @param current 当前已过去的时间
     * @return 剩余时间
     */
    private static Long remainingSeconds(int total, Long current) {
        return total - current ;
    }

    /**
     * 重置验证码按钮
     */
    private void resetVerifyCodeButton() {
        // Undoes both changes the countdown made: it restores clicking and the default label.
        getVerifyCodeView.setClickable(true);
        getVerifyCodeView.setText(R.string.get_verify_code);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home item closes the page, but the method returns true for every item,
        // so no item reaches any other handler.
        if (item.getItemId() == android.R.id.home) {
            finishPage();
        }
        return true;
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        String phone = phoneInput.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phone)) {
            showErrorNotice(getString(R.string.please_input_correct_phone_number));
            setEditTextIcon(phoneInput, R.drawable.login_ic_phone_red);
            return;
        }
        String verifyCode = verifyCodeInput.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            showErrorNotice(getString(R.string.please_input_verify_code));
            setEditTextIcon(verifyCodeInput, R.drawable.login_ic_system_code_red);
            return;
        }
        String password = passwordInput.getText().toString().trim();
        // Inputs are trimmed before measuring, so "  abcdefg " counts as 7 characters and is
        // rejected as too short. The accepted range is 8 to 16 characters inclusive.
        if (password.length() < 8) {
            showErrorNotice(getString(R.string.password_too_short));
            setEditTextIcon(passwordInput, R.drawable.login_ic_password_red);
            return;
        }
        if (password.length() > 16) {
            showErrorNotice(getString(R.string.password_too_long));
            setEditTextIcon(passwordInput, R.drawable.login_ic_password_red);
            return;
        }
        String confirmPassword = confirmPasswordInput.getText().toString().trim();
        // Compares the trimmed values, so trailing spaces in only one of the two fields do not
        // cause a mismatch. Both fields are marked red.
        if (!TextUtils.equals(password, confirmPassword)) {
            showErrorNotice(getString(R.string.password_different));
            setEditTextIcon(passwordInput, R.drawable.login_ic_password_red);
            setEditTextIcon(confirmPasswordInput, R.drawable.login_ic_password_red);
            return;
        }
        // Shakes the agreement row in addition to the message to draw attention to the checkbox.
        if (!agreed) {
            showErrorNotice(getString(R.string.please_agree));
            shakeAgreement();
            return;
        }
        // By this point every check has passed, and the trimmed values are passed on.
        doRegister(phone, verifyCode, password);
    }

    /**
     * 注册
     */
    private void doRegister(String phone, String verifyCode, String password) {
        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .register(RequestEncoder.encodePhone(phone), verifyCode, RequestEncoder.encodePassword(password))
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        ToastUtil.show(getString(R.string.register_success_notice));
                        // Closes the registration page after the success toast, returning to
                        // whatever screen opened it.
                        finishPage();
                    }

                    @Override
                    public void onError(String msg, int code) {
                        showErrorNotice(msg);
                    }

                    @Override
                    public void onLoading(boolean isRequesting) {
                        if (isRequesting) {
                            showLoading(getString(R.string.registing), false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     *
     * 抖动用户协议
     */
    private void shakeAgreement() {
        // Moves the row 100 px to the right and back to 0 over 600 ms, with a bounce interpolator.
        ObjectAnimator animator = ObjectAnimator.ofFloat(userAgreementLayout, View.TRANSLATION_X,
                0f, 100f, 0f);
        animator.setInterpolator(new BounceInterpolator());
        animator.setDuration(600);
        animator.start();
    }

    /**
     * 显示错误提示
     */
    private void showErrorNotice(String msg) {
        // Inflates the custom error layout into a snackbar anchored on phoneInput, so the same
        // notice view is used for errors from any field.
        View view = EasySnackBar.convertToContentView(phoneInput, R.layout.login_error_notice);
        TextView tvNotice = view.findViewById(R.id.tv_notice);
        tvNotice.setText(msg);
        EasySnackBar.make(phoneInput, view, Snackbar.LENGTH_SHORT, true)
                .show();
    }
}
