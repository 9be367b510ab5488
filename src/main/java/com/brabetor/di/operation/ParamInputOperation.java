/*
 * Pins a key field of a transcoding table to the value of a parameter. resolveValue reads the
 * parameter through AttrParamUtils, caches the text and converts it to the key field's type with
 * TypedFieldVisitor. It reports a null or unconvertible value as a MessageException naming the
 * parameter and the stream field. getFixedKeyConstraint wraps that value in an equality constraint
 * on the key field.
 */
package com.brabetor.di.operation;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.utils.TypedFieldVisitor;
import com.brabetor.metamodel.misc.AttrParamUtils;

class ParamInputOperation implements InputOperation {

	private final Field fixedKeyField;

	private final String paramName;

	/**
	 * Cached parameter text, null until the first successful lookup; a null lookup result is
	 * retried on the next call.
	 */
	private String paramValue = null;

	ParamInputOperation(Field fixedKeyField, String paramName) {
		this.fixedKeyField = fixedKeyField;
		this.paramName = paramName;
	}
	
	
	@Override
	public Field getFixedKeyField() {
		return this.fixedKeyField;
	}

	@Override
	public String getValue() {
		return this.paramName;
	}

	@Override
	public Object resolveValue(Db db, Dictionary.StreamField ref, FollowupHandler followup) {

		if (this.paramValue == null) {
			this.paramValue = AttrParamUtils.getValue(this.paramName, db);
		}

		if (this.paramValue == null) {
			// The message carries the parameter name and the stream field's name, so ref must not
			// be null here.
			throw new MessageException(Message.error("msg.di.transco.param.null").set("NAME", this.paramName) //$NON-NLS-1$
					.set("FIELD", ref.getName())); //$NON-NLS-1$
		}

		TypedFieldVisitor visitor = new TypedFieldVisitor(this.paramValue);
		try {
			getFixedKeyField().safeVisitField(visitor);
			return visitor.getTypedValue();
		} catch (Exception e) {
			throw new MessageException(Message.error("msg.di.transco.param.constant") //$NON-NLS-1$
					.set("NAME", this.paramName).set("VALUE", this.paramValue) //$NON-NLS-1$ //$NON-NLS-2$
					.set("FIELD", ref.getName())); //$NON-NLS-1$
		}
	}

	@Override
	public Constraint getFixedKeyConstraint(Db db, Dictionary.StreamField ref, FollowupHandler followup) {

		return Constraints.equal(getFixedKeyField(), this.resolveValue(db, ref, followup));
	}

	@Override
	public ConstraintOperand getConstraintOperand() {
		// No operand: this input contributes only through its constraint.
		return ConstraintOperand.NULL;
	}

}
