/*
 * Column stringifier whose value comes from an Operation handled by MoStringifierWithOperation;
 * this class picks the value formatter and the sample value handed to it. One constructor derives
 * both from the model field's type through a FieldVisitor. The other uses an explicit DoubleFormat
 * with a double sample of zero. toString repeats the base table behaviour of swapping the row
 * object through the EXCLUDED_OF_TABLE aggregator before delegating, but only when an accessor was
 * given.
 */
package com.brabetor.core.mo.utils.tables.stringifiers;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.IsFieldTypeVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.stringifier.MoStringifierWithOperation;
import com.brabetor.core.util.Stringifier;
import com.brabetor.core.util.stringifier.BooleanStringifier;
import com.brabetor.core.util.stringifier.DateStringifier;
import com.brabetor.core.util.stringifier.DateTimeStringifier;
import com.brabetor.core.util.stringifier.DelayLocalisedStringifier;
import com.brabetor.core.util.stringifier.DoubleFormatStringifierUtils;

public class OperationAccessorStringifier extends MoStringifierWithOperation implements TableModelStringifiers {

    /**
     * May be null, in which case toString attempts no object swap.
     */
    private final TableModels.Accessor accessor;

    /**
     * Both the formatter and the sample depend on the model field's type; see getFormatStringifier
     * and getSample.
     */
    public OperationAccessorStringifier(Operation operation, Field modelField, OpStringifierProperties properties, TableModels.Accessor accessor) {
        super(operation, getFormatStringifier(modelField, properties), properties, getSample(modelField));
        this.accessor = accessor;
    }

    /**
     * Runs the visitor over the field and returns the formatter left by the visit method matching
     * the field's type.
     */
    public static Stringifier getFormatStringifier(Field modelField, OpStringifierProperties properties) {
        var visitor = new StringifierFieldVisitor(properties);
        modelField.safeVisitField(visitor);
        return visitor.stringifier;
    }

    /**
     * Only fields that IsFieldTypeVisitor reports as double get a 0d sample; every other type
     * passes null to the base class.
     */
    private static Object getSample(Field modelField) {
        IsFieldTypeVisitor visitor = new IsFieldTypeVisitor();
        modelField.safeVisitField(visitor);
        if (visitor.isDouble()) return 0d;
        return null;
    }

    /**
     * Used when the number format is known directly: it always formats with the given DoubleFormat
     * and always passes a 0d sample.
     */
    public OperationAccessorStringifier(Operation operation, DoubleFormat doubleFormat, OpStringifierProperties properties, TableModels.Accessor accessor) {
        super(operation, DoubleFormatStringifierUtils.createFormatStringifier(doubleFormat, properties), properties, 0d);
        this.accessor = accessor;
    }

    /**
     * Unlike the base table class, the sample format here comes from this object's own operation
     * support.
     */
    @Override
    public String getSampleFormat() {
        return detectSampleFormat();
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            return "";
        }
        // Same swap as AbstractTableModelStringifiers.toString. The sorting field wins over the
        // model field. A row whose type differs from that field's type is replaced by its type's
        // aggregator, if one is attached.
        if (accessor != null) {
            Field field = accessor.getModelField();
            if (accessor.getSortingField() != null) {
                field = accessor.getSortingField();
            }
            if (!field.getObjectType().equals(mo.getObjectType())) {
                GroupNodeAggregator additionalData = mo.getObjectType().getAdditionalData(EXCLUDED_OF_TABLE);
                if (additionalData != null) {
                    mo = additionalData.getMoToDisplayByStringifier(mo, field);
                }
            }
        }
        return super.toString(mo, moSet);
    }

    /**
     * Maps each field type to a formatter. Dates go by their date-time flag and integers by their
     * delay flag. Floats and doubles go through the double-format utility with the properties, and
     * booleans get BooleanStringifier. Shorts, strings, links, longs and long links use plain
     * toString.
     */
    private static class StringifierFieldVisitor implements FieldVisitor {
        private final OpStringifierProperties properties;
        /**
         * Result of the visit, read by getFormatStringifier afterwards.
         */
        Stringifier stringifier;

        public StringifierFieldVisitor(OpStringifierProperties properties) {
            this.properties = properties;
        }

        @Override
        public void visitDate(DateField field) {
            if (field.isDateTime()) {
                stringifier = new DateTimeStringifier();
            } else {
                stringifier = new DateStringifier();
            }
        }

        @Override
        public void visitBoolean(BooleanField field) {
            stringifier = new BooleanStringifier();
        }

        @Override
        public void visitInteger(IntegerField field) {
            if (field.isDelay()) {
                stringifier = new DelayLocalisedStringifier();
            } else {
                stringifier = Stringifier.TO_STRING;
            }
        }

        @Override
        public void visitShort(ShortField field) {
             stringifier = Stringifier.TO_STRING;
        }

        @Override
        public void visitString(StringField field) {
            stringifier = Stringifier.TO_STRING;
        }

        @Override
        public void visitFloat(FloatField field) {
            // Float fields are formatted through the same double-format utility as double fields.
            stringifier = DoubleFormatStringifierUtils.createFormatStringifier(field, properties);
        }

        @Override
        public void visitDouble(DoubleField field) {
            stringifier = DoubleFormatStringifierUtils.createFormatStringifier(field, properties);
        }

        @Override
        public void visitLink(LinkField field) {
            stringifier = Stringifier.TO_STRING;
        }

        @Override
        public void visitLong(LongField field) {
            stringifier = Stringifier.TO_STRING;
        }

        @Override
        public void visitLongLink(LongLinkField field) {
            stringifier = Stringifier.TO_STRING;
        }
    }

}
