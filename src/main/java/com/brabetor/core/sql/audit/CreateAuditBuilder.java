/*
 * Wraps a CreateBuilder so that each created row also writes one audit row through a second
 * builder for the audit object type. Values given to insert, insertWithAccessor and insertNull go
 * to the wrapped builder and are also kept in accessorsByField. The constructor sets up the audit
 * builder with empty ValueAccessors that CreatorDecorator fills only when create runs. The
 * creators from getCreator, getNotAutoClosedCreator and getBatchCreator first insert the main row,
 * then fill and insert the audit row, then link an audit comment to it. All fields must therefore
 * be inserted before create is called.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.Creator;
import com.brabetor.core.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreateAuditBuilder implements CreateBuilder {

    private final Db db;
    private final ObjectType objectType;
    private final AuditInfo auditInfo;
    private final KeyCreator keyCreator;
    private final CreateBuilder createBuilder;
    /**
     * Holds both the audit builder's empty accessors (key mapping, parent and linked entity, new
     * and old value) and the values captured from inserts into the wrapped builder.
     */
    private final Map<Field, ValueAccessor> accessorsByField;
    private final CreateBuilder auditCreateBuilder;
    /**
     * Registered for the audit id field before any id exists; CreatorDecorator sets it to the id
     * drawn for each created row.
     */
    private final UpdatableGenericAccessor<Integer> auditIdAccessor;
    private final AuditCommentIdProvider auditCommentIdProvider;

    public CreateAuditBuilder(
            Db db,
            ObjectType objectType,
            CreateBuilder createBuilder,
            Integer userId,
            AuditInfo auditInfo,
            Key key,
            Integer diSessionId,
            AuditCommentIdProvider auditCommentIdProvider) {
        // Wraps the fixed key in a KeyCreator that always returns it, so both constructors take
        // the same path.
        this(db, objectType, createBuilder, userId, auditInfo, () -> key, diSessionId, auditCommentIdProvider);
    }

    public CreateAuditBuilder(
            Db db,
            ObjectType objectType,
            CreateBuilder createBuilder,
            Integer userId,
            AuditInfo auditInfo,
            KeyCreator keyCreator,
            Integer diSessionId,
            AuditCommentIdProvider auditCommentIdProvider) {

        this.accessorsByField = new HashMap<>();

        this.createBuilder = createBuilder;
        this.db = db;
        this.objectType = objectType;
        this.auditInfo = auditInfo;
        this.keyCreator = keyCreator;
        this.auditCommentIdProvider = auditCommentIdProvider;
        this.auditIdAccessor = new UpdatableGenericAccessor<>();
        // The audit builder targets the object type that owns the audit id field, so audit rows go
        // to that type's table.
        this.auditCreateBuilder = db.getCreateBuilder(auditInfo.getAuditId().getObjectType());

        // Every audit column is declared once here, so each later create only has to set accessor
        // values.
        prepareInsertKey(userId, auditInfo, diSessionId);
    }

    /**
     * Declares the audit columns in order: key mapping, optional parent entity, optional linked
     * entity, audit id, optional field name, new and old value, technical user, modification date
     * and optional session id.
     */
    private void prepareInsertKey(Integer userId, AuditInfo auditInfo, Integer diSessionId) {
        prepareKey(auditInfo);

        AuditInfo.ParentEntity parentEntity = auditInfo.getParentEntity();
        if (parentEntity != null) {
            ValueAccessor parentEntityAccessor = new ValueAccessor();
            ValueAccessor parentEntityTypeAccessor = new ValueAccessor();

            auditCreateBuilder.insertWithAccessor(parentEntity.getEntityField(), parentEntityAccessor);
            auditCreateBuilder.insertWithAccessor(parentEntity.getEntityTypeField(), parentEntityTypeAccessor);

            accessorsByField.put(parentEntity.getEntityField(), parentEntityAccessor);
            accessorsByField.put(parentEntity.getEntityTypeField(), parentEntityTypeAccessor);
        }

        AuditInfo.ParentEntity linkedEntity = auditInfo.getLinkedEntity();
        if (linkedEntity != null) {
            // registerAuditAccessor skips a field already in the map, such as a linked entity
            // field that equals a parent entity field, so the audit builder declares it only once.
            registerAuditAccessor(linkedEntity.getEntityField());
            registerAuditAccessor(linkedEntity.getEntityTypeField());
        }

        ValueAccessor newValueAccessor = new ValueAccessor();
        ValueAccessor oldValueAccessor = new ValueAccessor();

        auditCreateBuilder.insertWithAccessor(auditInfo.getAuditId(), auditIdAccessor);
        if (auditInfo.getFieldName() != null) {
            // A creation records an empty field name.
            auditCreateBuilder.insert(auditInfo.getFieldName(), "");
        }
        auditCreateBuilder.insertWithAccessor(auditInfo.getNewValue(), newValueAccessor)
                .insertWithAccessor(auditInfo.getOldValue(), oldValueAccessor)
                .insert(auditInfo.getTechUserId(), userId)
                .insert(auditInfo.getModifDate(), new Date());

        accessorsByField.put(auditInfo.getNewValue(), newValueAccessor);
        accessorsByField.put(auditInfo.getOldValue(), oldValueAccessor);

        Field sessionIdField = auditInfo.getSessionIdField();
        // If either the session field or the session id is null, the session column is not
        // inserted.
        if (sessionIdField != null && diSessionId != null) {
            auditCreateBuilder.insert(sessionIdField, diSessionId);
        }
    }

    private void registerAuditAccessor(Field field) {
        if (!accessorsByField.containsKey(field)) {
            ValueAccessor accessor = new ValueAccessor();
            auditCreateBuilder.insertWithAccessor(field, accessor);
            accessorsByField.put(field, accessor);
        }
    }

    /**
     * Adds one empty accessor per key mapping field; auditCreation later fills each one from the
     * created object's key.
     */
    private void prepareKey(AuditInfo auditInfo) {
        for (Field<?> mappingField : auditInfo.getKeyMapping()) {
            ValueAccessor accessor = new ValueAccessor();
            auditCreateBuilder.insertWithAccessor(mappingField, accessor);
            accessorsByField.put(mappingField, accessor);
        }
    }

    /**
     * Forwards to the wrapped builder and records the value for the audit; inserting the same
     * field twice keeps only the last value.
     */
    @Override
    public <T> CreateBuilder insert(Field<T> field, T value) {
        createBuilder.insert(field, value);
        ValueAccessor accessor = new ValueAccessor();
        accessor.set(value);
        accessorsByField.put(field, accessor);
        return this;
    }

    @Override
    public <T> CreateBuilder insertWithAccessor(Field<T> field, Accessor<T> value) {
        createBuilder.insertWithAccessor(field, value);
        ValueAccessor accessor = new ValueAccessor() {
            @Override
            public Object get() {
                return value.get();
            }
        };
        accessorsByField.put(field, accessor);
        return this;
    }

    @Override
    public CreateBuilder insertNull(Field field) {
        createBuilder.insertNull(field);
        ValueAccessor accessor = new ValueAccessor();
        accessor.set(null);
        accessorsByField.put(field, accessor);
        return this;
    }

    @Override
    public Creator getNotAutoClosedCreator() {
        return new CreatorDecorator(
                createBuilder.getNotAutoClosedCreator(),
                auditCreateBuilder.getNotAutoClosedCreator());
    }

    @Override
    public Creator getCreator() {
        return new CreatorDecorator(
                createBuilder.getCreator(),
                auditCreateBuilder.getCreator());
    }

    /**
     * create goes through CreatorDecorator, so each queued main row also queues its audit row;
     * applyAll runs the main batch before the audit batch and merges their counts into one
     * BatchCount.
     */
    @Override
    public BatchCreator getBatchCreator() {
        BatchCreator batchCreator = createBuilder.getBatchCreator();
        BatchCreator auditBatchCreator =
                auditCreateBuilder.getBatchCreator();
        Creator creatorDecorator = new CreatorDecorator(
                batchCreator,
                auditBatchCreator);
        return new BatchCreator() {
            @Override
            public BatchCount applyAll() {
                BatchCount batchCreateCounts = batchCreator.applyAll();
                BatchCount auditBatchCreateCounts = auditBatchCreator.applyAll();
                return new BatchCount(batchCreateCounts, auditBatchCreateCounts);
            }

            @Override
            public void create() {
                creatorDecorator.create();
            }

            @Override
            public void close() {
                creatorDecorator.close();
            }
        };
    }

    @Override
    public CreateBuilder silent() {
        createBuilder.silent();
        return this;
    }

    /**
     * Pairs one main creator with one audit creator and runs the full create sequence for each
     * row.
     */
    private class CreatorDecorator implements Creator {
        private final Creator creator;
        private final Creator auditCreator;

        private CreatorDecorator(Creator creator, Creator auditCreator) {
            this.creator = creator;
            this.auditCreator = auditCreator;
        }

        @Override
        public void create() {
            // The key is fetched before any insert; a null key throws InvalidCodeException and
            // nothing is written.
            Key key = keyCreator.createKey();
            if (key == null) {
                throw new InvalidCodeException("Key is not complete for update of " + objectType.getName());
            }
            creator.create();

            // Draws one new id of the audit object type on each create, so every created row gets
            // its own audit id.
            Integer auditId = db.getNextId(auditInfo.getAuditId().getObjectType(), 1);

            auditCreation(key, auditId);
            // auditCreation runs first, so the accessors hold this row's values when the audit
            // creator reads them.
            auditCreator.create();

            Integer auditCommentId = auditCommentIdProvider.getAuditCommentId(auditInfo.getAuditCommentInfo());
            // The comment link is made after the audit row exists and uses the same audit id.
            UpdateAuditBuilder.createAuditCommentAssoc(auditInfo, auditCommentId, db, auditId);
        }

        @Override
        public void close() {
            // Closes the creators in the reverse of the order in which create uses them.
            auditCreator.close();
            creator.close();
        }

        /**
         * Sets the audit id, the key mapping values, the parent and linked entity values and the
         * new and old value for the current row.
         */
        private void auditCreation(Key key, Integer auditId) {
            auditIdAccessor.setValue(auditId);
            for (Field mappingField : auditInfo.getKeyMapping()) {
                ValueAccessor valueAccessor = accessorsByField.get(mappingField);
                valueAccessor.set(auditInfo.getValue(key, mappingField));
            }

            // Built once and shared by the parent, linked and new value lookups.
            ManagedObject modifiedMo = getModifiedMo();

            AuditInfo.ParentEntity parentEntity = auditInfo.getParentEntity();
            if (parentEntity != null) {
                ValueAccessor entityAccessor = accessorsByField.get(parentEntity.getEntityField());
                ValueAccessor entityTypeAccessor = accessorsByField.get(parentEntity.getEntityTypeField());

                entityAccessor.set(auditInfo.getParentLinkValue(db, key, modifiedMo, parentEntity.getEntityField()));
                entityTypeAccessor.set(auditInfo.getParentLinkValue(db, key, modifiedMo, parentEntity.getEntityTypeField()));
            }

            AuditInfo.ParentEntity linkedEntity = auditInfo.getLinkedEntity();
            if (linkedEntity != null) {
                // The linked entity fields are registered in prepareInsertKey unless they equal
                // the parent entity fields.
                ValueAccessor entityAccessor = accessorsByField.get(linkedEntity.getEntityField());
                ValueAccessor entityTypeAccessor = accessorsByField.get(linkedEntity.getEntityTypeField());

                entityAccessor.set(auditInfo.getLinkedValue(db, key, modifiedMo, linkedEntity.getEntityField()));
                entityTypeAccessor.set(auditInfo.getLinkedValue(db, key, modifiedMo, linkedEntity.getEntityTypeField()));
            }

            ValueAccessor newValueAccessor = accessorsByField.get(auditInfo.getNewValue());
            ValueAccessor oldValueAccessor = accessorsByField.get(auditInfo.getOldValue());
            // New value gets the created object's key as text and old value gets its table name,
            // each shortened by StringUtils.truncate according to its target field.
            newValueAccessor
                    .set(StringUtils.truncate(auditInfo.stringifyKey(db, key, modifiedMo), auditInfo.getNewValue()));
            oldValueAccessor.set(StringUtils.truncate(key.getObjectType().getTableName(), auditInfo.getOldValue()));
        }

        /**
         * Rebuilds the created object from the captured values: only fields of objectType that
         * have a captured accessor are set, and accessor-backed values are read at this point,
         * after the main insert.
         */
        private ManagedObject getModifiedMo() {
            ManagedObjectBuilder modifiedMoBuilder = ManagedObjectBuilder.init(objectType);

            for (Field field : objectType.getFields()) {
                ValueAccessor valueAccessor = accessorsByField.get(field);
                if (valueAccessor != null) {
                    Object value = valueAccessor.get();
                    modifiedMoBuilder.set(field, value);
                }
            }
            return modifiedMoBuilder.getMo();
        }
    }
}
