/*
 * Stores GameChannelBean objects in an ObjectBox box. The nested Factory builds this cursor for
 * each transaction. put sends the single package name string in one native collect call, then
 * keeps the returned key in idDB.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for GameChannelBean.
 */
public final class GameChannelBeanCursor extends Cursor<GameChannelBean> {
    private final static GameChannelBean_.GameChannelBeanIdGetter ID_GETTER = GameChannelBean_.__ID_GETTER;

    private final static int __ID_packageName = GameChannelBean_.packageName.id;

    public GameChannelBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameChannelBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameChannelBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(GameChannelBean entity) {
        String packageName = entity.packageName;
        // When packageName is null, its slot gets property id 0, which the collect call treats as
        // unused, so nothing is written for it.
        int __id = packageName != null ? __ID_packageName : 0;

        long __assignedId = collect313311(cursor, entity.idDB, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id, packageName, 0, null, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // An idDB of 0 asks the store for a new key; keeping the returned key makes the next put
        // an update.
        entity.idDB = __assignedId;
        return __assignedId;
    }
    static final class Factory implements CursorFactory<GameChannelBean> {
        @Override
        public Cursor<GameChannelBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GameChannelBeanCursor(tx, cursor, boxStore);
        }
    }
}
