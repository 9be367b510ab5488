/*
 * A FieldVisitor that compares the visited field with literal values from the operands array,
 * mostly operands[0]. Which operations apply depends on the field's type: dateIs only for dates,
 * between for dates and the five numeric types, like and notLike for strings, and the switch cases
 * for all ten. Each helper checks the operation name itself, so at most one of them adds a clause
 * per visit, ANDed onto intermediateConstraint and read through getConstraint. An operation that
 * does not apply to the type, such as like on an integer, leaves Constraint.NULL_CONSTRAINT.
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
import com.brabetor.core.sql.constraints.GreaterThanConstraint;
import com.brabetor.core.sql.constraints.LesserThanConstraint;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;

import java.util.Date;

public class InstrumentCheckScopeXmlConstraintOnValueVisitor implements FieldVisitor {
	private Constraint intermediateConstraint = Constraint.NULL_CONSTRAINT;
	private final String operation;
	private final Object[] operands;

	InstrumentCheckScopeXmlConstraintOnValueVisitor(String operation, Object[] operands) {
		this.operation = operation;
		this.operands = operands;

	}

	public Constraint getConstraint() {
		return intermediateConstraint;
	}

	@Override
	public void visitDate(DateField field) throws Exception {
		this.createDateConstraint(field);
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitBoolean(BooleanField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitInteger(IntegerField field) throws Exception {
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitShort(ShortField field) throws Exception {
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitString(StringField field) throws Exception {	
		this.createStringConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitFloat(FloatField field) throws Exception {
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitDouble(DoubleField field) throws Exception {
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLink(LinkField field) throws Exception {
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLong(LongField field) throws Exception {
		this.createBetweenConstraint(field);
		this.createOtherConstraints(field);
	}

	@Override
	public void visitLongLink(LongLinkField field) throws Exception {
		this.createOtherConstraints(field);
	}
	
	private void createDateConstraint(DateField field) {
		if(StringUtils.equals(this.operation, "dateIs")) {
			// operands[0] is cast to Date, so a value of any other type throws ClassCastException
			// here.
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.equal(field, (Date) operands[0]));
		}
	}
	
	// Inclusive range between operands[0] and operands[1]
	private void createBetweenConstraint(Field field) {
		// Needs two operands. With operands [10, 20] on an integer field, the clause keeps values
		// from 10 to 20, and ValueOperand pairs each value with the field.
		if(StringUtils.equals(this.operation, "between")) {
			Constraint betweenConstraint = Constraints.and(new GreaterThanConstraint(new FieldOperand(field),
					new ValueOperand(operands[0], field)),
					new LesserThanConstraint(new FieldOperand(field),
							new ValueOperand(operands[1], field)));
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					betweenConstraint);
		}
	}
	
	private void createStringConstraint(StringField field) {
		// Wraps the operand for a contains match, so "abc" becomes %abc%, and any % or _ inside it
		// still acts as a wildcard. A non-String operand adds nothing.
		if(StringUtils.equals(this.operation, "like") && field != null && operands[0] instanceof String) {
				this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.like(field, "%"+operands[0]+"%"));	
		}
		// Same wrapping as like, but negated.
		if(StringUtils.equals(this.operation, "notLike") && field != null && operands[0] instanceof String) {
		this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
			Constraints.notLike(field, "%"+operands[0]+"%"));	
	}
	}
	
	
	private void createOtherConstraints(Field field) {
		// A null operation makes this switch throw NullPointerException after the type-specific
		// helpers have run.
		switch (this.operation) {
		case "equals":
			this.manageEqualsConstraint(field, this.operands[0]);
			break;
		case "notEquals":
			this.manageNotEqualsConstraint(field, this.operands[0]);
			break;
		// These comparisons use only operands[0] and ignore any further operands.
		case "greater":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.greaterThan(field, this.operands[0]));
			break;
		case "strictlyGreater":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.strictlyGreaterThan(field, this.operands[0]) );
			break;
		case "lesser":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.lesserThan(field, this.operands[0]));
			break;
		case "strictlyLesser":
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.strictlyLesserThan(field, this.operands[0]));
			break;
		default:
			break;
		}
	}

	private void manageNotEqualsConstraint(Field field, Object operand) {
		// A null literal becomes field IS NOT NULL instead of a comparison with null.
		if(operand == null) {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.isNotNull(field));
		} else {
			// Unlike the field-to-field visitor, no isNull alternatives are ORed in here.
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.notEqual(field, operand));
		}
	}

	private void manageEqualsConstraint(Field field, Object operand) {
		// Likewise, equals with a null literal becomes field IS NULL.
		if(operand == null) {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.isNull(field));
		} else {
			this.intermediateConstraint = Constraints.and(this.intermediateConstraint,
					Constraints.equal(field, operand));
		}
	}
}
