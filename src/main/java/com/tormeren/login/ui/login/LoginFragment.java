/*
 * Runs the login screen: account and password login, plus QQ or WeChat authorization whose profile
 * is packed into a JSON string and sent to the server. When the server answers a third-party login
 * with no usable uid, a bind-phone dialog opens instead. The dialog's verify-code and bind
 * requests reuse mThirdPartyInfo and mLoginType, so a third-party callback must have run before
 * them. Each successful login stores the account in UserSession and finishes the host activity.
 * The dialog views are fields that are reassigned on every showBindPhoneDialog call, and the code
 * countdown is tracked through mCountdownDisposable.
 */
package com.tormeren.login.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.google.android.material.snackbar.Snackbar;
import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.AppLog;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.base.util.RxUtils;
import com.tormeren.base.widget.superlink.SuperLinkTextView;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.LoginCallback;
import com.tormeren.login.R;
import com.tormeren.login.SimpleTextWatcher;
import com.tormeren.login.ui.register.RegisterActivity;
import com.tormeren.login.ui.reset.ResetPasswordActivity;
import com.sun.easysnackbar.EasySnackBar;
import com.zhy.autolayout.utils.AutoUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends FZFragment{
    /**
     * JSON string from buildUserJson, set in the QQ and WeChat completion callbacks and sent
     * unchanged by loginWithThirdParty, bindPhone and requestVerifyCode.
     */
    private String mThirdPartyInfo;
    /**
     * Platform code sent with third-party requests: loginWithQq sets "1" and loginWithWechat sets
     * "2". It stays null until one of them runs.
     */
    private String mLoginType;

    private EditText mAccountInput;
    private ImageView mClearAccountIcon;
    private EditText mPasswordInput;
    private ImageView mShowPasswordIcon;
    private ImageView mClearPasswordIcon;
    private Button mLoginButton;
    private Button mForgetPasswordButton;
    private Button mRegisterButton;
    private SuperLinkTextView mAgreementText;

    /**
     * Records which transformation the password field currently uses; onTogglePasswordClick flips
     * it after swapping the icon and transformation.
     */
    private boolean mPasswordVisible;
    /**
     * Blocks a second account login while one is pending. It is released only on failure paths,
     * because success finishes the activity.
     */
    private boolean mLoginInProgress;

    /**
     * Bind-phone dialog and its views, assigned in showBindPhoneDialog and overwritten on each
     * call; they are null before the first call.
     */
    private Dialog mBindPhoneDialog;
    private EditText mPhoneInput;
    private EditText mVerifyCodeInput;
    private TextView mVerifyCodeButton;
    private Button mBindButton;
    private ImageView mCloseDialogIcon;
    private ImageView mClearPhoneIcon;

    /**
     * Subscription of the running verify-code countdown, kept so that a failed code request can
     * stop it early.
     */
    private Disposable mCountdownDisposable;

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    public LoginFragment() {
        mPasswordVisible = false;
        mLoginInProgress = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout_fragment_login;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home (toolbar up) closes the page. Every item, home or not, is reported as handled.
        if(item.getItemId() == android.R.id.home) {
            finishPage();
        }

        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initToolbar(view);

        titleView.setText(R.string.login);

        mAccountInput = findView(R.id.et_account);
        mClearAccountIcon = findView(R.id.iv_clear_account);
        mPasswordInput = findView(R.id.et_password);
        mShowPasswordIcon = findView(R.id.iv_show_password);
        mClearPasswordIcon = findView(R.id.iv_clear_password);

        mLoginButton = findView(R.id.btn_login);
        mForgetPasswordButton = findView(R.id.tv_forget_password);
        mRegisterButton = findView(R.id.tv_register);

        mAgreementText = findView(R.id.sltv_agree);

        // The QQ and WeChat icons start the third-party flows directly, without the validation
        // used for account login.
        findView(R.id.iv_qq).setOnClickListener(v -> onQqClick(v));
        findView(R.id.iv_weixin).setOnClickListener(v -> onWeixinClick(v));

        initListeners();
    }

    private void onQqClick(View view) {
        loginWithQq();
    }

    private void onWeixinClick(View view) {
        loginWithWechat();
    }

    private void initListeners() {
        // Shows the clear icon only while the field has text, and sets the black icon back,
        // undoing a red icon left by a failed validation.
        mAccountInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    mClearAccountIcon.setVisibility(View.VISIBLE);
                    setLeftDrawable(mAccountInput, R.drawable.login_ic_account_black);
                } else {
                    mClearAccountIcon.setVisibility(View.GONE);
                }
            }
        });
        mClearAccountIcon.setOnClickListener(v -> onClearAccountClick(v));

        // The show and clear icons appear together once any character is typed and hide together
        // when the field is emptied; a red error icon is set back to black.
        mPasswordInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    mClearPasswordIcon.setVisibility(View.VISIBLE);
                    mShowPasswordIcon.setVisibility(View.VISIBLE);
                    setLeftDrawable(mPasswordInput, R.drawable.login_ic_password_black);
                } else {
                    mShowPasswordIcon.setVisibility(View.GONE);
                    mClearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });
        mClearPasswordIcon.setOnClickListener(v -> onClearPasswordClick(v));
        mShowPasswordIcon.setOnClickListener(v -> onTogglePasswordClick(v));

        mForgetPasswordButton.setOnClickListener(v -> onForgetPasswordClick(v));

        mRegisterButton.setOnClickListener(v -> onRegisterClick(v));

        mLoginButton.setOnClickListener(v -> onLoginClick(v));

        mAgreementText.setSuperLinkClickListener((view, str) -> onAgreementClick(view, str));
    }

    private void onClearAccountClick(View view) {
        mAccountInput.setText("");
    }

    private void onClearPasswordClick(View view) {
        mPasswordInput.setText("");
    }

    private void onTogglePasswordClick(View view) {
        // If visible, the text is masked again, otherwise shown plainly. The flag is flipped after
        // the swap, so it always describes the current state.
        if(mPasswordVisible) {
            mShowPasswordIcon.setImageResource(R.drawable.login_ic_password_visible);
            mPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            mShowPasswordIcon.setImageResource(R.drawable.login_ic_password_invisible);
            mPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        mPasswordVisible = !mPasswordVisible;
        // Keeps the cursor at the end of the text after the transformation changes.
        mPasswordInput.setSelection(mPasswordInput.getText().length());
    }

    private void onForgetPasswordClick(View view) {
        ResetPasswordActivity.launch(activity);
    }

    private void onRegisterClick(View view) {
        RegisterActivity.start(activity);
    }

    private void onLoginClick(View view) {
        attemptLogin();
    }

    private static void onAgreementClick(View view, String str) {
        // Opens the web route with a fixed agreement page; the clicked view and text are not used.
        ARouter.getInstance().build("/web/main").withString("web_url", "http://portal.example/read.php?id=818&hideTop=1").navigation();
    }

    private void attemptLogin() {
        // Both values are trimmed, so input made only of spaces counts as empty. The account is
        // checked first, so one attempt shows at most one error.
        String account = mAccountInput.getText().toString().trim();
        String password = mPasswordInput.getText().toString().trim();

        if(StringUtils.isEmpty(account)) {
            setLeftDrawable(mAccountInput, R.drawable.login_ic_account_red);
            showErrorSnackBar(getString(R.string.please_input_login_accoutn));
            return;
        }

        if(StringUtils.isEmpty(password)) {
            setLeftDrawable(mPasswordInput, R.drawable.login_ic_password_red);
            showErrorSnackBar(getString(R.string.please_input_login_password));
            return;
        }

        loginWithAccount(account, password);
    }

    /**
     * 使用账号密码登录
     * */
    private void loginWithAccount(String account, String password) {
        // A repeated tap while a request is pending does nothing.
        if(mLoginInProgress) {
            return;
        }

        mLoginInProgress = true;

        // The account goes through encodePhone and the password through encodePassword before
        // sending; bindToLifecycle ties the subscription to the fragment's lifecycle.
        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .login(RequestEncoder.encodePhone(account),
                        RequestEncoder.encodePassword(password), "2", "")
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(NetSchedulers.handleResponse())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse<FZUserAccount>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                        // Only a response with data and a non-empty uid counts as a login.
                        // Otherwise the guard is released so the user can try again.
                        if(response.data != null && !TextUtils.isEmpty(response.data.uid)) {
                            UserSession.getInstance().saveAccount(response.data);
                            ToastUtil.show(getString(R.string.login_success));
                            activity.finish();
                        } else {
                            mLoginInProgress = false;
                            ToastUtil.showError(getString(R.string.server_return_data_error));
                        }
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // The guard is released first so that a new attempt is possible. Any code
                        // other than LOCAL_ERROR, 1, 2 or 3 shows nothing.
                        mLoginInProgress = false;

                        switch (code) {
                            case LoginCallback.LOCAL_ERROR:
                                showErrorSnackBar(msg);
                                break;

                            case 1://不存在此用户。
                                showErrorSnackBar(getString(R.string.user_not_exist));
                                setLeftDrawable(mAccountInput, R.drawable.login_ic_account_red);
                                break;

                            case 2://密码错误。
                                showErrorSnackBar(getString(R.string.password_error));
                                setLeftDrawable(mPasswordInput, R.drawable.login_ic_password_red);
                                break;

                            case 3: //安全提问回答错误。
                                showErrorSnackBar(getString(R.string.safe_question_error));
                                break;

                            default:
                                break;
                        }
                    }
                });
    }

    private void setLeftDrawable(EditText input, int resId) {
        // Sets the left compound drawable at its intrinsic size; passing null clears the top,
        // right and bottom drawables.
        Drawable drawable = getResources().getDrawable(resId);
        input.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // The gap of 18 design units is converted to pixels by AutoUtils.getPercentWidthSize.
        input.setCompoundDrawablePadding(AutoUtils.getPercentWidthSize(18));
    }

    private void showErrorSnackBar(String notice) {
        // Inflates the login_error_notice layout through EasySnackBar, anchored on the account
        // field, even when called from the dialog; the message goes into its tv_notice view.
        View view = EasySnackBar.convertToContentView(mAccountInput, R.layout.login_error_notice);

        TextView noticeText = view.findViewById(R.id.tv_notice);
        noticeText.setText(notice);

        EasySnackBar.make(mAccountInput, view, Snackbar.LENGTH_SHORT, true).show();
    }

    /**
     * wechat第三方登录
     */
    public void loginWithWechat(){
        // Set before authorization so that every later request in this flow sends the WeChat code.
        mLoginType = "2";

        Platform platform = ShareSDK.getPlatform(Wechat.NAME);
        // A missing client only triggers a toast; the flow still goes on to authorize.
        if (!platform.isClientValid()) {
            ToastUtil.show(activity.getString(R.string.third_wechat_error));
        }

        // Any existing authorization is removed before a new one is requested.
        if(platform.isAuthValid()) {
            platform.removeAccount(true);
        }

        // The loading indicator shown here is hidden by each of the three callbacks below.
        showLoading(getString(R.string.please_wait_login), true);

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // The profile is read from the platform's stored data, exported as a JSON string.
                // Keys missing from it leave their variable null, because opt returns null.
                String infoStr = platform.getDb().exportData();
                String userId = null;
                String gender = null;
                String nickname = null;
                String avatar = null;
                String province = null;
                String city = null;
                // If parsing fails, every field stays null and buildUserJson writes them as empty
                // strings. Province is never filled in this flow.
                try {
                    JSONObject json = new JSONObject(infoStr);
                    userId = (String)json.opt("openid");//get open id
                    gender = (String)json.opt("gender");//get 性别
                    nickname = (String)json.opt("nickname");//get 用户昵称
                    avatar = (String)json.opt("icon");//get 用户头像URL
                    city = (String)json.opt("city");//get 城市信息
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mThirdPartyInfo = buildUserJson(userId, gender, nickname, avatar, province, city);

                // The server request starts before the loading indicator is hidden, and its result
                // arrives later in loginWithThirdParty's callback.
                loginWithThirdParty();
                hideLoading();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                hideLoading();
                ToastUtil.show(activity.getString(R.string.third_login_fail));
            }

            @Override
            public void onCancel(Platform platform, int i) {
                hideLoading();
                ToastUtil.show(activity.getString(R.string.third_login_cancel));
            }
        });

        platform.SSOSetting(false);  //设置false表示使用SSO授权方式
        platform.showUser(null);//执行登录，登录后在回调里面获取用户资料
    }

    /**
     * QQ第三方登录
     */
    public void loginWithQq(){
        // Set before authorization so that every later request in this flow sends the QQ code.
        mLoginType = "1";

        Platform platform = ShareSDK.getPlatform(QQ.NAME);
        if (!platform.isClientValid()) {
            ToastUtil.show(getString(R.string.third_QQ_error));
        }

        if(platform.isAuthValid()) {
            platform.removeAccount(true);
        }

        showLoading(getString(R.string.please_wait_login), true);

        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                String infoStr = platform.getDb().exportData();
                String userId = null;
                String gender = null;
                String nickname = null;
                String avatar = null;
                String province = null;
                String city = null;
                try {
                    JSONObject json = new JSONObject(infoStr);
                    // QQ profile data uses the key userID for the id and iconQzone for the avatar;
                    // province and city stay null.
                    userId = (String)json.opt("userID");
                    gender = (String)json.opt("gender");
                    nickname = (String)json.opt("nickname");
                    avatar = (String)json.opt("iconQzone");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mThirdPartyInfo = buildUserJson(userId, gender, nickname, avatar, province, city);

                loginWithThirdParty();
                hideLoading();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                hideLoading();
                // isAdded is checked because getString needs the fragment to be attached; the
                // WeChat callbacks use activity.getString instead.
                if(isAdded()) {
                    ToastUtil.show(getString(R.string.third_login_fail));
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                hideLoading();
                if(isAdded()) {
                    ToastUtil.show(getString(R.string.third_login_cancel));
                }
            }
        });

        platform.SSOSetting(false);  //设置false表示使用SSO授权方式
        platform.showUser(null);//执行登录，登录后在回调里面获取用户资料
    }

    private void loginWithThirdParty() {
        // Sends the JSON from the most recent QQ or WeChat callback together with mLoginType.
        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .thirdPartyLogin(mThirdPartyInfo, mLoginType)
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse<FZUserAccount>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                        if(response.data != null) {
                            FZUserAccount data = response.data;
                            // A missing uid, or the string "0", opens the bind-phone dialog.
                            // mThirdPartyInfo and mLoginType stay set so the dialog's requests can
                            // send them.
                            if(TextUtils.isEmpty(data.uid) || data.uid.equals("0")) {
                                showBindPhoneDialog(activity);
                            } else {
                                ToastUtil.show(activity.getString(R.string.login_success));
                                UserSession.getInstance().saveAccount(response.data);
                                activity.finish();
                            }
                        } else {
                            ToastUtil.showError(activity.getString(R.string.server_return_data_error));
                        }
                    }

                    @Override
                    public void onError(String msg, int code) {
                        // The error message is shown as a toast whatever the code is.
                        ToastUtil.show(msg);
                    }

                    @Override
                    public void onLoading(boolean loading) {
                    }
                });
    }

    /**
     * Each call inflates fresh views from login_bind_phone_dialog using the given context and
     * overwrites every dialog field, so the listeners always refer to the newest dialog.
     */
    public void showBindPhoneDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.login_bind_phone_dialog, null);
        mPhoneInput = view.findViewById(R.id.et_phone);
        mVerifyCodeInput = view.findViewById(R.id.et_phone_verify_code);
        mVerifyCodeButton = view.findViewById(R.id.tv_get_verify_code);
        mBindButton = view.findViewById(R.id.btn_register);
        mCloseDialogIcon = view.findViewById(R.id.iv_close);
        mClearPhoneIcon = view.findViewById(R.id.iv_clear_phone);

        mBindPhoneDialog = builder.create();
        // show() is called before the window's setContentView, which then replaces the alert's own
        // layout with the inflated view.
        mBindPhoneDialog.show();
        mBindPhoneDialog.getWindow().setContentView(view);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditTexts in the
        // custom view.
        mBindPhoneDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Typing a number swaps the left icon, shows the clear icon and changes the get-code
        // button's background and text color; emptying the field reverses all three.
        mPhoneInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_black);
                    mClearPhoneIcon.setVisibility(View.VISIBLE);
                    mVerifyCodeButton.setBackgroundResource(R.drawable.login_btn_solid_blue);
                    mVerifyCodeButton.setTextColor(getResources().getColor(R.color.color_white));
                } else {
                    setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_gray);
                    mClearPhoneIcon.setVisibility(View.GONE);
                    mVerifyCodeButton.setBackgroundResource(R.drawable.login_bg_gray_stroke);
                    mVerifyCodeButton.setTextColor(context.getResources().getColor(R.color.colorTextSecondary));
                }
            }
        });
        mClearPhoneIcon.setOnClickListener(v -> onClearPhoneClick(v));
        mBindButton.setOnClickListener(v -> onBindClick(v));

        // A second watcher on the same field also sets the left icon, and both watchers run on
        // every change.
        mPhoneInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_black);
                } else {
                    setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_gray);
                }
            }
        });

        mVerifyCodeInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    setLeftDrawable(mVerifyCodeInput, R.drawable.login_ic_system_code_black);
                } else {
                    setLeftDrawable(mVerifyCodeInput, R.drawable.login_ic_system_code_gray);
                }
            }
        });

        // The dialog's context is passed on, so requestVerifyCode reads its error string from that
        // context.
        mVerifyCodeButton.setOnClickListener(v -> onGetVerifyCodeClick(context, v));
        mCloseDialogIcon.setOnClickListener(v -> onDismissDialogClick(v));
    }

    private void onClearPhoneClick(View view) {
        mPhoneInput.setText("");
    }

    private void onBindClick(View view) {
        // Ignores the tap if no dialog has been created.
        if(mBindPhoneDialog != null) {
            attemptBindPhone();
        }
    }

    private void onGetVerifyCodeClick(Context context, View view) {
        requestVerifyCode(context);
    }

    private void onDismissDialogClick(View view) {
        if(mBindPhoneDialog != null) {
            mBindPhoneDialog.dismiss();
        }
    }

    private void attemptBindPhone() {
        String phone = mPhoneInput.getText().toString().trim();
        // The phone must pass RegexUtils.isMobileExact, while the code is only required to be
        // non-empty after trimming. Each failure turns its field's icon red.
        if(!RegexUtils.isMobileExact(phone)) {
            ToastUtil.show(activity.getString(R.string.please_input_correct_phone_number));
            setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_red);
            return;
        }

        String code = mVerifyCodeInput.getText().toString().trim();
        if(StringUtils.isEmpty(code)) {
            ToastUtil.show(getString(R.string.please_input_verify_code));
            setLeftDrawable(mVerifyCodeInput, R.drawable.login_ic_system_code_red);
            return;
        }

        bindPhone(phone, code);
    }

    private void bindPhone(String phoneNum, String verifyCode) {
        // Loading is hidden in both the success and error callbacks.
        showLoading(getString(R.string.phone_binding), true);

        // Sends the phone encoded as in account login, the raw code, and the stored third-party
        // info and platform code.
        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .bindPhone(RequestEncoder.encodePhone(phoneNum), verifyCode, mThirdPartyInfo, mLoginType)
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse<FZUserAccount>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<FZUserAccount> response) {
                        // With or without data, the dialog is then dismissed and loading hidden.
                        // On error the dialog stays open for another try.
                        if(response.data != null) {
                            AppLog.log(getClass().getSimpleName() + " " + response.data);
                            ToastUtil.show(getString(R.string.third_login_bind_phone_success));
                            UserSession.getInstance().saveAccount(response.data);
                            activity.finish();
                        } else {
                            ToastUtil.showError(getString(R.string.server_return_data_error));
                        }

                        if(mBindPhoneDialog != null) {
                            mBindPhoneDialog.dismiss();
                        }

                        hideLoading();
                    }

                    @Override
                    public void onError(String msg, int code) {
                        hideLoading();
                        ToastUtil.show(msg);
                    }
                });
    }

    /**
     * 获取短信验证码
     * */
    private void requestVerifyCode(Context context) {
        // An invalid number shows the error snackbar and a red icon, and no countdown or request
        // is started.
        String phone = mPhoneInput.getText().toString().trim();
        if(!RegexUtils.isMobileExact(phone)) {
            showErrorSnackBar(context.getString(R.string.please_input_correct_phone_number));

            setLeftDrawable(mPhoneInput, R.drawable.login_ic_phone_red);
            return;
        }

        // The countdown starts before the request, so the button is locked at once; the error
        // callback can stop it again.
        startCountdown();

        ApiClient.getInstance().getRetrofit()
                .create(AccountApi.class)
                .getVerifyCode(RequestEncoder.encodePhone(phone), mThirdPartyInfo, mLoginType)
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        ToastUtil.show(getString(R.string.get_verify_code_success));
                    }

                    @Override
                    public void onError(String msg, int code) {
                        showErrorSnackBar(msg);

                        // Only a countdown that is still running is stopped and its button reset;
                        // one that has already ended was reset by its own onComplete.
                        if(mCountdownDisposable != null && !mCountdownDisposable.isDisposed()) {
                            mCountdownDisposable.dispose();
                            resetVerifyCodeButton();
                        }
                    }
                });
    }

    private void startCountdown() {
        // interval(0, 1 s) emits 0 at once, then 1, 2 and so on. take(120) keeps 120 values, and
        // map turns t into 120 − t, so the label counts 120, 119 … 1 over about two minutes before
        // onComplete.
        final int countdown = 120;
        Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .take(countdown)
                .map(t -> countdown - t)
                .compose(NetSchedulers.handleResponse())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The button is disabled as soon as the subscription starts, and the
                        // Disposable is kept for requestVerifyCode's error path.
                        super.onSubscribe(d);
                        mVerifyCodeButton.setClickable(false);
                        mCountdownDisposable = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        // Each tick puts the remaining seconds into the _s_get_verify_code format
                        // string.
                        mVerifyCodeButton.setText(String.format(activity.getString(R.string._s_get_verify_code), value));
                    }

                    @Override
                    public void onComplete() {
                        resetVerifyCodeButton();
                    }
                });
    }

    /**
     * Makes the button clickable again and restores its default text, after the countdown ends or
     * is stopped.
     */
    private void resetVerifyCodeButton() {
        mVerifyCodeButton.setClickable(true);
        mVerifyCodeButton.setText(R.string.get_verify_code);
    }

    /**
     * 构建用户信息json对象
     */
    public String buildUserJson(String uid, String gender, String nickname, String avatar, String province, String city) {
        // Null and empty values all become "", so all six keys are always written in a fixed
        // order. JSONObject.quote adds the quotes and escapes: for example, uid a"b with
        // everything else null gives
        // {"userID":"a\"b","gender":"","nickname":"","avatar":"","province":"","city":""}.
        StringBuffer sb = new StringBuffer();
        sb.append("{");

        if(TextUtils.isEmpty(uid)) {
            uid = "";
        }

        if(TextUtils.isEmpty(gender)) {
            gender = "";
        }

        if(TextUtils.isEmpty(nickname)) {
            nickname = "";
        }

        if(TextUtils.isEmpty(avatar)) {
            avatar = "";
        }

        if(TextUtils.isEmpty(province)) {
            province = "";
        }

        if(TextUtils.isEmpty(city)) {
            city = "";
        }

        sb.append("\"").append("userID").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(uid));
        sb.append(",");

        sb.append("\"").append("gender").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(gender));
        sb.append(",");

        sb.append("\"").append("nickname").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(nickname));
        sb.append(",");

        sb.append("\"").append("avatar").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(avatar));
        sb.append(",");

        sb.append("\"").append("province").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(province));
        sb.append(",");

        sb.append("\"").append("city").append("\"");
        sb.append(":");
        sb.append(JSONObject.quote(city));

        sb.append("}");

        return sb.toString();
    }
}
