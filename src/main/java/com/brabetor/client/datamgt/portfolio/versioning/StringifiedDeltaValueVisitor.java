/*
 * Turns the value held in one GIPS delta MO into display text, choosing how by the kind of
 * metamodel field it is visited with. Date, integer, string and double fields each read their
 * matching typed value column of the delta MO and format it with the description handler's
 * stringifier for that column. Link fields instead resolve the stored id to a referenced MO in the
 * given MoSet and format that object. Callers build one visitor per delta MO, let the field visit
 * it, then read getStringifiedValue.
 */
package com.brabetor.client.datamgt.portfolio.versioning;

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
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.gips.GipsHistoricCharacType;

class StringifiedDeltaValueVisitor implements FieldVisitor {

	/**
	 * Stays null until a visit for a supported field kind runs; each later supported visit
	 * overwrites it.
	 */
	private String stringifiedValue;
	private final ManagedObject gipsDeltaMo;
	private final MoSet moSet;
	private final MoDescriptionHandler descriptionHandler;

	StringifiedDeltaValueVisitor(ManagedObject gipsDeltaMo, MoSet moSet, MoDescriptionHandler descriptionHandler) {
		this.gipsDeltaMo = gipsDeltaMo;
		this.moSet = moSet;
		this.descriptionHandler = descriptionHandler;
	}

	String getStringifiedValue() {
		return stringifiedValue;
	}

	@Override
	public void visitDate(DateField callerfield) throws Exception {
		// The caller field only selects which value column is read; the stringifier is looked up
		// for that column of the delta MO, not for the caller field.
		stringifiedValue = this.descriptionHandler.getStringifier((Field) GipsHistoricCharacType.DATE_VALUE).toString(gipsDeltaMo, moSet);
	}

	/**
	 * Boolean, short, float, long and long-link visits leave the stringified value untouched, so
	 * it remains null when only these are visited.
	 */
	@Override
	public void visitBoolean(BooleanField callerfield) throws Exception {// n.a
	}

	@Override
	public void visitInteger(IntegerField callerfield) throws Exception {
		stringifiedValue = this.descriptionHandler.getStringifier((Field) GipsHistoricCharacType.INT_VALUE).toString(gipsDeltaMo, moSet);
	}

	@Override
	public void visitShort(ShortField callerfield) throws Exception {// n.a
	}

	@Override
	public void visitString(StringField callerfield) throws Exception {
		stringifiedValue = this.descriptionHandler.getStringifier((Field) GipsHistoricCharacType.STRING_VALUE).toString(gipsDeltaMo, moSet);
	}

	@Override
	public void visitFloat(FloatField callerfield) throws Exception {// n.a
	}

	@Override
	public void visitDouble(DoubleField callerfield) throws Exception {
		stringifiedValue = this.descriptionHandler.getStringifier((Field) GipsHistoricCharacType.DOUBLE_VALUE).toString(gipsDeltaMo, moSet);
	}

	@Override
	public void visitLink(LinkField callerfield) throws Exception {
		MoStringifier moStringifier = TypeStringifiers.getStringifier(callerfield.getTargetType());
		// A link value is kept as an integer id in INT_VALUE; the id and the link's target type
		// together form the key searched in moSet.
		Key moKey = KeyBuilder.createSingle(callerfield.getTargetType(), (Integer) gipsDeltaMo.get((Field) GipsHistoricCharacType.INT_VALUE));
		// The referenced MO is formatted with its own type's stringifier, so the text comes from
		// that object rather than from the raw id.
		stringifiedValue = moStringifier.toString(moSet.findMo(moKey), moSet);
	}

	@Override
	public void visitLong(LongField callerfield) throws Exception {// n.a
	}

	@Override
	public void visitLongLink(LongLinkField callerfield) throws Exception {// n.a
	}
}
