/*
 * Decides whether a field's new and old values match: the visit method chosen for the field's kind
 * stores the outcome, which isEqual() then returns. Every field kind uses Utils.equals except
 * doubles, which tolerate a tiny absolute difference.
 */
package com.brabetor.core.mo.utils;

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
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.Utils;

public class AuditComparatorFieldVisitor implements FieldVisitor {

    protected final Object newValue;
    protected final Object oldValue;

    /**
     * Stays false until a visit method runs, so reading it before visiting reports a change.
     */
    protected boolean isEqual = false;

    /**
     * The new value comes first, the reverse of EventComparatorFieldVisitor's constructor.
     */
    public AuditComparatorFieldVisitor(Object newValue, Object oldValue) {
        this.newValue = newValue;
        this.oldValue = oldValue;
    }

    public void visitDate(final DateField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitBoolean(final BooleanField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitInteger(final IntegerField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitShort(final ShortField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitString(final StringField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitFloat(final FloatField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    private static final double PRECISION = 1.e-13;

    public void visitDouble(final DoubleField field) throws Exception {
        // Values within 1e-13 count as equal: 0.1 + 0.2 against 0.3 differ by about 5.6e-17 and
        // match. Both values must be Double or the casts throw ClassCastException.
        isEqual = Math.abs(DoubleUtils.substractDoubles((Double) newValue, (Double) oldValue)) < PRECISION;
    }

    public void visitLink(final LinkField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitLong(final LongField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    public void visitLongLink(final LongLinkField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Holds the result of the most recent visit; an instance can be reused for another field only
     * with the same two values.
     */
    public boolean isEqual() {
        return isEqual;
    }
}
