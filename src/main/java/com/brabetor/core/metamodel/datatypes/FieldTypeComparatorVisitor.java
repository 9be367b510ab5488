/*
 * Tells whether two fields are of the same field class, using double dispatch. sameTypes visits
 * the first field, and the visit method chosen for that field's class checks whether the second
 * field is an instance of that class. The answer is kept in the mutable same flag and read after
 * the visit, so a fresh visitor is created for each comparison. When the first field's visitField
 * calls nothing, as BlobField's does, same keeps its default and the result is false.
 */
package com.brabetor.core.metamodel.datatypes;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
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

public class FieldTypeComparatorVisitor implements FieldVisitor {

    private final Field otherField;
    /**
     * Starts false and is set by at most one visit call per comparison.
     */
    private boolean same;

    public static boolean sameTypes(Field f1, Field f2) {
        // Holds f2 as the field to compare against; f1 chooses which visit method runs.
        FieldTypeComparatorVisitor visitor = new FieldTypeComparatorVisitor(f2);
        f1.safeVisitField(visitor);
        return visitor.same;
    }

    private FieldTypeComparatorVisitor(Field otherField) {
        this.otherField = otherField;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        // For example, a DateField f1 with a DateField f2 gives true, and with a StringField f2
        // gives false. Each method below follows the same pattern for its own field class.
        same = otherField instanceof DateField;
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        same = otherField instanceof BooleanField;
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        same = otherField instanceof IntegerField;
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        same = otherField instanceof ShortField;
    }

    @Override
    public void visitString(StringField field) throws Exception {
        same = otherField instanceof StringField;
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        same = otherField instanceof FloatField;
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        same = otherField instanceof DoubleField;
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        same = otherField instanceof LinkField;
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        same = otherField instanceof LongField;
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        same = otherField instanceof LongLinkField;
    }

}
