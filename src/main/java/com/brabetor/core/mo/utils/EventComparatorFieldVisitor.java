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

import org.apache.commons.lang.BooleanUtils;

public class EventComparatorFieldVisitor implements FieldVisitor {

    protected final Object newValue;
    protected final Object oldValue;

    protected boolean isEqual = false;

    /**
     * Argument order is old then new, the reverse of AuditComparatorFieldVisitor.
     */
    public EventComparatorFieldVisitor(final Object oldValue, final Object newValue) {
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public boolean isEqual() {
        return isEqual;
    }

    /**
     * Callback for dates
     *
     * @param field DateField to visit
     */
    public void visitDate(final DateField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for boolean
     *
     * @param field BooleanField to visit
     */
    public void visitBoolean(final BooleanField field) throws Exception {
        // Null counts as false, so a change from null to false is not a change.
        isEqual = BooleanUtils.toBoolean((Boolean) newValue) == BooleanUtils.toBoolean((Boolean) oldValue);
    }

    /**
     * Callback for int
     *
     * @param field IntegerField to visit
     */
    public void visitInteger(final IntegerField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for short.
     *
     * @param field short field to visit
     */
    public void visitShort(final ShortField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for string.
     *
     * @param field StringField to visit
     */
    public void visitString(final StringField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for float
     *
     * @param field FloatField to visit
     */
    public void visitFloat(final FloatField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for double
     *
     * @param field DoubleField to visit
     */
    public void visitDouble(final DoubleField field) throws Exception {
        isEqual = DoubleUtils.equals((Double) newValue, (Double) oldValue);
    }

    /**
     * Callback for link
     *
     * @param field Link field to visit
     */
    public void visitLink(final LinkField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }

    /**
     * Callback for long.
     *
     * @param field long field to visit
     */
    public void visitLong(final LongField field) throws Exception {
    }

    public void visitLongLink(final LongLinkField field) throws Exception {
        isEqual = Utils.equals(newValue, oldValue);
    }
}
