/*
 * Captures GIPS hierarchy state per date and restores it later. add queries the current composite,
 * hierarchy-composition and disclosure rows for a set of composite ids and stores them as a
 * GipsHierarchySnapshot under that date. revert takes that snapshot out of the map and runs a
 * revert operation through the same MoAccess, so add must come first for each date. isEmpty tells
 * callers whether any snapshot is still held.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.interfaces.composites.operations.gips.GipsHierarchyRevertOperationContext;
import com.brabetor.interfaces.composites.types.GipsHierarchySnapshot;
import com.brabetor.metamodel.gips.DisclosureLgType;
import com.brabetor.metamodel.gips.DisclosureType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class SnapshotContainer {
	/**
	 * Date keys match only on equal millisecond instants; a second add for the same date replaces
	 * the earlier snapshot.
	 */
	private final Map<Date, GipsHierarchySnapshot> snapshotByDate = new HashMap<>();
	private final MoAccess moAccess;
	
	SnapshotContainer(MoAccess moAccess) {
		this.moAccess = moAccess;
	}
	
	void add(Date date, Set<Integer> compositeIds) {
		snapshotByDate.put(date, createSnapshot(compositeIds));
	}
	
	void revert(Date date) {
		// remove makes each snapshot usable once; a repeated revert, or one without a prior add
		// for that date, gets null from the map.
		GipsHierarchySnapshot snapshot = snapshotByDate.remove(date);
		// The context receives MoOperationErrorCallback.NULL, so this class supplies no error
		// handling of its own.
		GipsHierarchyRevertOperationContext context = new GipsHierarchyRevertOperationContext(snapshot, MoOperationErrorCallback.NULL);
		moAccess.runOperation(context);
	}
	
	boolean isEmpty() {
		return snapshotByDate.isEmpty();
	}
	
	private GipsHierarchySnapshot createSnapshot(Set<Integer> compositeIds) {
		// One runQueries call merges four results: the composites with their approval and
		// last-auto-update dates, composition rows whose parent is one of the ids, and the
		// disclosure and disclosure-Lg rows referenced as in or out disclosures of those
		// compositions.
		MoSet moSet = MoSetBuilder.init().
				addAll(moAccess.runQueries(
						moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.in(GipsCompositeType.ID, compositeIds))
						.select(GipsCompositeType.APPROVAL_DATE)
						.select(GipsCompositeType.LAST_AUTO_UPDATE_DATE),
						moAccess.startQuery(PortfolioHierarchyCompositionType.INSTANCE, Constraints.in(
								PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeIds)).selectAll(),
						moAccess.startQuery(DisclosureType.INSTANCE, Constraints.and(Constraints.or(
								Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_IN),
								Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_OUT)),
								Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeIds))).selectAll(),
						moAccess.startQuery(DisclosureLgType.INSTANCE, Constraints.and(
								Constraints.or(Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_IN),
												Constraints.equal(DisclosureType.ID, PortfolioHierarchyCompositionType.DISCLOSURE_OUT)),
										Constraints.equal(DisclosureLgType.DISCLOSURE_ID, DisclosureType.ID),
										Constraints.in(PortfolioHierarchyCompositionType.PARENT_PTF_ID, compositeIds))).selectAll()
				))
				.getMoSet();
		return new GipsHierarchySnapshot(moSet);
	}

}
