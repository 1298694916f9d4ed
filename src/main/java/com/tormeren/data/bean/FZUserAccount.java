package com.tormeren.data.bean;

/**
 * The signed-in account as the account server returns it; token authorizes profile changes.
 */
public class FZUserAccount {

    public String uid;
    public String username;
    public String avatar;
    public String phone;
    public String token;

    @Override
    public String toString() {
        return "FZUserAccount{uid=" + uid + ", username=" + username + ", avatar=" + avatar
                + ", phone=" + phone + "}";
    }
}
