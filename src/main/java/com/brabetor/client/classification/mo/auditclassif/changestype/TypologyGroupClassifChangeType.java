/*
 * Visitor element: visit hands this typology group change to its overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class TypologyGroupClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
