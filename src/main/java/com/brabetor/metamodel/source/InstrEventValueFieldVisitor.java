/*
 * Translates a value between an instrument field's own type and the generic instrument-event
 * column that stores it. The factory chooses one of two modes. Built around an event object, each
 * visit method picks the column for the visited field's type and reads it back as the field's
 * type. Built around a value, the visit converts that value to the column's type. A visit method
 * must run before the getters, since it sets the column that getEventField and
 * getToEventFieldValue rely on. Links and booleans share the integer column, while floats and
 * longs go through the double column.
 */
package com.brabetor.metamodel.source;

import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.BooleanUtils;

public class InstrEventValueFieldVisitor implements InstrEventFieldVisitor {

    private ManagedObject eventMo;
    private Field eventField;
    private Object toEventFieldValue;
    private Object fromEventFieldValue;

    public static InstrEventValueFieldVisitor createFromEventFieldVisitor(ManagedObject eventMo) {
        return new InstrEventValueFieldVisitor(eventMo);
    }

    public static InstrEventValueFieldVisitor createToEventFieldVisitor(Object toEventFieldValue) {
        return new InstrEventValueFieldVisitor(toEventFieldValue);
    }

    @Override
    public Object getFromEventFieldValue() {
        return fromEventFieldValue;
    }

    @Override
    public Object getToEventFieldValue() {
        // In the event-object mode this returns the raw column value, so a boolean event gives its
        // Integer and a float event its Double, unlike getFromEventFieldValue.
        if (eventMo != null) {
            return eventMo.get(eventField);
        }
        return toEventFieldValue;
    }

    private InstrEventValueFieldVisitor(Object toEventFieldValue) {
        this.toEventFieldValue = toEventFieldValue;
    }

    private InstrEventValueFieldVisitor(ManagedObject eventMo) {
        this.eventMo = eventMo;
    }

    @Override
    public Field getEventField() {
        return eventField;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
        eventField = InstrumentEventType.DATE_VALUE;
        retrieveEventFieldValue();
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        eventField = InstrumentEventType.INTEGER_VALUE;
        // In the value mode a Boolean becomes an Integer through BooleanUtils for the integer
        // column. In the event-object mode the stored Integer is turned back into a Boolean.
        if (toEventFieldValue != null) {
            toEventFieldValue = BooleanUtils.getInteger((Boolean) toEventFieldValue);
        }
        if (eventMo != null) {
            retrieveEventFieldValue();
            fromEventFieldValue = BooleanUtils.getBoolean((Integer) fromEventFieldValue);
        }
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        eventField = InstrumentEventType.INTEGER_VALUE;
        retrieveEventFieldValue();
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        throw new UnsupportedOperationException("Short not handled");
    }

    @Override
    public void visitString(StringField field) throws Exception {
        eventField = InstrumentEventType.STRING_VALUE;
        retrieveEventFieldValue();
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        eventField = InstrumentEventType.DOUBLE_VALUE;
        // Example: in the value mode 1.5f becomes the Double 1.5 for the double column, and in the
        // event-object mode a stored 1.5 comes back as 1.5f. A null stays null in either
        // direction.
        if (toEventFieldValue != null) {
            toEventFieldValue = ((Float) toEventFieldValue).doubleValue();
        }
        retrieveEventFieldValue();
        if (eventMo != null && fromEventFieldValue != null) {
            fromEventFieldValue = ((Double) fromEventFieldValue).floatValue();
        }
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        eventField = InstrumentEventType.DOUBLE_VALUE;
        retrieveEventFieldValue();
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        eventField = InstrumentEventType.INTEGER_VALUE;
        retrieveEventFieldValue();
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        eventField = InstrumentEventType.DOUBLE_VALUE;
        // Example: in the value mode 42L becomes 42.0, and in the event-object mode a stored 42.0
        // comes back as 42L, so read values keep the field's Java type.
        if (toEventFieldValue != null) {
            toEventFieldValue = ((Long) toEventFieldValue).doubleValue();
        }
        retrieveEventFieldValue();
        if (eventMo != null && fromEventFieldValue != null) {
            fromEventFieldValue = ((Double) fromEventFieldValue).longValue();
        }
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        throw new UnsupportedOperationException("LongLink not handled");
    }

    /**
     * Does nothing in the value mode, which leaves fromEventFieldValue null, so visit methods can
     * call it unconditionally.
     */
    private void retrieveEventFieldValue() {
        if (eventMo != null) {
            fromEventFieldValue = eventMo.get(eventField);
        }
    }
}
