/*
 * One overload per concrete change type, so each ClassifChangeType can dispatch itself to the
 * right handler. Only the unknown case has a default, with an empty body, so implementers must
 * handle the eight known types.
 */
package com.brabetor.client.classification.mo.auditclassif.changestype;

public interface ClassifChangeTypeVisitor {

	void visit(GroupClassifChangeType groupClassifChangeType);

	void visit(GroupLgClassifChangeType groupLgClassifChangeType);

	void visit(HierarchyClassifChangeType groupClassifChangeType);

	void visit(TypologyGroupClassifChangeType typologyClassifChangeType);

	void visit(UdSegmentLgClassifChangeType udSegmentLgClassifChangeType);

	void visit(UdSegmentClassifChangeType udSegmentClassifChangeType);

	void visit(TimeLineClassifChangeType timeLineClassifChangeType);

	void visit(UdGroupClassifChangeType udGroupClassifChangeType);

	default void visit(UnknownClassifChangeType unknownClassifChangeType) {

	}

}
