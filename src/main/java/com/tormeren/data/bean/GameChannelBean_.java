/*
 * Describes GameChannelBean to ObjectBox: its database name, entity id 9, the key property idDB
 * and the packageName property, and the cursor factory and id getter the store calls to write and
 * identify objects. GameChannelBeanCursor reads packageName's property id from here, so the two
 * files must list the same properties.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "GameChannelBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class GameChannelBean_ implements EntityInfo<GameChannelBean> {

    public static final String __DB_NAME = "GameChannelBean";

    public static final int __ENTITY_ID = 9;

    public static final String __ENTITY_NAME = "GameChannelBean";

    public static final Class<GameChannelBean> __ENTITY_CLASS = GameChannelBean.class;

    public static final CursorFactory<GameChannelBean> __CURSOR_FACTORY = new GameChannelBeanCursor.Factory();

    static final GameChannelBeanIdGetter __ID_GETTER = new GameChannelBeanIdGetter();


    /**
     * Declared ahead of the Property fields because their constructors receive __INSTANCE. Java
     * initializes static fields top to bottom, so a later declaration would hand them null.
     */
    public final static GameChannelBean_ __INSTANCE = new GameChannelBean_();

    public final static Property<GameChannelBean> idDB = new Property<>(__INSTANCE, 0, 1, long.class, "idDB", true, "idDB");

    /**
     * This is ordinal 1 in __ALL_PROPERTIES, with property id 2, the value the cursor passes for
     * this string's slot.
     */
    public final static Property<GameChannelBean> packageName = new Property<>(__INSTANCE, 1, 2, String.class, "packageName");

    @SuppressWarnings("unchecked")
    public final static Property<GameChannelBean>[] __ALL_PROPERTIES = new Property[]{
            idDB,
            packageName
    };

    public final static Property<GameChannelBean> __ID_PROPERTY = idDB;

    @Override
    public Class<GameChannelBean> getEntityClass() {
        return __ENTITY_CLASS;
    }


    public Property<GameChannelBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<GameChannelBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.internal.IdGetter<GameChannelBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<GameChannelBean> getCursorFactory() {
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

    /**
     * Reads the key straight from idDB, which is 0 until the first put assigns one.
     */
    static final class GameChannelBeanIdGetter implements io.objectbox.internal.IdGetter<GameChannelBean> {
        @Override
        public long getId(GameChannelBean object) {
            return object.idDB;
        }
    }

}
