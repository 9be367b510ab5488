/*
 * Static helpers that write typology-group rows, and optionally their time lines, into a mo set
 * for one group and one typology descriptor. Both createTypologyGroup variants create a
 * TypologyGroup row per typology id, and only when its key is not yet present, so repeating a
 * paste adds no duplicate rows. The map variant also writes one time-line row per period, keyed by
 * begin date, and sets its end date.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class CopyPasteUtils {
	static void createTypologyGroup(Integer typoDescrId,
		Integer groupId,
		Map<Integer, TimeLinesContainer> periodsByTypoIds,
		MoSet moSet) {

		for (Map.Entry<Integer, TimeLinesContainer> integerTimeLinesContainerEntry : periodsByTypoIds.entrySet()) {

			// typo group mo
			Integer typoId = integerTimeLinesContainerEntry.getKey();

			createTypoGroup(groupId, typoDescrId, typoId, moSet);

			// time line mos
			TimeLinesContainer timeLinesContainer = integerTimeLinesContainerEntry.getValue();
			// A typology with no periods still gets its typology group row just above; only the
			// time lines are skipped.
			if (timeLinesContainer.isEmpty()) {
				continue;
			}
			Iterator<TimeLinesContainer.Period> iterTimeLines = timeLinesContainer.iterator();
			while (iterTimeLines.hasNext()) {
				TimeLinesContainer.Period period = iterTimeLines.next();
				createTimeLine(groupId, typoDescrId, typoId, period, moSet);
			}
		}
	}

	static void createTypologyGroup(Integer typoDescrId,
		Integer groupId,
		List<Integer> typoIds,
		MoSet moSet) {

		for (Integer typoId : typoIds) {
			createTypoGroup(groupId, typoDescrId, typoId, moSet);
		}
	}

	private static void createTypoGroup(Integer groupId, Integer descId, Integer typoId, MoSet moSet) {

		// typo group
		Key typoGroupKey = KeyBuilder.init(TypologyGroupType.INSTANCE).
			set(TypologyGroupType.GROUP_ID, groupId).
			set(TypologyGroupType.TYPOLOGY_DESCR_ID, descId).
			set(TypologyGroupType.TYPOLOGY_ID, typoId).
			getKey();
		// The key is built from group, descriptor and typology, and an existing row is left
		// untouched.
		if (moSet.findMo(typoGroupKey) == null) {
			moSet.create(typoGroupKey);
		}
	}

	private static void createTimeLine(Integer groupId,
		Integer descId,
		Integer typoId,
		TimeLinesContainer.Period period,
		MoSet moSet) {

		Key key = KeyBuilder.init(TypologyGroupTimeLineType.INSTANCE)
			.set(TypologyGroupTimeLineType.GROUP_ID, groupId)
			.set(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, descId)
			.set(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)
			.set(TypologyGroupTimeLineType.BEGIN_DATE, period.beginDate)
			.getKey();

		// The begin date is part of the key. Two periods with the same begin date therefore share
		// one row, and the end date of the later one in iteration order is the one kept.
		if (!moSet.contains(key)) {
			moSet.create(key);
		}

		// The end date is written even when the row already existed, so it overwrites the previous
		// value.
		moSet.update(key, TypologyGroupTimeLineType.END_DATE, period.endDate);
	}
}
