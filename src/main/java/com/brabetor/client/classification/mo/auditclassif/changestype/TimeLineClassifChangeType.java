/*
 * Visitor element: visit hands this timeline change to its matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class TimeLineClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
