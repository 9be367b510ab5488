/*
 * Reads a delta value out of a GIPS historic characteristic row and picks the stored column by the
 * kind of field visited. Date fields read DATE_VALUE, integer and link fields read INT_VALUE,
 * string fields read STRING_VALUE and double fields read DOUBLE_VALUE. The result is kept in value
 * and read back through getValue after a visit.
 */
package com.brabetor.metamodel.gips;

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
import com.brabetor.core.mo.ManagedObject;

public class DeltaValueGetterVisitor implements FieldVisitor {

	private final ManagedObject gipsHistoricCharacMo;
	/**
	 * Written only by the date, integer, string, double and link visits. The boolean, short,
	 * float, long and long-link visits leave it as it was, so getValue then returns null on a
	 * fresh visitor, or the value of an earlier visit on a reused one.
	 */
	private Object value;
	
	public DeltaValueGetterVisitor(ManagedObject gipsHistoricCharacMo) {
		this.gipsHistoricCharacMo = gipsHistoricCharacMo;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		value = gipsHistoricCharacMo.get(GipsHistoricCharacType.DATE_VALUE);
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		value = gipsHistoricCharacMo.get(GipsHistoricCharacType.INT_VALUE);
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		
	}

	@Override
	public void visitString(StringField field) throws Exception {
		value = gipsHistoricCharacMo.get(GipsHistoricCharacType.STRING_VALUE);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		value = gipsHistoricCharacMo.get(GipsHistoricCharacType.DOUBLE_VALUE);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		// Links share INT_VALUE with integers, so a link is read back as an integer.
		value = gipsHistoricCharacMo.get(GipsHistoricCharacType.INT_VALUE);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		
	}

	public Object getValue() {
		return value;
	}
}
