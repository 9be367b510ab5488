/*
 * Visitor element: visit hands this UdSegment change to its matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class UdSegmentClassifChangeType implements ClassifChangeType {
	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
