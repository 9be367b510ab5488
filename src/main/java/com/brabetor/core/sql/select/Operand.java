/*
 * Query operand, either a field or a value, that dispatches itself to an OperandVisitor.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;

public interface Operand<T> {

	void visit(OperandVisitor operandVisitor);
	
	Field<T> getField();
}
