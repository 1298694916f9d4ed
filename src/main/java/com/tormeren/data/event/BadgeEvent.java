package com.tormeren.data.event;

import com.tormeren.data.bean.UnreadMessageBean;

/**
 * Posted sticky when the unread message count is known; the account tab shows it as a badge.
 */
public class BadgeEvent {

    private final UnreadMessageBean unreadMessageBean;

    public BadgeEvent(UnreadMessageBean unreadMessageBean) {
        this.unreadMessageBean = unreadMessageBean;
    }

    public UnreadMessageBean getUnreadMessageBean() {
        return unreadMessageBean;
    }
}
