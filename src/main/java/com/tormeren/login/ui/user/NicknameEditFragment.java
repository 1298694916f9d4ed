/*
 * Edits the account nickname. The field is prefilled from UserSession, and a text watcher keeps
 * the clear icon visible only while text is present. The menu item validates the trimmed entry,
 * asks the server via checkNickname whether it is acceptable, and only on state 0 sends
 * updateNickname. A second state 0 writes the name into the saved account and finishes the host
 * with RESULT_OK. The two requests are chained, so the update never starts before the check has
 * answered.
 */
package com.tormeren.login.ui.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tormeren.UserSession;
import com.tormeren.api.AccountApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.LoginCallback;
import com.tormeren.login.R;

import java.util.List;

public class NicknameEditFragment extends FZFragment {
    private EditText nicknameEdit;
    private ImageView clearButton;

    /**
     * Takes no arguments; the fragment reads all its starting data from UserSession.
     */
    public static NicknameEditFragment newInstance() {
        return new NicknameEditFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout_fragment_text_edit;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        initToolbar(view);
        titleView.setText(R.string.nickname);
        nicknameEdit = findView(R.id.et_nickname);
        clearButton = findView(R.id.iv_clear);
        // Assumes UserSession holds an account; the clear icon is shown here because setting the
        // text before the watcher is attached does not trigger it.
        String name = UserSession.getInstance().getAccount().username;
        if (!TextUtils.isEmpty(name)) {
            nicknameEdit.setText(name);
            clearButton.setVisibility(View.VISIBLE);
        }
        setupTextWatcher();
    }

    private void submitNickname() {
        // Leading and trailing spaces are trimmed before both validation and sending, so "  abcd "
        // is submitted as "abcd".
        String nickname = nicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            ToastUtil.show(getString(R.string.update_nickname_name_null));
        } else if (nickname.length() < 4 || nickname.length() > 18) {
            ToastUtil.show(getString(R.string.update_nickname_name_rule_desc));
        } else {
            requestNicknameChange(nickname);
        }
    }

    /**
     * First request, sent without a token. Only a reply with state 0 leads to saveNickname; any
     * other state ends the flow without a message, while errors passed to onError show their
     * message.
     */
    private void requestNicknameChange(String nickname) {
        ApiClient.getInstance().getRetrofit().create(AccountApi.class)
                .checkNickname(nickname)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse>() {
                    @Override
                    public void onSuccess(LoginBaseResponse response) {
                        if (response.state == 0) {
                            saveNickname(nickname);
                        }
                    }

                    @Override
                    public void onError(String message, int state) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoading(boolean show) {
                        // Shows and hides the shared updating dialog as the check request starts
                        // and ends.
                        if (show) {
                            showLoading(getString(R.string.update_nickname_name_updating), true);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    /**
     * Second request, sent with the session token. On state 0 the new name is saved into
     * UserSession before finishing, since the caller refreshes from the session rather than from
     * the result intent, which carries no data.
     */
    private void saveNickname(String nickname) {
        ApiClient.getInstance().getRetrofit().create(AccountApi.class)
                .updateNickname(UserSession.getInstance().getToken(), nickname)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new LoginCallback<LoginBaseResponse<List<Object>>>() {
                    @Override
                    public void onSuccess(LoginBaseResponse<List<Object>> response) {
                        if (response.state == 0) {
                            // Reads, edits and re-saves the whole account so its other fields are
                            // kept.
                            FZUserAccount account = UserSession.getInstance().getAccount();
                            account.username = nickname;
                            UserSession.getInstance().saveAccount(account);
                            ToastUtil.show(getString(R.string.update_nickname_name_update_success));
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                        } else {
                            ToastUtil.show(getString(R.string.update_nickname_name_update_fail));
                        }
                    }

                    @Override
                    public void onError(String message, int state) {
                        ToastUtil.show(message);
                    }

                    @Override
                    public void onLoading(boolean show) {
                        if (show) {
                            showLoading(getString(R.string.update_nickname_name_updating), true);
                        } else {
                            hideLoading();
                        }
                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_set_nickname, menu);
    }

    /**
     * Home closes the page and the reset-nickname item submits; true is returned for every item,
     * handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finishPage();
        }
        if (itemId == R.id.menu_reset_nickname) {
            submitNickname();
        }
        return true;
    }

    private void setupTextWatcher() {
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including the programmatic clear, so emptying the field
                // always hides the icon.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        clearButton.setOnClickListener(this::clearNickname);
    }

    /**
     * Setting empty text fires the watcher, which hides this button.
     */
    private void clearNickname(View view) {
        nicknameEdit.setText("");
    }
}
