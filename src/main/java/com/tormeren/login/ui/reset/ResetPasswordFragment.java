/*
 * Drives the password reset form: a phone number, an SMS verification code, and a new password
 * typed twice. Text watchers restyle each field's left icon and show or hide its clear and
 * visibility buttons as the field fills or empties, while two flags track which password fields
 * show plain text. Requesting a code validates the phone, starts a 120-second countdown that locks
 * the code button, and calls the account API; a failed request stops a still-running countdown.
 * Submitting validates the fields in order, turning the offending field's icon red, and a
 * successful reset closes the page.
 */
package com.tormeren.login.ui.reset;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.login.LoginCallback;
import com.tormeren.login.R;
import com.tormeren.login.SimpleTextWatcher;
import com.sun.easysnackbar.EasySnackBar;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class ResetPasswordFragment extends FZFragment {

    /**
     * Whether each password field currently shows plain text; both start masked and are flipped by
     * their toggle methods after the transformation is swapped.
     */
    private boolean passwordVisible = false;
    private boolean confirmPasswordVisible = false;

    private EditText phoneEdit;
    private EditText verifyCodeEdit;
    private TextView verifyCodeButton;
    private EditText passwordEdit;
    private EditText confirmPasswordEdit;
    private Button resetButton;
    private ImageView clearPhoneIcon;
    private ImageView showPasswordIcon;
    private ImageView clearPasswordIcon;
    private ImageView showConfirmPasswordIcon;
    private ImageView clearConfirmPasswordIcon;
    /**
     * Sent unchanged as the second argument of every verification-code request.
     */
    private String verifyToken;

    /**
     * Handle to the running countdown, stored in its onSubscribe, so a failed code request can
     * dispose it and unlock the button early.
     */
    private Disposable countdownDisposable;

    /**
     * newInstance takes no arguments; the fragment needs no bundle state.
     */
    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout_fragment_reset_password;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initToolbar(view);
        // initToolbar must run before titleView is used.
        titleView.setText(R.string.reset_password);

        phoneEdit = findView(R.id.et_phone);
        verifyCodeEdit = findView(R.id.et_phone_verify_code);
        verifyCodeButton = findView(R.id.tv_get_verify_code);
        passwordEdit = findView(R.id.et_password);
        confirmPasswordEdit = findView(R.id.et_password_confirm);
        showPasswordIcon = findView(R.id.iv_show_password);
        clearPasswordIcon = findView(R.id.iv_clear_password);
        showConfirmPasswordIcon = findView(R.id.iv_show_confirm_password);
        clearConfirmPasswordIcon = findView(R.id.iv_clear_confirm_password);
        resetButton = findView(R.id.btn_reset);
        clearPhoneIcon = findView(R.id.iv_clear_phone);

        // Runs after all the findView assignments because every listener it installs dereferences
        // these fields.
        bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Only the toolbar's home button closes the page, yet true is returned for every item, so
        // no other handler sees the selection.
        if (id == android.R.id.home) {
            finishPage();
        }

        return true;
    }

    private void bindListeners() {
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty is all this checks; the exact mobile-number match runs only when a
                // code is requested or the form is submitted, so the code button turns blue even
                // for a partial number.
                final boolean phoneIsValid = s.length() > 0;
                if (phoneIsValid) {
                    setLeftIcon(phoneEdit, R.drawable.login_ic_phone_black);
                    clearPhoneIcon.setVisibility(View.VISIBLE);

                    verifyCodeButton.setBackgroundResource(R.drawable.login_btn_solid_blue);
                    verifyCodeButton.setTextColor(rootView.getResources().getColor(R.color.white));
                } else {
                    setLeftIcon(phoneEdit, R.drawable.login_ic_phone_gray);
                    clearPhoneIcon.setVisibility(View.GONE);

                    verifyCodeButton.setBackgroundResource(R.drawable.login_bg_gray_stroke);
                    verifyCodeButton.setTextColor(rootView.getResources().getColor(R.color.colorTextSecondary));
                }
            }
        });

        // Clearing the text fires the watcher above with an empty string, which hides this icon
        // and greys the field again.
        clearPhoneIcon.setOnClickListener(this::clearPhone);

        verifyCodeEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the left icon reacts here, since this field has no clear or visibility
                // buttons.
                if (s.length() > 0) {
                    setLeftIcon(verifyCodeEdit, R.drawable.login_ic_system_code_black);
                } else {
                    setLeftIcon(verifyCodeEdit, R.drawable.login_ic_system_code_gray);
                }
            }
        });

        passwordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both helper icons exist only while there is text, so they hide again when the
                // field is emptied by typing or by the clear icon.
                if (s.length() > 0) {
                    setLeftIcon(passwordEdit, R.drawable.login_ic_password_black);
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                    showPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    setLeftIcon(passwordEdit, R.drawable.login_ic_password_gray);

                    showPasswordIcon.setVisibility(View.GONE);
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });

        clearPasswordIcon.setOnClickListener(this::clearPassword);
        showPasswordIcon.setOnClickListener(this::togglePasswordVisibility);

        confirmPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    setLeftIcon(confirmPasswordEdit, R.drawable.login_ic_password_black);

                    clearConfirmPasswordIcon.setVisibility(View.VISIBLE);
                    showConfirmPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    setLeftIcon(confirmPasswordEdit, R.drawable.login_ic_password_gray);

                    clearConfirmPasswordIcon.setVisibility(View.GONE);
                    showConfirmPasswordIcon.setVisibility(View.GONE);
                }
            }
        });

        clearConfirmPasswordIcon.setOnClickListener(this::clearConfirmPassword);
        showConfirmPasswordIcon.setOnClickListener(this::toggleConfirmPasswordVisibility);

        verifyCodeButton.setOnClickListener(this::onVerifyCodeClick);
        resetButton.setOnClickListener(this::onResetClick);
    }

    private void clearPhone(View view) {
        phoneEdit.setText("");
    }

    private void clearPassword(View view) {
        passwordEdit.setText("");
    }

    /**
     * Visible text is masked again and the icon becomes the visible picture, and masked text is
     * revealed with the invisible picture; the flag flips only at the end, so until then it
     * describes the state being left.
     */
    private void togglePasswordVisibility(View view) {
        if (passwordVisible) {
            showPasswordIcon.setImageResource(R.drawable.login_ic_password_visible);
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showPasswordIcon.setImageResource(R.drawable.login_ic_password_invisible);
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text.
        passwordEdit.setSelection(passwordEdit.getText().length());
        passwordVisible = !passwordVisible;
    }

    private void clearConfirmPassword(View view) {
        confirmPasswordEdit.setText("");
    }

    /**
     * Mirrors togglePasswordVisibility for the confirmation field, with its own flag and icon.
     */
    private void toggleConfirmPasswordVisibility(View view) {
        if (confirmPasswordVisible) {
            showConfirmPasswordIcon.setImageResource(R.drawable.login_ic_password_visible);
            confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            showConfirmPasswordIcon.setImageResource(R.drawable.login_ic_password_invisible);
            confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().length());
        confirmPasswordVisible = !confirmPasswordVisible;
    }

    private void onVerifyCodeClick(View view) {
        requestVerifyCode();
    }

    private void onResetClick(View view) {
        submitReset();
    }

    /**
     * Hides the keyboard and rejects a phone that fails the mobile-number match with an error and
     * a red icon; otherwise it starts the countdown and sends the encoded phone together with
     * verifyToken.
     */
    private void requestVerifyCode() {
        KeyboardUtils.hideSoftInput(rootView);

        final String phone = phoneEdit.getText().toString().trim();
        // isMobileExact tests the trimmed text against the library's exact mobile-number pattern,
        // so an empty field fails here too.
        if (!RegexUtils.isMobileExact(phone)) {
            showError(getString(R.string.please_input_correct_phone_number));
            setLeftIcon(phoneEdit, R.drawable.login_ic_phone_red);
            return;
        }

        // The countdown starts before the request is sent, so the button locks as soon as the
        // request begins.
        startCountdown();

        ApiClient
                .getInstance()
                .getRetrofit()
                .create(AccountApi.class)
                .getPhoneVerifyCode(RequestEncoder.encodePhone(phone), verifyToken)
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        ToastUtil.show(getString(R.string.get_verify_code_success));
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        showError(message);
                        // Only a countdown whose disposable is still active is stopped and the
                        // button restored.
                        if (countdownDisposable != null
                                && !countdownDisposable.isDisposed()) {
                            countdownDisposable.dispose();
                            resetVerifyCodeButton();
                        }
                    }

                    @Override
                    public void onLoading(boolean loading) {
                        if (loading) {
                            showLoading(getString(R.string.getting_verify_code), false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * 开始两分钟倒计时
     */
    private void startCountdown() {
        // interval emits 0, 1, 2 and so on starting immediately, take(120) keeps 120 ticks and map
        // turns them into 120 down to 1, so the label reads 120 at once, 1 after 119 seconds, and
        // onComplete follows the last tick.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .take(120)
                .map(aLong -> 120 - aLong)
                .compose(bindToLifecycle())
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new BaseObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // The button stays unclickable until onComplete or a failed code request
                        // calls resetVerifyCodeButton.
                        verifyCodeButton.setClickable(false);
                        countdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long second) {
                        // second is the number of seconds remaining, formatted into the countdown
                        // label.
                        verifyCodeButton.setText(String.format(getString(R.string._s_get_verify_code), second));
                    }

                    @Override
                    public void onComplete() {
                        resetVerifyCodeButton();
                    }
                });
    }

    /**
     * Shared by countdown completion and request failure to restore the original label and make
     * the button clickable again.
     */
    private void resetVerifyCodeButton() {
        verifyCodeButton.setClickable(true);
        verifyCodeButton.setText(R.string.get_verify_code);
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing one error and
     * turning that field's icon red; only a fully valid form reaches resetPassword.
     */
    private void submitReset() {
        final String phone = phoneEdit.getText().toString().trim();
        if (!RegexUtils.isMobileExact(phone)) {
            showError(getString(R.string.please_input_correct_phone_number));
            setLeftIcon(phoneEdit, R.drawable.login_ic_phone_red);
            return;
        }

        final String verifyCode = verifyCodeEdit.getText().toString().trim();
        // Only emptiness is checked for the code; whether it is correct is left to the server.
        if (StringUtils.isEmpty(verifyCode)) {
            showError(getString(R.string.please_input_verify_code));
            setLeftIcon(verifyCodeEdit, R.drawable.login_ic_system_code_red);
            return;
        }

        final String password = passwordEdit.getText().toString().trim();
        // Length is measured after trimming and must be 8 to 16 inclusive: a 7-character password
        // fails here, 16 passes, and 17 fails in the next check.
        if (password.length() < 8) {
            showError(getString(R.string.password_too_short));
            setLeftIcon(passwordEdit, R.drawable.login_ic_password_red);
            return;
        }

        if (password.length() > 16) {
            showError(getString(R.string.password_too_long));
            setLeftIcon(passwordEdit, R.drawable.login_ic_password_red);
            return;
        }

        final String confirmPassword = confirmPasswordEdit.getText().toString().trim();
        // TextUtils.equals compares contents, and a mismatch marks both password fields red since
        // either could be the wrong one.
        if (!TextUtils.equals(password, confirmPassword)) {
            showError(getString(R.string.password_different));
            setLeftIcon(passwordEdit, R.drawable.login_ic_password_red);
            setLeftIcon(confirmPasswordEdit, R.drawable.login_ic_password_red);
            return;
        }

        resetPassword(phone, password, verifyCode);
    }

    /**
     * Sends the encoded phone, the verification code as typed and the encoded password; success
     * shows a toast and closes the page, and failure maps known error codes to local messages.
     */
    private void resetPassword(String phone, String password, String verifyCode) {
        ApiClient
                .getInstance()
                .getRetrofit()
                .create(AccountApi.class)
                .resetPassword(RequestEncoder.encodePhone(phone),
                        verifyCode,
                        RequestEncoder.encodePassword(password)
                )
                .subscribeOn(NetSchedulers.io())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        ToastUtil.show(getString(R.string.reset_password_success));
                        // The toast is shown before finishPage so the message is queued before the
                        // page goes away.
                        finishPage();
                    }

                    @Override
                    public void onError(String message, int errorCode) {
                        // These four server codes have a message of their own; any other error
                        // shows the message it came with.
                        switch (errorCode) {
                            case 20001:
                                showError(getString(R.string.phone_number_not_valid));
                                break;

                            case 20004:
                                showError(getString(R.string.verify_code_error));
                                break;

                            case 20006:
                                showError(getString(R.string.reset_failed));
                                break;

                            case 20007:
                                showError(getString(R.string.account_not_exist));
                                break;

                            default:
                                showError(message);
                                break;
                        }
                    }

                    @Override
                    public void onLoading(boolean loading) {
                        if (loading) {
                            showLoading("正在重置...", false);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Replaces the field's left compound drawable, clearing any top, right or bottom ones, and
     * sets the gap to 18 converted by AutoUtils' width-based scaling.
     */
    private void setLeftIcon(EditText editText, int icon) {
        final Drawable drawable = getResources().getDrawable(icon);
        editText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        editText.setCompoundDrawablePadding(AutoUtils.getPercentWidthSize(18));
    }

    /**
     * Shows the message in a short snackbar built from the login_error_notice layout and anchored
     * on passwordEdit, whatever field the error concerns.
     */
    private void showError(String errorMessage) {
        final View errorNoticeRoot = EasySnackBar.convertToContentView(passwordEdit, R.layout.login_error_notice);

        final TextView notice = errorNoticeRoot.findViewById(R.id.tv_notice);
        notice.setText(errorMessage);

        EasySnackBar
                .make(passwordEdit, errorNoticeRoot, Snackbar.LENGTH_SHORT, true)
                .show();
    }
}
