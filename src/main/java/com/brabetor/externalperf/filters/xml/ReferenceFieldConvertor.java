/*
 * Produces, through a FieldFactory, a new field of the same kind as a given entity field. The
 * constructor visits the entity field, and the visitor method for its kind asks the factory for
 * the matching field, which getField then returns. Link and long-link fields carry over their
 * target type; the other kinds copy only the kind.
 */
package com.brabetor.externalperf.filters.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.builders.FieldFactory;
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

public class ReferenceFieldConvertor {

	/**
	 * Null until a visit method assigns it. It stays null if visitField throws or calls none of
	 * the methods overridden below.
	 */
	private Field resolvedField ;

	/**
	 * All the work happens here. A failure during the visit is swallowed, so callers must handle a
	 * null result from getField rather than an exception.
	 */
	public ReferenceFieldConvertor(Field entityField, FieldFactory fieldFactory) {
		try {
			entityField.visitField(new FieldVisitor() {

				@Override
				public void visitDate(DateField field) throws Exception {
					resolvedField = fieldFactory.asDate();
				}

				@Override
				public void visitBoolean(BooleanField field) throws Exception {
					resolvedField = fieldFactory.asBoolean();
				}

				@Override
				public void visitInteger(IntegerField field) throws Exception {
					resolvedField = fieldFactory.asInteger();
				}

				@Override
				public void visitShort(ShortField field) throws Exception {
					resolvedField = fieldFactory.asShort();
				}

				@Override
				public void visitString(StringField field) throws Exception {
					resolvedField = fieldFactory.asString();
				}

				@Override
				public void visitFloat(FloatField field) throws Exception {
					resolvedField = fieldFactory.asFloat();
				}

				@Override
				public void visitDouble(DoubleField field) throws Exception {
					resolvedField = fieldFactory.asDouble();
				}

				@Override
				public void visitLink(LinkField field) throws Exception {
					// The new link keeps the original's target type, so it points at the same kind
					// of object.
					resolvedField = fieldFactory.asLink(field.getTargetType());
				}

				@Override
				public void visitLong(LongField field) throws Exception {
					resolvedField = fieldFactory.asLong();
				}

				@Override
				public void visitLongLink(LongLinkField field) throws Exception {
					resolvedField = fieldFactory.asLongLink(field.getTargetType());
				}
			});
		} catch (Exception e) {
			// ignored: the resolved field stays null
		}
	}

	public Field getField() {
		return resolvedField;
	}
}
