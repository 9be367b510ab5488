/*
 * Provides an input operation whose fixed key comes from transcoding a stream field value into the
 * single key of the row whose external field holds that value. The constraint operand's set call
 * copies the record's value into one shared operand, resolves it, and stores the resulting key in
 * the other operand, which getFixedKeyConstraint wraps as an object rather than as a copied value.
 * Rows of the external type are loaded once on the first resolution and filtered in memory
 * afterwards.
 */
package com.brabetor.di.operation;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DiMessageException;
import com.brabetor.di.followup.FollowupHandler;

import java.util.List;

class TranscodedInputFieldOperation implements InputOperation {

    private final Field fixedKeyField;
    private final Field externalDrimField;
    private final Dictionary.StreamField fromField;
    private final ValueOperand fixedKeyConstraintOperand;
    private final ValueOperand transcoConstraintOperand;
    /**
     * Every row of the external object type, loaded on the first resolveValue call and reused for
     * the life of this instance.
     */
    private MoList cache = null;

    TranscodedInputFieldOperation(Field fixkeyField, Field externalDrimField, Dictionary.StreamField fromField) {
        this.fixedKeyField = fixkeyField;
        this.externalDrimField = externalDrimField;
        this.fromField = fromField;
        this.fixedKeyConstraintOperand = new ValueOperand(getFixedKeyField());
        this.transcoConstraintOperand = new ValueOperand(externalDrimField);
    }

    @Override
    public Field getFixedKeyField() {
        return this.fixedKeyField;
    }

    @Override
    public String getValue() {
        // No constant value here: the value comes from the stream field through
        // getConstraintOperand.
        return null;
    }

    @Override
    public Object resolveValue(Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
        if (cache == null) {
            cache = db.getQueryBuilder(this.externalDrimField.getObjectType()).selectAll().getQuery().executeAsMoList();
        }

        // Matches the value last placed in transcoConstraintOperand against the cached rows; any
        // count other than one throws a transcoding error naming the stream field.
        final List<ManagedObject> mos = cache.filter(new MoFieldFilter(this.externalDrimField, this.transcoConstraintOperand.getValue()));
        if (mos.size() != 1) {
            final Message message = Message.error("msg.di.transcoFailed").set("FIELD", this.externalDrimField.getColumnName()).set("TABLE",
                    this.externalDrimField.getObjectType().getTableName()).set("VALUE", StringUtils.toString(this.transcoConstraintOperand.getValue()));
            throw new DiMessageException(field.getName(), message);
        }
        final ManagedObject mo = mos.get(0);
        final Field keyField = mo.getObjectType().getSingleKey();
        return mo.get(keyField);
    }

    @Override
    public Constraint getFixedKeyConstraint(Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
        // Built on the shared operand object that set fills in, not on a value captured now.
        return Constraints.equal(this.fixedKeyConstraintOperand);
    }

    @Override
    public ConstraintOperand getConstraintOperand() {
        return new ConstraintOperand() {

            @Override
            public Field getStreamField() {
                return TranscodedInputFieldOperation.this.fromField.getFormattedDataField();
            }

            @Override
            public Object set(final AccessorHolder accessorHolder, Db db, Dictionary.StreamField field, FollowupHandler followupHandler) {
                // Both operands are cleared first so a record without an accessor leaves nulls
                // rather than the previous record's values.
                fixedKeyConstraintOperand.setValue(null);
                transcoConstraintOperand.setValue(null);
                if (accessorHolder != null && accessorHolder.getAccessor() != null) {
                    transcoConstraintOperand.setValue(accessorHolder.getAccessor().get());
                    final Object resolveValue = resolveValue(db, field, followupHandler);
                    fixedKeyConstraintOperand.setValue(resolveValue);
                    return resolveValue;
                }
                return null;
            }
        };
    }
}
