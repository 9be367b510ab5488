/*
 * Works out the display precision of one metamodel field. It starts at 4, and only float and
 * double fields with a display format replace it; every other visit method leaves it unchanged.
 */
package com.brabetor.tablemodel;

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

public class DefaultPrecisionVisitor implements FieldVisitor {
	/**
	 * Package-visible, so DefaultModelInstanceBuilder reads it directly instead of through
	 * getPrecision.
	 */
	int precision = 4;

	@Override
	public void visitDate(DateField field) throws Exception {
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
	}

	@Override
	public void visitString(StringField field) throws Exception {
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		DoubleFormat doubleFormat = field.getDoubleDisplayFormat();
		// A null format keeps the current value, which is 4 on a fresh visitor.
		if (doubleFormat != null) {
			this.precision = doubleFormat.getPrecision();
		}
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		// Same rule as visitFloat; for example, a double field whose format has precision 2 yields
		// 2.
		DoubleFormat doubleFormat = field.getDoubleDisplayFormat();
		if (doubleFormat != null) {
			this.precision = doubleFormat.getPrecision();
		}
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
	}

	@Override
	public void visitLong(LongField field) throws Exception {
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
	}

	public int getPrecision() {
		return precision;
	}
}
