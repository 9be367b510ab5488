/*
 * Walks a constraint tree as a visitor and binds each literal operand value to the prepared
 * statement, using a shared parameter index that moves forward after every successful bind. Each
 * value goes to a ValueSetStatement together with the current index, and the field then visits
 * that converter so the value is written the way that field's kind needs. Or and And recurse into
 * both arguments, null checks bind nothing, IN binds every list value against its first operand's
 * field, and a sub-query is visited only when it carries a constraint. Visiting order must match
 * the placeholder order in the query text, because the index never goes back.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintVisitor;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.GreaterThanConstraint;
import com.brabetor.core.sql.constraints.InConstraint;
import com.brabetor.core.sql.constraints.InSubQueryConstraint;
import com.brabetor.core.sql.constraints.IsNotNullConstraint;
import com.brabetor.core.sql.constraints.IsNullConstraint;
import com.brabetor.core.sql.constraints.LesserThanConstraint;
import com.brabetor.core.sql.constraints.LikeConstraint;
import com.brabetor.core.sql.constraints.NotEqualConstraint;
import com.brabetor.core.sql.constraints.NotLikeConstraint;
import com.brabetor.core.sql.constraints.OrConstraint;
import com.brabetor.core.sql.constraints.StrictlyGreaterThanConstraint;
import com.brabetor.core.sql.constraints.StrictlyLesserThanConstraint;
import com.brabetor.core.sql.update.ValueSetStatement;
import com.brabetor.core.sql.utils.QueryWriter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bind values to prepared statement
 */
public class BindValueToPreparedStatement implements ConstraintVisitor, OperandVisitor, ValueSetStatement.DebugInfo {

	private static final Log log = LogFactory.getLog(BindValueToPreparedStatement.class);

	/**
	 * Starts at 1 because JDBC parameter indexes are 1-based. The second constructor lets a caller
	 * continue numbering after parameters that are already bound, and getParamIndex then reports
	 * the next free index: starting at 1, binding two values leaves it at 3.
	 */
	private int paramIndex = 1;
	private final String query;
	private final ValueSetStatement converterVisitor;

	public BindValueToPreparedStatement(final PreparedStatement preparedStatement, final String query) {
		this.query = query;
		// Passes this object as the DebugInfo, so the converter can get the query text through
		// getDebugRequest.
		this.converterVisitor = new ValueSetStatement(preparedStatement, this);
	}

	public BindValueToPreparedStatement(final int paramIndex, final PreparedStatement preparedStatement, final String query) {
		this.paramIndex = paramIndex;
		this.query = query;
		this.converterVisitor = new ValueSetStatement(preparedStatement, this);
	}

	public int getParamIndex() {
		return this.paramIndex;
	}

	@Override
	public void visitOr(final OrConstraint constraint) {
		// Visits the left argument first, then the right, which must match the order of the
		// placeholders in the generated SQL.
		constraint.getArg1().visit(this);
		constraint.getArg2().visit(this);
	}

	@Override
	public void visitAnd(final AndConstraint constraint) {
		constraint.getArg1().visit(this);
		constraint.getArg2().visit(this);
	}

	@Override
	public void visitEqual(final EqualConstraint constraint) {
		this.bindDefaultOperandConstraint(constraint);
	}

	@Override
	public void visitGreaterThan(final GreaterThanConstraint constraint) {
		this.bindDefaultOperandConstraint(constraint);
	}

	@Override
	public void visitLesserThan(final LesserThanConstraint constraint) {
		this.bindDefaultOperandConstraint(constraint);
	}

	@Override
	public void visitStrictlyGreaterThan(final StrictlyGreaterThanConstraint constraint) {
		this.bindDefaultOperandConstraint(constraint);
	}

	@Override
	public void visitStrictlyLesserThan(final StrictlyLesserThanConstraint constraint) {
		this.bindDefaultOperandConstraint(constraint);
	}

	@Override
	public void visitLike(final LikeConstraint likeConstraint) {
		// Only the value operand is visited here, so a LIKE consumes at most one parameter index.
		likeConstraint.getValue().visit(this);
	}

	@Override
	public void visitNotLike(final NotLikeConstraint notLikeConstraint) {
		notLikeConstraint.getValue().visit(this);
	}

	@Override
	public void visitIsNull(final IsNullConstraint constraint) {
		// no parameters to bind
	}

	@Override
	public void visitIn(final InConstraint constraint) {
		// Each list value takes its own index and is bound with the type of op1's field, and an
		// empty list binds nothing. For example, IN with three values starting at index 4 uses 4,
		// 5 and 6 and leaves the index at 7.
		final List values = constraint.getValues();
		for (final Object value : values) {
			final Field field = constraint.getOp1().getField();
			this.addParameter(value, field);
		}
	}

	@Override
	public void visitInSubQuery(final InSubQueryConstraint constraint) {
		final Constraint subConstraint = constraint.getConstraint();
		if (subConstraint != null) {
			subConstraint.visit(this);
		}
	}

	@Override
	public void visitNotEqual(final NotEqualConstraint constraint) {
		// Collects both operands before binding anything. At most one value is bound, and only
		// when one side is a field and the other a value; two fields bind nothing, and two values
		// throw.
		final NotEqualOperandVisitor operandVisitor = new NotEqualOperandVisitor();
		constraint.getOp1().visit(operandVisitor);
		constraint.getOp2().visit(operandVisitor);
		operandVisitor.compute(this);
	}

	@Override
	public void visitIsNotNull(final IsNotNullConstraint isNotNullConstraint) {
		// no parameters to bind
	}

	/**
	 * Visits op1 then op2; a FieldOperand binds nothing, so only a ValueOperand consumes an index.
	 */
	private void bindDefaultOperandConstraint(final AbstractOperandConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
	}

	@Override
	public void visitField(final FieldOperand fieldOperand) {
		// nothing to do here
	}

	@Override
	public void visitValue(final ValueOperand valueOperand) {
		this.addParameter(valueOperand.getValue(), valueOperand.getField());
	}

	private void addParameter(final Object value, final Field field) {
		// A null value is rejected with a message naming the table, column, index and query, and
		// because of the throw the index is not advanced.
		if (value == null) {
			throw new InvalidDataException(Message.error("msg.sql.bindError")
					.set("TABLE", field.getObjectType().getTableName()).set("FIELD", field.getColumnName())
					.set("PARAMINDEX", this.paramIndex).set("QUERY", this.query));
		} else {
			try {
				// Records the index and value in the converter first; the field's visitField call
				// then makes the converter perform the bind for that field kind.
				this.converterVisitor.set(this.paramIndex, value);
				field.visitField(this.converterVisitor);
			} catch (final SQLException sqlException) {
				final Message message = Message.error("msg.sql.bindValueError")
						.set("TABLE", field.getObjectType().getTableName()).set("FIELD", field.getColumnName())
						.set("PARAMINDEX", this.paramIndex).set("VALUE", value.toString()).set("QUERY", this.query);
				log.error(message.toString(), sqlException);

				throw new InvalidDataException(message, sqlException);
			} catch (final RuntimeException e) {
				throw e;
			} catch (final Exception e) {
				throw new InvalidCodeException(e);
			}
		}
		// Reached only after a successful bind, so a failed bind leaves the index unchanged.
		this.paramIndex++;
	}

	@Override
	public void getDebugRequest(final QueryWriter buffer) {
		buffer.append(this.query);
	}

	/**
	 * NULL_VALUE is a sentinel that means no value operand has been seen yet. A real null from
	 * getValue replaces it, and compute then passes that null to addParameter, which throws.
	 */
	private static class NotEqualOperandVisitor implements OperandVisitor {

		static final Object NULL_VALUE = new Object();

		private Object value = NULL_VALUE;
		private Field field;

		@Override
		public void visitField(final FieldOperand fieldOperand) {
			this.field = fieldOperand.getField();
		}

		@Override
		public void visitValue(final ValueOperand valueOperand) {
			if (!NULL_VALUE.equals(this.value)) {
				throw new InvalidCodeException("value <> value not legal in request");
			}
			this.value = valueOperand.getValue();
		}

		public void compute(final BindValueToPreparedStatement bindValueToPreparedStatement) {
			// Binds only when both a field and a value were seen, and never more than once per
			// NotEqual.
			if (null != this.field && !NULL_VALUE.equals(this.value)) {
				bindValueToPreparedStatement.addParameter(this.value, this.field);
			}
		}
	}
}
