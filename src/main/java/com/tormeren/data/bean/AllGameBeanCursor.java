/*
 * Writes AllGameBean entities into ObjectBox through a native cursor handle. Property ids come
 * from AllGameBean_, and the two list fields pass through StringListConverter before they are
 * stored. put splits one entity across three collect calls that run in a fixed order: first four
 * strings, then four more strings, then the remaining strings, converted lists and scalars. The
 * last call returns the record's key, and put stores that key on the entity.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

public final class AllGameBeanCursor extends Cursor<AllGameBean> {
    /**
     * Reads idDB, so getId reports the key that put assigned.
     */
    private static final AllGameBean_.AllGameBeanIdGetter ID_GETTER = AllGameBean_.__ID_GETTER;

    /**
     * Property ids copied from AllGameBean_. These ids can differ from the field's position;
     * updateTime, for example, uses id 16.
     */
    private static final int __ID_id = AllGameBean_.id.id;
    private static final int __ID_title = AllGameBean_.title.id;
    private static final int __ID_packageName = AllGameBean_.packageName.id;
    private static final int __ID_updateTime = AllGameBean_.updateTime.id;
    private static final int __ID_thumb = AllGameBean_.thumb.id;
    private static final int __ID_version = AllGameBean_.version.id;
    private static final int __ID_versionCode = AllGameBean_.versionCode.id;
    private static final int __ID_star = AllGameBean_.star.id;
    private static final int __ID_description = AllGameBean_.description.id;
    private static final int __ID_link = AllGameBean_.link.id;
    private static final int __ID_size = AllGameBean_.size.id;
    private static final int __ID_log = AllGameBean_.log.id;
    private static final int __ID_category = AllGameBean_.category.id;
    private static final int __ID_pattern = AllGameBean_.pattern.id;
    private static final int __ID_updateAble = AllGameBean_.updateAble.id;

    /**
     * Each list field has its own converter instance, and put uses it only when that list is
     * non-null.
     */
    private final StringListConverter categoryConverter = new StringListConverter();
    private final StringListConverter patternConverter = new StringListConverter();

    public AllGameBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, AllGameBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(AllGameBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Registered in AllGameBean_ as __CURSOR_FACTORY so the store can build a cursor for each
     * transaction.
     */
    static final class Factory implements CursorFactory<AllGameBean> {
        @Override
        public Cursor<AllGameBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new AllGameBeanCursor(tx, cursor, boxStore);
        }
    }

    /**
     * Each field id is set to 0 when the value is null, which tells collect to skip that slot. For
     * example, a null title gives __id2 = 0, so no title is written. The calls pass flags 1, 0 and
     * then 2, and they must stay in that order for the fields to end up in one record.
     */
    @Override
    public final long put(AllGameBean entity) {
        String id = entity.id;
        int __id = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;
        String packageName = entity.packageName;
        int __id3 = packageName != null ? __ID_packageName : 0;
        String thumb = entity.thumb;
        int __id4 = thumb != null ? __ID_thumb : 0;
        collect400000(this.cursor, 0, 1, __id, id, __id2, title, __id3, packageName, __id4, thumb);
        String version = entity.version;
        int __id5 = version != null ? __ID_version : 0;
        String description = entity.description;
        int __id6 = description != null ? __ID_description : 0;
        String link = entity.link;
        int __id7 = link != null ? __ID_link : 0;
        String size = entity.size;
        int __id8 = size != null ? __ID_size : 0;
        collect400000(this.cursor, 0, 0, __id5, version, __id6, description, __id7, link, __id8, size);
        String log = entity.log;
        int __id9 = log != null ? __ID_log : 0;
        List<String> category = entity.category;
        int __id10 = category != null ? __ID_category : 0;
        List<String> pattern = entity.pattern;
        int __id11 = pattern != null ? __ID_pattern : 0;
        // An idDB of 0 asks for a new key, and the returned key is assigned back to entity.idDB.
        // updateAble is stored as the int 1 or 0. The trailing zero pairs are unused slots.
        return entity.idDB = collect313311(this.cursor, entity.idDB, 2, __id9, log, __id10, __id10 != 0 ? this.categoryConverter.convertToDatabaseValue(category) : null, __id11, __id11 != 0 ? this.patternConverter.convertToDatabaseValue(pattern) : null, 0, null, __ID_updateTime, entity.updateTime, __ID_versionCode, entity.versionCode, __ID_star, entity.star, __ID_updateAble, entity.updateAble ? 1 : 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0d);
    }
}
