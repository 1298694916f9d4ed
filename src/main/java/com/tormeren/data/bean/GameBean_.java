/*
 * Describes the GameBean entity to ObjectBox: its name, its entity id, its properties and how to
 * read its key, and it supplies the cursor factory that makes GameBeanCursor. GameBeanCursor reads
 * its property ids from the Property fields here, and MyObjectBox registers __INSTANCE when it
 * builds the store.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

/**
 * Entity metadata for GameBean. The entity id 12 and each property's second number are model ids
 * that must match MyObjectBox.
 */
public final class GameBean_ implements EntityInfo<GameBean> {
    public static final Class<GameBean> __ENTITY_CLASS = GameBean.class;
    public static final CursorFactory<GameBean> __CURSOR_FACTORY = new GameBeanCursor.Factory();
    public static final String __DB_NAME = "GameBean";
    public static final int __ENTITY_ID = 12;
    public static final String __ENTITY_NAME = "GameBean";
    public static final Property<GameBean>[] __ALL_PROPERTIES;
    static final GameBeanIdGetter __ID_GETTER = new GameBeanIdGetter();
    /**
     * __INSTANCE must be created before idDB and before the static block, because every Property
     * is built with it; Java runs static initializers in text order, so moving this line lower
     * would pass null into them.
     */
    public static final GameBean_ __INSTANCE = new GameBean_();
    /**
     * The arguments are the entity, the index in __ALL_PROPERTIES (0 here), the model id, the Java
     * type and the name; true marks idDB as the key property.
     */
    public static final Property<GameBean> idDB = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "idDB", true, "idDB");
    public static final Property<GameBean> __ID_PROPERTY = idDB;
    public static final Property<GameBean> id;
    public static final Property<GameBean> title;
    public static final Property<GameBean> packageName;
    public static final Property<GameBean> thumb;
    public static final Property<GameBean> version;
    public static final Property<GameBean> versionCode;
    public static final Property<GameBean> star;
    public static final Property<GameBean> description;
    public static final Property<GameBean> link;
    public static final Property<GameBean> size;
    public static final Property<GameBean> category;
    public static final Property<GameBean> pattern;
    public static final Property<GameBean> installed;
    public static final Property<GameBean> updateAble;
    public static final Property<GameBean> lastOperateTime;

    static final class GameBeanIdGetter implements IdGetter<GameBean> {
        public long getId(GameBean object) {
            // The key is idDB, not the server id field; a value of 0 marks a bean that has not yet
            // been stored.
            return object.idDB;
        }
    }

    public Property<GameBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    public int getEntityId() {
        // Returns the literal 12, which must stay equal to __ENTITY_ID.
        return 12;
    }

    public String getEntityName() {
        return "GameBean";
    }

    public Property<GameBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public String getDbName() {
        return "GameBean";
    }

    public Class<GameBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public CursorFactory<GameBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public IdGetter<GameBean> getIdGetter() {
        return __ID_GETTER;
    }

    static {
        id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
        title = new Property<>(__INSTANCE, 2, 3, String.class, "title");
        packageName = new Property<>(__INSTANCE, 3, 4, String.class, "packageName");
        thumb = new Property<>(__INSTANCE, 4, 5, String.class, "thumb");
        version = new Property<>(__INSTANCE, 5, 6, String.class, "version");
        versionCode = new Property<>(__INSTANCE, 6, 7, Integer.TYPE, "versionCode");
        star = new Property<>(__INSTANCE, 7, 8, Integer.TYPE, "star");
        description = new Property<>(__INSTANCE, 8, 9, String.class, "description");
        link = new Property<>(__INSTANCE, 9, 10, String.class, "link");
        size = new Property<>(__INSTANCE, 10, 11, String.class, "size");
        // category and pattern are stored as strings; the extra arguments name StringListConverter
        // and the List type it converts from, and GameBeanCursor relies on that converter when
        // writing.
        category = new Property<>(__INSTANCE, 11, 12, String.class, "category", false, "category", StringListConverter.class, List.class);
        pattern = new Property<>(__INSTANCE, 12, 13, String.class, "pattern", false, "pattern", StringListConverter.class, List.class);
        installed = new Property<>(__INSTANCE, 13, 14, Boolean.TYPE, "installed");
        updateAble = new Property<>(__INSTANCE, 14, 15, Boolean.TYPE, "updateAble");
        lastOperateTime = new Property<>(__INSTANCE, 15, 16, Long.TYPE, "lastOperateTime");
        // Built last, once every property exists; its order follows each Property's first number,
        // from idDB at 0 to lastOperateTime at 15.
        __ALL_PROPERTIES = new Property[]{idDB, id, title, packageName, thumb, version, versionCode, star, description, link, size, category, pattern, installed, updateAble, lastOperateTime};
    }
}
