/*
 * Element side of a visitor: implementations call back the matching overload.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public interface ClassifChangeType {

	void visit(ClassifChangeTypeVisitor classifChangeTypeVisitor);

}
