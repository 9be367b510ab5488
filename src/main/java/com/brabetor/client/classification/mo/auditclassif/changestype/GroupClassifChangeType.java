/*
 * Visitor element: visit hands this group change to its matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class GroupClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
