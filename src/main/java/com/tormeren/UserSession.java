package com.tormeren;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.data.event.FZAccountLoginChangeEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The logged-in account: kept in the app's preferences, announced with FZAccountLoginChangeEvent
 * whenever it is saved or cleared.
 */
public class UserSession {

    private static final String SP_NAME = "sp_account";
    private static final String KEY_ACCOUNT = "account";
    private static final UserSession INSTANCE = new UserSession();

    private FZUserAccount account;

    public static UserSession getInstance() {
        return INSTANCE;
    }

    private UserSession() {
        String json = SPUtils.getInstance(SP_NAME).getString(KEY_ACCOUNT, null);
        account = json == null ? null : new Gson().fromJson(json, FZUserAccount.class);
    }

    public synchronized void saveAccount(FZUserAccount account) {
        this.account = account;
        SPUtils.getInstance(SP_NAME).put(KEY_ACCOUNT, new Gson().toJson(account), true);
        EventBus.getDefault().post(new FZAccountLoginChangeEvent());
    }

    public synchronized void clearAccount() {
        account = null;
        SPUtils.getInstance(SP_NAME).remove(KEY_ACCOUNT, true);
        EventBus.getDefault().post(new FZAccountLoginChangeEvent());
    }

    public FZUserAccount getAccount() {
        return account;
    }

    public boolean isLoggedIn() {
        return account != null;
    }

    public String getToken() {
        return account == null ? null : account.token;
    }

    public String getUserId() {
        return account == null ? null : account.uid;
    }

    public String getUsername() {
        return account == null ? null : account.username;
    }

    /** The name of the gamepad currently known to the device layer. */
    public String getDeviceName() {
        return com.tormeren.device.DeviceManager.getInstance().getDeviceName();
    }
}
