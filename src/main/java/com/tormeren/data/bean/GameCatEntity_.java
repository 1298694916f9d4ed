/*
 * Describes GameCatEntity to ObjectBox: its database name, entity id 3, its three properties and
 * which one is the key, and the cursor factory and id getter the store uses to write and identify
 * objects. The Property constants also serve queries. GameCatEntityCursor reads their property ids
 * when packing a put, so the two files must list the same properties.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "GameCatEntity". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GameCatEntity_ implements EntityInfo<GameCatEntity> {

    public static final String __DB_NAME = "GameCatEntity";

    public static final int __ENTITY_ID = 3;

    public static final String __ENTITY_NAME = "GameCatEntity";

    public static final Class<GameCatEntity> __ENTITY_CLASS = GameCatEntity.class;

    public static final CursorFactory<GameCatEntity> __CURSOR_FACTORY = new GameCatEntityCursor.Factory();

    static final GameCatEntityIdGetter __ID_GETTER = new GameCatEntityIdGetter();


    /**
     * Must be declared before the Property fields, because each Property constructor takes
     * __INSTANCE and static fields initialize top to bottom; declared below them, the properties
     * would hold null.
     */
    public final static GameCatEntity_ __INSTANCE = new GameCatEntity_();

    /**
     * Arguments are ordinal 0, property id 1, the Java type and name, true to mark the key, and
     * the stored name. The cursor reads the property id, so for title it passes 3.
     */
    public final static Property<GameCatEntity> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");

    public final static Property<GameCatEntity> id = new Property<>(__INSTANCE, 1, 2, String.class, "id");

    public final static Property<GameCatEntity> title = new Property<>(__INSTANCE, 2, 3, String.class, "title");

    @SuppressWarnings("unchecked")
    public final static Property<GameCatEntity>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            id,
            title
    };

    public final static Property<GameCatEntity> __ID_PROPERTY = idDB;

    @Override
    public Class<GameCatEntity> getEntityClass() {
        return __ENTITY_CLASS;
    }


    public Property<GameCatEntity> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<GameCatEntity>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.internal.IdGetter<GameCatEntity> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GameCatEntity> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    static final class GameCatEntityIdGetter implements io.objectbox.internal.IdGetter<GameCatEntity> {
        @Override
        public long getId(GameCatEntity object) {
            return object.idDB;
        }
    }

}
