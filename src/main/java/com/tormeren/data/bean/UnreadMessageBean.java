package com.tormeren.data.bean;

/**
 * Count of the user's unread messages.
 */
public class UnreadMessageBean {

    private int total;

    public int getTotal() {
        return total;
    }
}
