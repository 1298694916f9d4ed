/*
 * Turns a GameBean into one ObjectBox row. put reads each field, pairs it with the property id
 * taken from GameBean_, and hands the values to the native store in three collect calls; the last
 * call writes the row and returns its key. The Factory lets the store make a cursor per
 * transaction, and getId reads the key through GameBean_'s id getter.
 */
package com.tormeren.data.bean;

import com.tormeren.converter.StringListConverter;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.List;

/**
 * ObjectBox cursor that writes a GameBean as one row through native collect calls.
 */
public final class GameBeanCursor extends Cursor<GameBean> {
    private static final GameBean_.GameBeanIdGetter ID_GETTER = GameBean_.__ID_GETTER;

    /**
     * The ids are copied once from GameBean_, so the numbers used here agree with the entity's
     * metadata.
     */
    private static final int __ID_id = GameBean_.id.id;
    private static final int __ID_title = GameBean_.title.id;
    private static final int __ID_packageName = GameBean_.packageName.id;
    private static final int __ID_thumb = GameBean_.thumb.id;
    private static final int __ID_version = GameBean_.version.id;
    private static final int __ID_versionCode = GameBean_.versionCode.id;
    private static final int __ID_star = GameBean_.star.id;
    private static final int __ID_description = GameBean_.description.id;
    private static final int __ID_link = GameBean_.link.id;
    private static final int __ID_size = GameBean_.size.id;
    private static final int __ID_category = GameBean_.category.id;
    private static final int __ID_pattern = GameBean_.pattern.id;
    private static final int __ID_installed = GameBean_.installed.id;
    private static final int __ID_updateAble = GameBean_.updateAble.id;
    private static final int __ID_lastOperateTime = GameBean_.lastOperateTime.id;

    /**
     * category and pattern each have their own converter, which turns the string list into the
     * stored string value.
     */
    private final StringListConverter categoryConverter = new StringListConverter();
    private final StringListConverter patternConverter = new StringListConverter();

    public GameBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GameBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(GameBean entity) {
        return ID_GETTER.getId(entity);
    }

    static final class Factory implements CursorFactory<GameBean> {
        @Override
        public Cursor<GameBean> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new GameBeanCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long put(GameBean entity) {
        String id = entity.id;
        // A null string gets property id 0 instead of its real id, so the call leaves that
        // property out of the row; every object field below follows the same rule.
        int __id = id != null ? __ID_id : 0;
        String title = entity.title;
        int __id2 = title != null ? __ID_title : 0;
        String packageName = entity.packageName;
        int __id3 = packageName != null ? __ID_packageName : 0;
        String thumb = entity.thumb;
        int __id4 = thumb != null ? __ID_thumb : 0;
        // The first call carries PUT_FLAG_FIRST and key 0, and the middle one carries flags 0;
        // only the last call, with PUT_FLAG_COMPLETE, passes the real key, so the three calls must
        // stay in this order.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id, id, __id2, title, __id3, packageName, __id4, thumb);
        String version = entity.version;
        int __id5 = version != null ? __ID_version : 0;
        String description = entity.description;
        int __id6 = description != null ? __ID_description : 0;
        String link = entity.link;
        int __id7 = link != null ? __ID_link : 0;
        String size = entity.size;
        int __id8 = size != null ? __ID_size : 0;
        collect400000(this.cursor, 0, 0, __id5, version, __id6, description, __id7, link, __id8, size);
        List<String> category = entity.category;
        int __id9 = category != null ? __ID_category : 0;
        List<String> pattern = entity.pattern;
        int __id10 = pattern != null ? __ID_pattern : 0;
        // Fills the remaining slots: category and pattern as converted strings, then
        // lastOperateTime, versionCode and star in long slots, and installed and updateAble as 1
        // or 0 in int slots, with id 0 on spare slots. The key that comes back is stored in idDB,
        // so a bean put with idDB 0 returns with its new row key.
        return entity.idDB = collect313311(this.cursor, entity.idDB, PUT_FLAG_COMPLETE, __id9, __id9 != 0 ? this.categoryConverter.convertToDatabaseValue(category) : null, __id10, __id10 != 0 ? this.patternConverter.convertToDatabaseValue(pattern) : null, 0, null, 0, null, __ID_lastOperateTime, entity.lastOperateTime, __ID_versionCode, entity.versionCode, __ID_star, entity.star, __ID_installed, entity.installed ? 1 : 0, __ID_updateAble, entity.updateAble ? 1 : 0, 0, 0, 0, 0.0f, 0, 0.0d);
    }
}
