/*
 * Stores LocalCommunitySearchHistoryBean objects in an ObjectBox box. put sends the keyword string
 * and the long timestamp in one native collect call, then writes the returned key into id.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for LocalCommunitySearchHistoryBean (本地搜索条目).
 */
public final class LocalCommunitySearchHistoryBeanCursor extends Cursor<LocalCommunitySearchHistoryBean> {
    private final static LocalCommunitySearchHistoryBean_.LocalCommunitySearchHistoryBeanIdGetter ID_GETTER = LocalCommunitySearchHistoryBean_.__ID_GETTER;

    private final static int __ID_keyword = LocalCommunitySearchHistoryBean_.keyword.id;
    private final static int __ID_timestamp = LocalCommunitySearchHistoryBean_.timestamp.id;

    public LocalCommunitySearchHistoryBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LocalCommunitySearchHistoryBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LocalCommunitySearchHistoryBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(LocalCommunitySearchHistoryBean entity) {
        String keyword = entity.keyword;
        // A null keyword gets property id 0, which marks its string slot unused, so nothing is
        // written for it.
        int __id = keyword != null ? __ID_keyword : 0;

        // Unlike keyword, timestamp always goes in with its real property id, so an unset
        // timestamp is stored as 0 rather than left out.
        long __assignedId = collect313311(cursor, entity.id, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id, keyword, 0, null, 0, null, 0, null, __ID_timestamp, entity.timestamp, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // An id of 0 before the call asks for a new key; keeping the returned key makes the next
        // put an update.
        entity.id = __assignedId;
        return __assignedId;
    }
    static final class Factory implements CursorFactory<LocalCommunitySearchHistoryBean> {
        @Override
        public Cursor<LocalCommunitySearchHistoryBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LocalCommunitySearchHistoryBeanCursor(tx, cursor, boxStore);
        }
    }
}
