/*
 * Visitor element: visit hands this UdGroup change to its matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class UdGroupClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
