/*
 * Visitor element: visit hands this UdSegment Lg change to its overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class UdSegmentLgClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
