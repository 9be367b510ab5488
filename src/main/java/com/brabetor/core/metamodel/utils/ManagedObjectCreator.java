/*
 * Inserts managed objects of one object type through a Creator built from the Db's CreateBuilder.
 * The constructor gives each saved field an UpdatableGenericAccessor holder through
 * InitialiseAccessorVisitor. Each create copies one object's field values into those holders and
 * then runs the creator. When a count is given, a KeyAccessor takes ids from the Db and is bound
 * to the single key field, and it moves up by one after each create. Batch instances hold rows
 * until applyBatch, and close releases the creator.
 */
package com.brabetor.core.metamodel.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ManagedObjectCreator implements AutoCloseable {

    /**
     * These are the non-key fields when ids are reserved here, and all fields of the type
     * otherwise; in batch mode the set may be narrowed to the fields that are non-null in some
     * object.
     */
    private final Set<Field> fieldsToSave;
    /**
     * The visitor fills this with one holder per field; create writes values here and skips any
     * field that has no holder.
     */
    private final Map<Field, UpdatableGenericAccessor> holderAccessorByField;
    private final Creator creator;
    /**
     * This is null when no count was passed, as in the multiple-key and batch initialisers, and
     * create then returns null.
     */
    private KeyAccessor keyAccessor;

    public static Integer createSingle(ObjectType objectType, ManagedObject resultMo, Db db) {
        try (ManagedObjectCreator creator = new ManagedObjectCreator(objectType, 1, false, db, null)) {
            // The id is read before create, because create moves the key accessor on to the next
            // id afterwards.
            Integer newId = creator.getKeyAccessorInteger();
            creator.create(resultMo);
            return newId;
        }
    }

    public static Long createSingleWithLongId(ObjectType objectType, ManagedObject resultMo, Db db) {
        try (ManagedObjectCreator creator = new ManagedObjectCreator(objectType, 1, false, db, null)) {
            Long newId = creator.keyAccessor.getLong();
            creator.create(resultMo);
            return newId;
        }
    }

    public static void createByBatchForSingleKey(ObjectType objectType, List<ManagedObject> mos, int batchStep, Db db) {
        createByBatchForSingleKey(objectType, mos, batchStep, db, true);
    }

    /**
     * Rows are flushed every batchStep objects and once more at the end for the remainder. For
     * example, 1200 objects with a batchStep of 500 flush after 500 and after 1000, and then the
     * last 200. A batchStep of zero or less never matches the counter, so only the final flush
     * runs.
     */
    public static void createByBatchForSingleKey(ObjectType objectType, List<ManagedObject> mos, int batchStep, Db db, boolean withCommit) {
        Set<Field> fieldsToSave = identifyFieldsToSave(objectType, mos);
        try (ManagedObjectCreator creator = new ManagedObjectCreator(objectType, mos.size(), true, db, fieldsToSave)) {
            int count = 0;
            for (ManagedObject mo : mos) {
                creator.create(mo);
                if (++count == batchStep) {
                    count = 0;
                    creator.applyBatch();
                }
            }
            creator.applyBatch();
        } catch (RuntimeException e) {
            if (withCommit) {
                db.rollback();
            }
            throw e;
        } finally {
            if (withCommit) {
                db.commit();
            }
        }
    }

    /**
     * Returns null, meaning every non-key field is saved, unless the type has at least 50 non-key
     * fields and there are at least 500 objects. In that case, fields that are null in every
     * object are dropped from the insert. For example, 60 fields where 10 are never set across 600
     * objects give a set of 50.
     */
    private static Set<Field> identifyFieldsToSave(ObjectType objectType, List<ManagedObject> mos) {
        List<Field> fieldsWithoutKeyFields = objectType.getFieldsWithoutKeyFields();
        if (fieldsWithoutKeyFields.size() < 50) {
            return null;
        }
        if (mos.size() < 500) {
            return null;
        }
        Set<Field> allwaysNull = new HashSet<>(fieldsWithoutKeyFields);
        Set<Field> toRemove = new HashSet<>();
        for (ManagedObject mo : mos) {
            toRemove.clear();
            for (Field field : allwaysNull) {
                Object o = mo.get(field);
                if (o != null) {
                    toRemove.add(field);
                }
            }
            allwaysNull.removeAll(toRemove);
            // Once every field has a value in some object, no field can be dropped, so the scan
            // stops early.
            if (allwaysNull.isEmpty()) {
                break;
            }
        }
        Set<Field> nonNullFields = new HashSet<>(objectType.getFieldsWithoutKeyFields());
        nonNullFields.removeAll(allwaysNull);
        return nonNullFields;
    }

    public static ManagedObjectCreator initialiseForSingleKey(Db db, ObjectType objectType, int countMoToSave) {
        return new ManagedObjectCreator(objectType, countMoToSave, false, db, null);
    }

    /**
     * No ids are reserved here and key fields are saved like the other fields, so each object must
     * carry its own key values.
     */
    public static ManagedObjectCreator initialiseForMultipleKey(Db db, ObjectType objectType) {
        return new ManagedObjectCreator(objectType, null, false, db, null);
    }

    public static ManagedObjectCreator initialiseBatch(Db db, ObjectType objectType) {
        return new ManagedObjectCreator(objectType, null, true, db, null);
    }

    private Integer getKeyAccessorInteger() {
        return keyAccessor.getInteger();
    }

    private ManagedObjectCreator(ObjectType objectType, Integer countMoToSave, boolean isBatchable, Db db, Set<Field> fields) {

        CreateBuilder createBuilder = db.getCreateBuilder(objectType);
        // A non-null count selects reserved-id mode: the key field is bound to the KeyAccessor
        // instead of being copied from each object.
        if (countMoToSave != null) {
            this.fieldsToSave = fields == null ? new HashSet<>(objectType.getFieldsWithoutKeyFields()) : fields;
            keyAccessor = new KeyAccessor(db, objectType, countMoToSave);

            Field<?> keyField = objectType.getSingleKey();
            createBuilder.insertWithAccessor(keyField, keyAccessor.getAccessor());
        } else {
            this.fieldsToSave = new HashSet<>(objectType.getFields());
        }

        InitialiseAccessorVisitor visitor = new InitialiseAccessorVisitor(createBuilder);
        for (Field field : fieldsToSave) {
            field.safeVisitField(visitor);
        }

        creator = isBatchable ? visitor.getBatchCreator() : visitor.getCreator();
        this.holderAccessorByField = visitor.getHolderAccessorByField();
    }

    public Object create(ManagedObject resultMo) {
        for (Field field : fieldsToSave) {
            UpdatableGenericAccessor holder = holderAccessorByField.get(field);
            if (holder != null) {
                holder.setValue(resultMo.get(field));
            }
        }

        creator.create();
        if (keyAccessor != null) {
            Object id = keyAccessor.getAccessor().get();
            keyAccessor.increment();
            return id;
        }
        return null;
    }

    @Override
    public void close() {
        creator.close();
    }

    public void complete() {
        close();
    }

    /**
     * This does nothing for a non-batch creator, so callers can call it in either mode.
     */
    public void applyBatch() {
        if (creator instanceof BatchCreator) {
            ((BatchCreator) creator).applyAll();
        }
    }

    /**
     * Exactly one of the two accessors is set, chosen by KeyBuilder.isLongKey, and the other stays
     * null; getAccessor and increment pick the same one with the same test. It starts at the value
     * the Db returns for the count, and each increment adds one, so starting from 100, three
     * creates use 100, 101 and 102.
     */
    private static class KeyAccessor {
        private UpdatableGenericAccessor<Integer> accessorInteger = null;
        private UpdatableGenericAccessor<Long> accessorLong = null;
        private final ObjectType objectType;

        private KeyAccessor(Db db, ObjectType objectType, Integer countMoToSave) {
            this.objectType = objectType;

            if (KeyBuilder.isLongKey(objectType)) {
                Long nextIdLong = db.getNextIdLong(objectType, countMoToSave.longValue());
                accessorLong = new UpdatableGenericAccessor<>(nextIdLong);
            } else {
                Integer nextId = db.getNextId(objectType, countMoToSave);
                Integer value = nextId.intValue();
                accessorInteger = new UpdatableGenericAccessor<>(value);
            }

        }

        private Integer getInteger() {
            return accessorInteger.get();
        }

        public Long getLong() {
            return accessorLong.get();
        }

        public Accessor getAccessor() {
            if (KeyBuilder.isLongKey(objectType)) {
                return accessorLong;
            } else {
                return accessorInteger;
            }
        }

        public void increment() {
            if (KeyBuilder.isLongKey(objectType)) {
                accessorLong.setValue(accessorLong.get() + 1);
            } else {
                int newId = accessorInteger.get() + 1;
                accessorInteger.setValue(newId);
            }
        }
    }
}
