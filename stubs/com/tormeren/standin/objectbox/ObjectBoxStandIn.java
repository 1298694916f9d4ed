/*
 * Stand-in for ObjectBox's native engine (libobjectbox-jni), which is served for x86_64 Linux only.
 * Robolectric shadows the native methods of objectbox-java 2.9.1 that the app's paths call (the
 * nested Shadow* classes, listed in src/test/resources/robolectric.properties), so the real Java
 * layer (BoxStore, Box, Transaction, Cursor, QueryBuilder, Query) runs the same on every machine and
 * no native library is loaded. The data is kept in memory per store directory while the JVM runs:
 * per entity a sorted map id -> (property id -> value). A write transaction works on a copy that its
 * commit makes current; a read transaction sees the data current when it began or was renewed.
 * Entities are read back by creating the class and setting its fields by the model's property names,
 * through the converter registered for a property.
 */
package com.tormeren.standin.objectbox;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.converter.PropertyConverter;
import io.objectbox.internal.NativeLibraryLoader;
import io.objectbox.model.FlatStoreOptions;
import io.objectbox.model.Model;
import io.objectbox.model.ModelEntity;
import io.objectbox.model.ModelProperty;
import io.objectbox.model.PropertyFlags;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

public final class ObjectBoxStandIn {

    private static final int PUT_FLAG_FIRST = 1;
    private static final int PUT_FLAG_COMPLETE = 2;

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** The committed data of each store directory, as its database file would hold it. */
    private static final Map<String, Data> FILES = new ConcurrentHashMap<>();

    private ObjectBoxStandIn() {
    }

    private static long handle(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    @SuppressWarnings("unchecked")
    private static <T> T of(long handle) {
        Object object = HANDLES.get(handle);
        if (object == null) {
            throw new IllegalStateException("No ObjectBox object for handle " + handle);
        }
        return (T) object;
    }

    /** Rows of each entity and the last id given out. */
    private static final class Data {
        final Map<String, TreeMap<Long, Map<Integer, Object>>> rows = new HashMap<>();
        final Map<String, Long> lastIds = new HashMap<>();

        TreeMap<Long, Map<Integer, Object>> rows(String entity) {
            return rows.computeIfAbsent(entity, name -> new TreeMap<>());
        }

        Data copy() {
            Data copy = new Data();
            rows.forEach((entity, table) -> copy.rows.put(entity, new TreeMap<>(table)));
            copy.lastIds.putAll(lastIds);
            return copy;
        }
    }

    private static final class Prop {
        final int id;
        final String name;
        PropertyConverter<Object, Object> converter;

        Prop(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final class Entity {
        final String name;
        final int id;
        final Map<Integer, Prop> props = new HashMap<>();
        final Map<String, Prop> propsByName = new HashMap<>();
        Prop idProp;
        Class<?> type;

        Entity(String name, int id) {
            this.name = name;
            this.id = id;
        }

        Object read(Map<Integer, Object> row) {
            try {
                Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                Object object = constructor.newInstance();
                for (Map.Entry<Integer, Object> value : row.entrySet()) {
                    Prop prop = props.get(value.getKey());
                    Field field = field(type, prop.name);
                    Object fieldValue = prop.converter != null
                            ? prop.converter.convertToEntityProperty(value.getValue()) : value.getValue();
                    field.setAccessible(true);
                    field.set(object, toFieldType(field.getType(), fieldValue));
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create " + type, e);
            }
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // declared further up
            }
        }
        throw new NoSuchFieldException(type.getName() + "." + name);
    }

    private static Object toFieldType(Class<?> type, Object value) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == boolean.class || type == Boolean.class) return number.longValue() != 0;
        if (type == int.class || type == Integer.class) return number.intValue();
        if (type == long.class || type == Long.class) return number.longValue();
        if (type == short.class || type == Short.class) return number.shortValue();
        if (type == byte.class || type == Byte.class) return number.byteValue();
        if (type == float.class || type == Float.class) return number.floatValue();
        if (type == double.class || type == Double.class) return number.doubleValue();
        if (type == char.class || type == Character.class) return (char) number.intValue();
        if (type == Date.class) return new Date(number.longValue());
        return value;
    }

    private static final class Store {
        final String path;
        final Map<String, Entity> entities = new HashMap<>();
        final Semaphore writeLock = new Semaphore(1);

        Store(String path) {
            this.path = path;
        }

        Entity entity(String name) {
            Entity entity = entities.get(name);
            if (entity == null) {
                throw new IllegalArgumentException("Unknown entity " + name);
            }
            return entity;
        }
    }

    private static final class Tx {
        final Store store;
        final boolean readOnly;
        final Thread owner = Thread.currentThread();
        final Set<Integer> changed = new HashSet<>();
        Data data;
        boolean active = true;
        boolean recycled;

        Tx(Store store, boolean readOnly) {
            this.store = store;
            this.readOnly = readOnly;
            this.data = readOnly ? FILES.get(store.path) : FILES.get(store.path).copy();
        }

        void end() {
            if (active && !readOnly) {
                store.writeLock.release();
            }
            active = false;
        }
    }

    private static final class Cur {
        final Tx tx;
        final Entity entity;
        Map<Integer, Object> pending;
        Long position;

        Cur(Tx tx, Entity entity) {
            this.tx = tx;
            this.entity = entity;
        }

        TreeMap<Long, Map<Integer, Object>> rows() {
            return tx.data.rows(entity.name);
        }

        Object at(Map.Entry<Long, Map<Integer, Object>> entry) {
            position = entry == null ? null : entry.getKey();
            return entry == null ? null : entity.read(entry.getValue());
        }

        long collect(long key, int flags, Object... idsAndValues) {
            if ((flags & PUT_FLAG_FIRST) != 0) {
                pending = new HashMap<>();
            }
            for (int i = 0; i < idsAndValues.length; i += 2) {
                if ((Integer) idsAndValues[i] != 0) {
                    pending.put((Integer) idsAndValues[i], idsAndValues[i + 1]);
                }
            }
            if ((flags & PUT_FLAG_COMPLETE) == 0) {
                return 0;
            }
            long lastId = Math.max(tx.data.lastIds.getOrDefault(entity.name, 0L),
                    rows().isEmpty() ? 0 : rows().lastKey());
            // A nonzero key is stored as given and moves the id sequence up when it is larger. The
            // native engine rejects a put whose id is at or above its internal id sequence unless
            // the id is declared assignable, so such a put succeeds here but fails there.
            long id = key != 0 ? key : lastId + 1;
            tx.data.lastIds.put(entity.name, Math.max(lastId, id));
            pending.put(entity.idProp.id, id);
            rows().put(id, pending);
            pending = null;
            tx.changed.add(entity.id);
            return id;
        }

        boolean delete(long key) {
            tx.changed.add(entity.id);
            return rows().remove(key) != null;
        }
    }

    /** Conditions (all must hold) and the order of a query. */
    private static final class Criteria {
        final Entity entity;
        final List<Predicate<Map<Integer, Object>>> conditions = new ArrayList<>();
        Comparator<Map<Integer, Object>> order;

        Criteria(Entity entity) {
            this.entity = entity;
        }

        long add(Predicate<Map<Integer, Object>> condition) {
            conditions.add(condition);
            return conditions.size();
        }

        List<Map.Entry<Long, Map<Integer, Object>>> matches(Cur cursor) {
            List<Map.Entry<Long, Map<Integer, Object>>> found = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> row : cursor.tx.data.rows(entity.name).entrySet()) {
                if (conditions.stream().allMatch(condition -> condition.test(row.getValue()))) {
                    found.add(row);
                }
            }
            if (order != null) {
                found.sort((a, b) -> order.compare(a.getValue(), b.getValue()));
            }
            return found;
        }
    }

    private static boolean stringMatches(Object value, String expected, boolean caseSensitive, boolean prefix) {
        if (!(value instanceof String)) {
            return false;
        }
        String actual = (String) value;
        if (prefix) {
            return actual.regionMatches(!caseSensitive, 0, expected, 0, expected.length());
        }
        return caseSensitive ? actual.equals(expected) : actual.equalsIgnoreCase(expected);
    }

    @Implements(value = NativeLibraryLoader.class, isInAndroidSdk = false)
    public static class ShadowNativeLibraryLoader {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static void ensureLoaded() {
        }
    }

    @Implements(value = BoxStore.class, isInAndroidSdk = false)
    public static class ShadowBoxStore {
        @Implementation
        protected static long nativeCreateWithFlatOptions(byte[] options, byte[] model) {
            String path = FlatStoreOptions.getRootAsFlatStoreOptions(ByteBuffer.wrap(options)).directoryPath();
            Store store = new Store(path);
            Model flatModel = Model.getRootAsModel(ByteBuffer.wrap(model));
            for (int i = 0; i < flatModel.entitiesLength(); i++) {
                ModelEntity modelEntity = flatModel.entities(i);
                Entity entity = new Entity(modelEntity.name(), (int) modelEntity.id().id());
                for (int j = 0; j < modelEntity.propertiesLength(); j++) {
                    ModelProperty modelProperty = modelEntity.properties(j);
                    Prop prop = new Prop((int) modelProperty.id().id(), modelProperty.name());
                    entity.props.put(prop.id, prop);
                    entity.propsByName.put(prop.name, prop);
                    if ((modelProperty.flags() & PropertyFlags.ID) != 0) {
                        entity.idProp = prop;
                    }
                }
                store.entities.put(entity.name, entity);
            }
            // Rows already held for this directory are kept, and nothing here ever drops them. So
            // a store reopened at the same path after BoxStore.deleteAllFiles still sees the old
            // rows. With the native engine, those rows were in the deleted files and the reopened
            // store starts empty.
            FILES.putIfAbsent(path, new Data());
            return handle(store);
        }

        @Implementation
        protected static int nativeRegisterEntityClass(long store, String entityName, Class<?> entityClass) {
            Entity entity = ObjectBoxStandIn.<Store>of(store).entity(entityName);
            entity.type = entityClass;
            return entity.id;
        }

        @Implementation
        @SuppressWarnings("unchecked")
        protected static void nativeRegisterCustomType(long store, int entityId, int propertyIdOrZero, String propertyName,
                                                       Class<? extends PropertyConverter> converterClass, Class<?> customType) {
            for (Entity entity : ObjectBoxStandIn.<Store>of(store).entities.values()) {
                if (entity.id == entityId) {
                    try {
                        entity.propsByName.get(propertyName).converter = converterClass.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot create " + converterClass, e);
                    }
                }
            }
        }

        @Implementation
        protected static long nativeBeginTx(long store) {
            Store target = of(store);
            target.writeLock.acquireUninterruptibly();
            return handle(new Tx(target, false));
        }

        @Implementation
        protected static long nativeBeginReadTx(long store) {
            return handle(new Tx(of(store), true));
        }

        @Implementation
        protected static void nativeDelete(long store) {
            HANDLES.remove(store);
        }
    }

    @Implements(value = Transaction.class, isInAndroidSdk = false)
    public static class ShadowTransaction {
        @Implementation
        protected int[] nativeCommit(long tx) {
            Tx target = of(tx);
            FILES.put(target.store.path, target.data);
            target.end();
            return target.changed.stream().mapToInt(Integer::intValue).toArray();
        }

        @Implementation
        protected void nativeAbort(long tx) {
            ObjectBoxStandIn.<Tx>of(tx).end();
        }

        @Implementation
        protected void nativeDestroy(long tx) {
            ObjectBoxStandIn.<Tx>of(tx).end();
            HANDLES.remove(tx);
        }

        @Implementation
        protected void nativeRecycle(long tx) {
            ObjectBoxStandIn.<Tx>of(tx).recycled = true;
        }

        @Implementation
        protected void nativeRenew(long tx) {
            Tx target = of(tx);
            target.data = FILES.get(target.store.path);
            target.recycled = false;
        }

        @Implementation
        protected long nativeCreateCursor(long tx, String entityName, Class<?> entityClass) {
            Tx target = of(tx);
            return handle(new Cur(target, target.store.entity(entityName)));
        }

        @Implementation
        protected boolean nativeIsActive(long tx) {
            return ObjectBoxStandIn.<Tx>of(tx).active;
        }

        @Implementation
        protected boolean nativeIsOwnerThread(long tx) {
            return ObjectBoxStandIn.<Tx>of(tx).owner == Thread.currentThread();
        }

        @Implementation
        protected boolean nativeIsRecycled(long tx) {
            return ObjectBoxStandIn.<Tx>of(tx).recycled;
        }

        @Implementation
        protected boolean nativeIsReadOnly(long tx) {
            return ObjectBoxStandIn.<Tx>of(tx).readOnly;
        }
    }

    @Implements(value = Cursor.class, isInAndroidSdk = false)
    public static class ShadowCursor {
        @Implementation
        protected void nativeDestroy(long cursor) {
            HANDLES.remove(cursor);
        }

        @Implementation
        protected long nativeRenew(long cursor) {
            ObjectBoxStandIn.<Cur>of(cursor).position = null;
            return cursor;
        }

        @Implementation
        protected int nativePropertyId(long cursor, String propertyName) {
            return ObjectBoxStandIn.<Cur>of(cursor).entity.propsByName.get(propertyName).id;
        }

        @Implementation
        protected static long collect400000(long cursor, long key, int flags, int id1, String value1,
                                            int id2, String value2, int id3, String value3, int id4, String value4) {
            return ObjectBoxStandIn.<Cur>of(cursor).collect(key, flags, id1, value1, id2, value2, id3, value3, id4, value4);
        }

        @Implementation
        protected static long collect313311(long cursor, long key, int flags,
                                            int idStr1, String str1, int idStr2, String str2, int idStr3, String str3,
                                            int idBytes, byte[] bytes,
                                            int idLong1, long long1, int idLong2, long long2, int idLong3, long long3,
                                            int idInt1, int int1, int idInt2, int int2, int idInt3, int int3,
                                            int idFloat, float float1, int idDouble, double double1) {
            return ObjectBoxStandIn.<Cur>of(cursor).collect(key, flags, idStr1, str1, idStr2, str2, idStr3, str3,
                    idBytes, bytes, idLong1, long1, idLong2, long2, idLong3, long3,
                    idInt1, int1, idInt2, int2, idInt3, int3, idFloat, float1, idDouble, double1);
        }

        @Implementation
        protected static Object nativeGetEntity(long cursor, long key) {
            Cur target = of(cursor);
            Map<Integer, Object> row = target.rows().get(key);
            return row == null ? null : target.entity.read(row);
        }

        @Implementation
        protected static Object nativeFirstEntity(long cursor) {
            Cur target = of(cursor);
            return target.at(target.rows().firstEntry());
        }

        @Implementation
        protected static Object nativeNextEntity(long cursor) {
            Cur target = of(cursor);
            return target.position == null ? null : target.at(target.rows().higherEntry(target.position));
        }

        @Implementation
        protected List<Object> nativeGetAllEntities(long cursor) {
            Cur target = of(cursor);
            List<Object> all = new ArrayList<>();
            target.rows().values().forEach(row -> all.add(target.entity.read(row)));
            return all;
        }

        @Implementation
        protected long nativeCount(long cursor, long maxCount) {
            long count = ObjectBoxStandIn.<Cur>of(cursor).rows().size();
            return maxCount > 0 ? Math.min(count, maxCount) : count;
        }

        @Implementation
        protected static boolean nativeDeleteEntity(long cursor, long key) {
            return ObjectBoxStandIn.<Cur>of(cursor).delete(key);
        }

        @Implementation
        protected void nativeDeleteAll(long cursor) {
            Cur target = of(cursor);
            target.rows().clear();
            target.tx.changed.add(target.entity.id);
        }
    }

    @Implements(value = QueryBuilder.class, isInAndroidSdk = false)
    public static class ShadowQueryBuilder {
        @Implementation
        protected long nativeCreate(long store, String entityName) {
            return handle(new Criteria(ObjectBoxStandIn.<Store>of(store).entity(entityName)));
        }

        @Implementation
        protected void nativeDestroy(long builder) {
            HANDLES.remove(builder);
        }

        @Implementation
        protected long nativeBuild(long builder) {
            Criteria criteria = of(builder);
            Criteria query = new Criteria(criteria.entity);
            query.conditions.addAll(criteria.conditions);
            query.order = criteria.order;
            return handle(query);
        }

        @Implementation
        @SuppressWarnings({"unchecked", "rawtypes"})
        protected void nativeOrder(long builder, int propertyId, int flags) {
            Comparator<Object> values = (a, b) -> {
                if (a instanceof String && (flags & QueryBuilder.CASE_SENSITIVE) == 0) {
                    return String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
                }
                return ((Comparable) a).compareTo(b);
            };
            Comparator<Map<Integer, Object>> order = Comparator.comparing(row -> row.get(propertyId),
                    Comparator.nullsFirst(values));
            if ((flags & QueryBuilder.DESCENDING) != 0) {
                order = order.reversed();
            }
            Criteria criteria = of(builder);
            criteria.order = criteria.order == null ? order : criteria.order.thenComparing(order);
        }

        @Implementation
        protected long nativeEqual(long builder, int propertyId, long value) {
            return ObjectBoxStandIn.<Criteria>of(builder).add(row -> row.get(propertyId) instanceof Number
                    && ((Number) row.get(propertyId)).longValue() == value);
        }

        @Implementation
        protected long nativeEqual(long builder, int propertyId, String value, boolean caseSensitive) {
            return ObjectBoxStandIn.<Criteria>of(builder)
                    .add(row -> stringMatches(row.get(propertyId), value, caseSensitive, false));
        }

        @Implementation
        protected long nativeStartsWith(long builder, int propertyId, String value, boolean caseSensitive) {
            return ObjectBoxStandIn.<Criteria>of(builder)
                    .add(row -> stringMatches(row.get(propertyId), value, caseSensitive, true));
        }
    }

    @Implements(value = Query.class, isInAndroidSdk = false)
    public static class ShadowQuery {
        @Implementation
        protected void nativeDestroy(long query) {
            HANDLES.remove(query);
        }

        @Implementation
        protected List<Object> nativeFind(long query, long cursor, long offset, long limit) {
            Cur target = of(cursor);
            List<Object> found = new ArrayList<>();
            for (Map.Entry<Long, Map<Integer, Object>> row : ObjectBoxStandIn.<Criteria>of(query).matches(target)) {
                if (offset-- <= 0 && (limit == 0 || found.size() < limit)) {
                    found.add(target.entity.read(row.getValue()));
                }
            }
            return found;
        }

        @Implementation
        protected Object nativeFindFirst(long query, long cursor) {
            List<Object> found = nativeFind(query, cursor, 0, 1);
            return found.isEmpty() ? null : found.get(0);
        }

        @Implementation
        protected long nativeCount(long query, long cursor) {
            return ObjectBoxStandIn.<Criteria>of(query).matches(of(cursor)).size();
        }

        @Implementation
        protected long nativeRemove(long query, long cursor) {
            Cur target = of(cursor);
            List<Map.Entry<Long, Map<Integer, Object>>> found = ObjectBoxStandIn.<Criteria>of(query).matches(target);
            found.forEach(row -> target.delete(row.getKey()));
            return found.size();
        }
    }
}
