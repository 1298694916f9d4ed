/*
 * Stores GameCatEntity objects in an ObjectBox box. The nested Factory builds this cursor for each
 * transaction. put packs the two string fields into one native collect call and writes the
 * returned key back onto the object. Property ids and the id getter come from GameCatEntity_.
 */
package com.tormeren.data.bean;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for GameCatEntity.
 */
public final class GameCatEntityCursor extends Cursor<GameCatEntity> {
    private final static GameCatEntity_.GameCatEntityIdGetter ID_GETTER = GameCatEntity_.__ID_GETTER;

    private final static int __ID_id = GameCatEntity_.id.id;
    private final static int __ID_title = GameCatEntity_.title.id;

    public GameCatEntityCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameCatEntity_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameCatEntity entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(GameCatEntity entity) {
        String id = entity.id;
        // A property id of 0 marks the slot unused, so a null id string is left out of the stored
        // object rather than written.
        int __id = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;

        long __assignedId = collect313311(cursor, entity.idDB, PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                __id, id, __id2, title, 0, null, 0, null, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Writing the assigned key back means a later put of the same object updates its record
        // instead of adding another.
        entity.idDB = __assignedId;
        return __assignedId;
    }
    static final class Factory implements CursorFactory<GameCatEntity> {
        @Override
        public Cursor<GameCatEntity> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GameCatEntityCursor(tx, cursor, boxStore);
        }
    }
}
