/*
 * Visitor element: visit hands this group Lg change to its overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class GroupLgClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
