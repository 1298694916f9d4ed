/*
 * Exercises AccountApi directly through the Retrofit instance from ApiClient, without any screen.
 * Each test subscribes Results collectors, which record success values and error codes in arrival
 * order. Assertions come right after subscribing, so the tests depend on each call delivering
 * before subscribe returns. One test swaps the base URL system property to reach an unreachable
 * port and restores it afterwards.
 */
package com.tormeren.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormeren.api.AccountApi;
import com.tormeren.api.UpdateApi;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.net.RequestEncoder;
import com.tormeren.data.LoginBaseResponse;
import com.tormeren.data.bean.FZUserAccount;
import com.tormeren.login.LoginCallback;
import com.tormeren.standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Account requests from the app's API through ApiClient to the backend stand-in and back, and the
 * way server and network errors reach the observers.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private AccountApi api;

    @Before
    public void setUp() {
        BackendServer.start();
        // Recreated for each test from the shared client, after BackendServer is started.
        api = ApiClient.getInstance().getRetrofit().create(AccountApi.class);
    }

    @Test
    public void registerThenLogin() {
        String phone = "13800000001";
        // A code must be requested first, because register reads that code back through
        // BackendServer.smsCode.
        api.getVerifyCode(RequestEncoder.encodePhone(phone)).subscribe(new Results<>());
        api.register(RequestEncoder.encodePhone(phone), BackendServer.smsCode(phone), RequestEncoder.encodePassword("secret88"))
                .subscribe(new Results<>());

        Results<LoginBaseResponse<FZUserAccount>> login = new Results<>();
        api.login(RequestEncoder.encodePhone(phone), RequestEncoder.encodePassword("secret88"), "2", "")
                .compose(NetSchedulers.handleResponse()).subscribe(login);

        // Only the first success is read. A failed login would leave values empty and fail here
        // with an index error.
        FZUserAccount account = login.values.get(0).data;
        assertFalse(account.uid.isEmpty());
        assertFalse(account.token.isEmpty());
        assertEquals(phone, account.phone);
    }

    @Test
    public void serverStatesReachLoginCallbackAsCodes() {
        String phone = "13800000002";
        Results<LoginBaseResponse<Object>> register = new Results<>();
        // "000000" was never issued for this phone, and the rejection arrives through onError as
        // code 20004.
        api.register(RequestEncoder.encodePhone(phone), "000000", RequestEncoder.encodePassword("secret88")).subscribe(register);
        assertEquals("[20004]", register.codes.toString());

        api.getVerifyCode(RequestEncoder.encodePhone(phone)).subscribe(new Results<>());
        api.register(RequestEncoder.encodePhone(phone), BackendServer.smsCode(phone), RequestEncoder.encodePassword("secret88"))
                .subscribe(new Results<>());
        Results<LoginBaseResponse<FZUserAccount>> login = new Results<>();
        // One collector serves both logins, so codes keeps their order: the wrong password gives
        // 2, then the unregistered phone gives 1. Neither login adds a value.
        api.login(RequestEncoder.encodePhone(phone), RequestEncoder.encodePassword("wrong999"), "2", "")
                .compose(NetSchedulers.handleResponse()).subscribe(login);
        api.login(RequestEncoder.encodePhone("13800000099"), RequestEncoder.encodePassword("secret88"), "2", "")
                .compose(NetSchedulers.handleResponse()).subscribe(login);
        assertEquals("[2, 1]", login.codes.toString());
        assertTrue(login.values.isEmpty());
    }

    @Test
    public void apiAndNetworkErrorsReachOnFailure() {
        List<Integer> codes = new ArrayList<>();
        BaseObserver<Object> observer = new BaseObserver<Object>() {
            @Override
            public void onFailure(String msg, int code) {
                codes.add(code);
            }
        };
        UpdateApi update = ApiClient.getInstance().getRetrofit().create(UpdateApi.class);
        // On the working backend, an unknown app id reaches onFailure through extractData as 404.
        update.getUpdateInfo("no-such-app").compose(NetSchedulers.extractData()).subscribe(observer);

        String url = System.getProperty(ApiClient.BASE_URL_KEY);
        // getRetrofit is called again after the property changes, so the next requests go to a
        // local port with nothing listening.
        System.setProperty(ApiClient.BASE_URL_KEY, "http://127.0.0.1:1/");
        try {
            ApiClient.getInstance().getRetrofit().create(UpdateApi.class).getUpdateInfo("6")
                    .compose(NetSchedulers.commonTransformer()).subscribe(observer);
            Results<LoginBaseResponse<Object>> account = new Results<>();
            ApiClient.getInstance().getRetrofit().create(AccountApi.class).checkNickname("nick").subscribe(account);
            assertEquals("[-1]", account.codes.toString());
        } finally {
            // Restored in finally, so later tests in the same JVM use the backend's URL even when
            // an assertion fails.
            System.setProperty(ApiClient.BASE_URL_KEY, url);
        }
        // Checked after the restore. The list holds the 404 from the live backend, then the
        // network failure, in call order.
        assertEquals("[404, -101]", codes.toString());
    }

    /**
     * Collects what LoginCallback delivers instead of acting on it. Both lists are appended in
     * callback order, and one instance may be shared across several calls.
     */
    private static class Results<T> extends LoginCallback<T> {
        final List<T> values = new ArrayList<>();
        final List<Integer> codes = new ArrayList<>();

        @Override
        public void onSuccess(T t) {
            values.add(t);
        }

        @Override
        public void onError(String msg, int code) {
            codes.add(code);
        }
    }
}
