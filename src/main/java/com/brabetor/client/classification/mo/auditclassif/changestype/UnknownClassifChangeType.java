/*
 * Visitor element: visit reaches the visitor's default, which does nothing unless overridden.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class UnknownClassifChangeType implements ClassifChangeType{
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
