/*
 * Describes LocalCommunitySearchHistoryBean to ObjectBox: its database name, entity id 11, the key
 * property id and the keyword and timestamp properties, and the cursor factory and id getter the
 * store calls to write and identify objects. The Property constants also serve queries.
 * LocalCommunitySearchHistoryBeanCursor reads their property ids when packing a put, so both files
 * must agree on the properties.
 */
package com.tormeren.data.bean;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;

/**
 * Properties for entity "LocalCommunitySearchHistoryBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LocalCommunitySearchHistoryBean_ implements EntityInfo<LocalCommunitySearchHistoryBean> {

    public static final String __DB_NAME = "LocalCommunitySearchHistoryBean";

    public static final int __ENTITY_ID = 11;

    public static final String __ENTITY_NAME = "LocalCommunitySearchHistoryBean";

    public static final Class<LocalCommunitySearchHistoryBean> __ENTITY_CLASS = LocalCommunitySearchHistoryBean.class;

    public static final CursorFactory<LocalCommunitySearchHistoryBean> __CURSOR_FACTORY = new LocalCommunitySearchHistoryBeanCursor.Factory();

    static final LocalCommunitySearchHistoryBeanIdGetter __ID_GETTER = new LocalCommunitySearchHistoryBeanIdGetter();


    /**
     * Comes before the Property fields because each Property constructor takes __INSTANCE, and
     * static fields initialize top to bottom; declared later, the properties would get null.
     */
    public final static LocalCommunitySearchHistoryBean_ __INSTANCE = new LocalCommunitySearchHistoryBean_();

    /**
     * Arguments are ordinal 0, property id 1, type long, true to mark it as the key, and the
     * stored name id.
     */
    public final static Property<LocalCommunitySearchHistoryBean> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<LocalCommunitySearchHistoryBean> keyword = new Property<>(__INSTANCE, 1, 2, String.class, "keyword");

    /**
     * The cursor passes property id 3 for the timestamp's long slot, while keyword's id 2 goes
     * with its string slot.
     */
    public final static Property<LocalCommunitySearchHistoryBean> timestamp = new Property<>(__INSTANCE, 2, 3, long.class, "timestamp");

    /**
     * Array order follows the ordinals 0, 1, 2 given to each Property.
     */
    @SuppressWarnings("unchecked")
    public final static Property<LocalCommunitySearchHistoryBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            keyword,
            timestamp
    };

    public final static Property<LocalCommunitySearchHistoryBean> __ID_PROPERTY = id;

    @Override
    public Class<LocalCommunitySearchHistoryBean> getEntityClass() {
        return __ENTITY_CLASS;
    }


    public Property<LocalCommunitySearchHistoryBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public Property<LocalCommunitySearchHistoryBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public io.objectbox.internal.IdGetter<LocalCommunitySearchHistoryBean> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LocalCommunitySearchHistoryBean> getCursorFactory() {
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
     * Returns the key field directly, which is 0 for an object not yet put.
     */
    static final class LocalCommunitySearchHistoryBeanIdGetter implements io.objectbox.internal.IdGetter<LocalCommunitySearchHistoryBean> {
        @Override
        public long getId(LocalCommunitySearchHistoryBean object) {
            return object.id;
        }
    }

}
