/*
 * Visitor with one callback per operand kind: field reference or literal value.
 */
package com.brabetor.core.sql.select;

public interface OperandVisitor {

	void visitField(FieldOperand fieldOperand);

	void visitValue(ValueOperand valueOperand);

}
