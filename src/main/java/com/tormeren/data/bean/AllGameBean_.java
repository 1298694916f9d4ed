/*
 * Describes the AllGameBean entity to ObjectBox: its class, name, entity id 7, cursor factory, id
 * getter and one Property per stored field. Each Property pairs an ordinal, which is the field's
 * position in __ALL_PROPERTIES, with a property id, and AllGameBeanCursor reads that property id
 * for its writes. The static block builds every property except idDB and then assembles
 * __ALL_PROPERTIES from them.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

import java.util.List;

public final class AllGameBean_ implements EntityInfo<AllGameBean> {
    public static final Class<AllGameBean> __ENTITY_CLASS = AllGameBean.class;
    public static final CursorFactory<AllGameBean> __CURSOR_FACTORY = new AllGameBeanCursor.Factory();
    public static final String __DB_NAME = "AllGameBean";
    public static final int __ENTITY_ID = 7;
    public static final String __ENTITY_NAME = "AllGameBean";
    public static final Property<AllGameBean>[] __ALL_PROPERTIES;
    /**
     * Gives the cursor and the store the key held in idDB.
     */
    static final AllGameBeanIdGetter __ID_GETTER = new AllGameBeanIdGetter();
    /**
     * Created before idDB and the static block run, so every Property below can reference this
     * instance.
     */
    public static final AllGameBean_ __INSTANCE = new AllGameBean_();
    public static final Property<AllGameBean> category;
    public static final Property<AllGameBean> description;
    public static final Property<AllGameBean> id;
    /**
     * Ordinal 0, property id 1, and the true flag marks it as the id property. getIdProperty
     * returns it through __ID_PROPERTY.
     */
    public static final Property<AllGameBean> idDB = new Property<>(__INSTANCE, 0, 1, Long.TYPE, "idDB", true, "idDB");
    public static final Property<AllGameBean> __ID_PROPERTY = idDB;
    public static final Property<AllGameBean> link;
    public static final Property<AllGameBean> log;
    public static final Property<AllGameBean> packageName;
    public static final Property<AllGameBean> pattern;
    public static final Property<AllGameBean> size;
    public static final Property<AllGameBean> star;
    public static final Property<AllGameBean> thumb;
    public static final Property<AllGameBean> title;
    public static final Property<AllGameBean> updateAble;
    public static final Property<AllGameBean> updateTime;
    public static final Property<AllGameBean> version;
    public static final Property<AllGameBean> versionCode;

    static final class AllGameBeanIdGetter implements IdGetter<AllGameBean> {
        AllGameBeanIdGetter() {
        }

        public long getId(AllGameBean object) {
            return object.idDB;
        }
    }

    public Property<AllGameBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    public int getEntityId() {
        // Returns the literal 7, which must match __ENTITY_ID.
        return 7;
    }

    public String getEntityName() {
        return "AllGameBean";
    }

    public Property<AllGameBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public String getDbName() {
        return "AllGameBean";
    }

    public Class<AllGameBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public CursorFactory<AllGameBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public IdGetter<AllGameBean> getIdGetter() {
        return __ID_GETTER;
    }

    static {
        // Arguments are the entity, the ordinal and the property id. The two numbers can differ:
        // updateTime has ordinal 4 and id 16, while versionCode has ordinal 7 and id 13.
        id = new Property<>(__INSTANCE, 1, 2, String.class, "id");
        title = new Property<>(__INSTANCE, 2, 3, String.class, "title");
        packageName = new Property<>(__INSTANCE, 3, 4, String.class, "packageName");
        updateTime = new Property<>(__INSTANCE, 4, 16, Long.TYPE, "updateTime");
        thumb = new Property<>(__INSTANCE, 5, 5, String.class, "thumb");
        version = new Property<>(__INSTANCE, 6, 6, String.class, "version");
        versionCode = new Property<>(__INSTANCE, 7, 13, Integer.TYPE, "versionCode");
        star = new Property<>(__INSTANCE, 8, 8, Integer.TYPE, "star");
        description = new Property<>(__INSTANCE, 9, 9, String.class, "description");
        link = new Property<>(__INSTANCE, 10, 10, String.class, "link");
        size = new Property<>(__INSTANCE, 11, 11, String.class, "size");
        log = new Property<>(__INSTANCE, 12, 15, String.class, "log");
        // Stored as a String column, and StringListConverter maps it to and from the List field.
        // pattern below works the same way.
        category = new Property<>(__INSTANCE, 13, 12, String.class, "category", false, "category", StringListConverter.class, List.class);
        pattern = new Property<>(__INSTANCE, 14, 17, String.class, "pattern", false, "pattern", StringListConverter.class, List.class);
        updateAble = new Property<>(__INSTANCE, 15, 14, Boolean.TYPE, "updateAble");
        // Built last so that it holds no null entries. Its order follows the ordinals 0 to 15.
        __ALL_PROPERTIES = new Property[]{idDB, id, title, packageName, updateTime, thumb, version, versionCode, star, description, link, size, log, category, pattern, updateAble};
    }
}
