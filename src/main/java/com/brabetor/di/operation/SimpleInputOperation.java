/*
 * Pins a key field of a transcoding table to a constant written as text. resolveValue converts the
 * text to the key field's type with TypedFieldVisitor. getFixedKeyConstraint builds an equality
 * constraint on that field from the result.
 */
package com.brabetor.di.operation;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.utils.TypedFieldVisitor;

class SimpleInputOperation implements InputOperation {

	private final Field fixedKeyField;

	private final String value;

	SimpleInputOperation(Field fixedKeyField, String value) {
		this.fixedKeyField = fixedKeyField;
		this.value = value;
	}

	@Override
	public Field getFixedKeyField() {
		return this.fixedKeyField;
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public Object resolveValue(Db db, Dictionary.StreamField ref, FollowupHandler followup) {

		// The text is converted again on every call, and db, ref and followup are ignored; unlike
		// ParamInputOperation, conversion errors are not wrapped in a MessageException.
		TypedFieldVisitor visitor = new TypedFieldVisitor(this.getValue());
		this.getFixedKeyField().safeVisitField(visitor);
		return visitor.getTypedValue();
	}

	@Override
	public Constraint getFixedKeyConstraint(Db db, Dictionary.StreamField ref, FollowupHandler followup) {

		return Constraints.equal(getFixedKeyField(), this.resolveValue(db, ref, followup));
	}

	@Override
	public ConstraintOperand getConstraintOperand() {
		// Returns the shared NULL operand, whose set and getStreamField both return null.
		return ConstraintOperand.NULL;
	}

}
