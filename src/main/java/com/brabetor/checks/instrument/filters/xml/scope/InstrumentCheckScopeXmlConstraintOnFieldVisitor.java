/*
 * A FieldVisitor that compares whatever field it visits with a second Field, column against
 * column, using the operation name given at construction. All ten visit methods route to
 * createOtherConstraints, so the field's type does not change the clause. Each clause is ANDed
 * onto intermediateConstraint, which starts as Constraint.NULL_CONSTRAINT and is read through
 * getConstraint after the visit. An operation name not in the switch adds nothing.
 */
package com.brabetor.checks.instrument.filters.xml.scope;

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
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

public class InstrumentCheckScopeXmlConstraintOnFieldVisitor implements FieldVisitor {
	private Constraint intermediateConstraint = Constraint.NULL_CONSTRAINT;
	private final String operation;
	private final Field operand;

	InstrumentCheckScopeXmlConstraintOnFieldVisitor(String operation, Field operand) {
		this.operation = operation;
		this.operand = operand;

	}

	public Constraint getConstraint() {
		return intermediateConstraint;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitString(StringField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		this.createOtherConstraints(field);
	}

	
	/**
	 * The ordering operations keep the visited field on the left and the operand field on the
	 * right.
	 */
	private <T> void createOtherConstraints(Field<T> field) {
		// Names must match exactly, and a null operation makes this switch throw
		// NullPointerException.
		switch (this.operation) {
		case "equals":
			this.manageEqualsConstraint(field, this.operand);
			break;
		case "notEquals":
			this.manageNotEqualsConstraint(field, this.operand);
			break;
		case "greater":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.greaterThan(field, this.operand));
			break;
		case "strictlyGreater":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.strictlyGreaterThan(field, this.operand) );
			break;
		case "lesser":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.lesserThan(field, this.operand));
			break;
		case "strictlyLesser":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.strictlyLesserThan(field, this.operand));
			break;
		default:
			break;
		}
	}

	// Null on either side counts as different
	private <T> void manageNotEqualsConstraint(Field<T> field, Field operand) {
		// With no second field, notEquals reduces to field IS NOT NULL.
		if(operand == null) {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.isNotNull(field));
		} else {
			// For field A and operand B, a row with A = 5 and B null still counts as different
			// through the isNull(operand) alternative.
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.or(Constraints.notEqual(field, operand), Constraints.isNull(operand), Constraints.isNull(field)));
		}
	}

	private void manageEqualsConstraint(Field field, Field operand) {
		// A missing operand field turns equals into field IS NULL. Unlike notEquals, no isNull
		// alternatives are added when both columns exist.
		if(operand == null) {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.isNull(field));
		} else {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.equal(field, operand));
		}
	}
}
