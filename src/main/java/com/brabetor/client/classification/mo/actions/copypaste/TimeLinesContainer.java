/*
 * Collects the validity periods of typology group rows, one container per typology id, for use
 * while pasting copied groups. The static factory queries the read-only object set for time-line
 * rows matching each group's group id, description id and typology id. It wraps each row's begin
 * and end dates in a Period. Callers then read the periods back through iterator or test isEmpty.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class TimeLinesContainer {
	
	public static class Period {
		public final Date beginDate;

		public final Date endDate;

		Period(Date beginDate, Date endDate) {
			this.beginDate = beginDate;
			this.endDate = endDate;
		}
	}

	/**
	 * For example, groups with typology ids 3 and 5 give a map with keys 3 and 5. Two groups
	 * sharing a typology id leave only the container from the later one in the list. A group with
	 * no matching time-line rows still gets an entry, and that entry is an empty container.
	 */
	static Map<Integer, TimeLinesContainer> getPeriodsByTypoIds(List<ManagedObject> typoGroupMos, 
			ReadOnlyMoSet readOnlyMoSet) {
		Map<Integer, TimeLinesContainer> periodsByTypoIds = new HashMap<Integer, TimeLinesContainer>();
		for (ManagedObject typoGroupMo : typoGroupMos) {
			Integer groupId = typoGroupMo.get(TypologyGroupType.GROUP_ID);
			Integer typoId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_ID);
			Integer typoDescrId = typoGroupMo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
			List<ManagedObject> timeLineMos = readOnlyMoSet.getAll(
					TypologyGroupTimeLineType.INSTANCE, new AndFilter(new MoFieldFilter[] {
							new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
							new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
							new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)}));
			TimeLinesContainer timeLinesContainer = new TimeLinesContainer();
			for (ManagedObject timeLineMo : timeLineMos) {
				Date beginDate = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
				Date endDate = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);
				timeLinesContainer.add(beginDate, endDate);
			}
			periodsByTypoIds.put(typoId, timeLinesContainer);
		}
		return periodsByTypoIds;
	}

	/**
	 * Kept in query order. Dates are stored as read, so either may be null if the row holds no
	 * value.
	 */
	private final List<Period> periods = new ArrayList<Period>();	
	
	/**
	 * Private, so periods can only be added by the static factory while it builds the container.
	 */
	private void add(Date beginDate, Date endDate){
		periods.add(new Period( beginDate,  endDate));
	}

	/**
	 * Returns the list's own iterator, so calling remove on it changes this container.
	 */
	@SuppressWarnings("squid:S1319")
	public Iterator<Period> iterator() {
		return periods.iterator();
	}

	public boolean isEmpty() {
		return  periods.isEmpty();
	}
	


}
