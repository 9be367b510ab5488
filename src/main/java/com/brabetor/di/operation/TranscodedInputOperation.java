/*
 * Provides an input operation whose fixed key is the transcoding of one constant value: the key of
 * the single row whose external field equals it. On the first resolution every row of the external
 * type is loaded and grouped by its external field value, and later calls look the value up in
 * that map. getFixedKeyConstraint resolves the key and compares the fixed key field with it.
 */
package com.brabetor.di.operation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DiMessageException;
import com.brabetor.di.followup.FollowupHandler;

import java.util.List;

/**
 * A TranscodedInputOperation uses a fixed key and transcodes a value into the key used to populate the mapped column.
 *
 */
class TranscodedInputOperation implements InputOperation {

    private final Field fixedKeyField;
    private final Field externalDrimField;
    private final String value;
    /**
     * Set once the map is filled, so the table is read at most once per instance.
     */
    private boolean initDone = false;
    private final MultiValuesHashMap<String, ManagedObject> transcodedValues = new MultiValuesHashMap<String, ManagedObject>();

    TranscodedInputOperation(Field fixkeyField, Field externalDrimField, String value) {
        this.fixedKeyField = fixkeyField;
        this.externalDrimField = externalDrimField;
        this.value = value;
    }

    @Override
    public Field getFixedKeyField() {
        return this.fixedKeyField;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public Object resolveValue(Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {

        if (!this.initDone) {
            final MoList mos = db.getQueryBuilder(this.externalDrimField.getObjectType()).selectAll().getQuery().executeAsMoList();
            for (final ManagedObject mo : mos) {
                // External values are cast to String, and rows sharing a value are grouped under
                // the same entry.
                this.transcodedValues.add((String) mo.get(this.externalDrimField), mo);
            }
            this.initDone = true;
        }
        final List<ManagedObject> mos = this.transcodedValues.get(this.value);
        // A value shared by several rows cannot name one key and raises a transcoding error for
        // the stream field.
        if (mos.size() != 1) {
            final Message message = Message.error("msg.di.transcoFailed").set("FIELD", this.externalDrimField.getColumnName()).set("TABLE",
                    this.externalDrimField.getObjectType().getTableName()).set("VALUE", this.value);
            throw new DiMessageException(field.getName(), message);
        }
        final ManagedObject mo = mos.get(0);
        final Field keyField = mo.getObjectType().getSingleKey();
        return mo.get(keyField);
    }

    @Override
    public Constraint getFixedKeyConstraint(Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
        return Constraints.equal(getFixedKeyField(), resolveValue(db, field, followupHandler));
    }

    @Override
    public ConstraintOperand getConstraintOperand() {
        // The value is fixed, so no stream field feeds this operation.
        return ConstraintOperand.NULL;
    }
}
