/*
 * Copies a field's previous value into a builder by double dispatch: the caller hands a field this
 * visitor, and the visited method picks one of four historic slots (date, integer, string or
 * double), converting the value where the types differ. Short, long and long-link fields leave the
 * builder untouched.
 */
package com.brabetor.metamodel.gips;

import static com.brabetor.metamodel.gips.GipsHistoricCharacType.DATE_VALUE;
import static com.brabetor.metamodel.gips.GipsHistoricCharacType.DOUBLE_VALUE;
import static com.brabetor.metamodel.gips.GipsHistoricCharacType.INT_VALUE;
import static com.brabetor.metamodel.gips.GipsHistoricCharacType.STRING_VALUE;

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
import com.brabetor.core.mo.ManagedObjectBuilder;

import java.util.Date;

/**
 * Writes a field's previous value into the historic-characteristic slot matching the field's type;
 * visiting a field picks the slot, so oldValue must already hold that field's Java type.
 */
public class DeltaValueUpdaterVisitor implements FieldVisitor {

    /**
     * Held as Object and cast on each visit; it may be null, and each method that writes passes
     * null through as null.
     */
    private final Object oldValue;
    private final ManagedObjectBuilder moBuilder;

    public DeltaValueUpdaterVisitor(Object oldValue, ManagedObjectBuilder moBuilder) {
	this.oldValue = oldValue;
	this.moBuilder = moBuilder;
    }

    @Override
    public void visitDate(DateField field) throws Exception {
	// Cast fails with ClassCastException if oldValue is not a Date; a null oldValue passes the
	// cast and is set as null.
	moBuilder.set(DATE_VALUE, (Date)oldValue);
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
	// Booleans go into the integer slot: true becomes 1, false becomes 0 and null stays null.
	moBuilder.set(INT_VALUE, oldValue == null ? null : (((Boolean)oldValue) ? Integer.valueOf(1) : Integer.valueOf(0)));
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
	moBuilder.set(INT_VALUE, (Integer)oldValue);
    }

    /**
     * Short values are not recorded, so the builder is left unchanged.
     */
    @Override
    public void visitShort(ShortField field) throws Exception {}

    @Override
    public void visitString(StringField field) throws Exception {
	moBuilder.set(STRING_VALUE, (String)oldValue);
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
	// Floats are widened to double so they share the double slot; for example, 1.5f is stored as
	// 1.5.
	moBuilder.set(DOUBLE_VALUE, oldValue == null ? null : Double.valueOf(((Float)oldValue).doubleValue()));
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
	moBuilder.set(DOUBLE_VALUE, (Double)oldValue);
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
	// Link values are cast to Integer and share the integer slot with booleans and integers.
	moBuilder.set(INT_VALUE, (Integer)oldValue);
    }

    /**
     * Long values are not recorded, so the builder is left unchanged.
     */
    @Override
    public void visitLong(LongField field) throws Exception {}

    /**
     * Long-link values are not recorded either.
     */
    @Override
    public void visitLongLink(LongLinkField field) throws Exception {}

}
