/*
 * Visitor element: visit hands this hierarchy change to its matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public class HierarchyClassifChangeType implements ClassifChangeType {

	@Override
	public void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor) {
		classifChangeTypeVisitor.visit(this);
	}
}
