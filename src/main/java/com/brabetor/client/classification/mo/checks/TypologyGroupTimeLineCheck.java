/*
 * Validates a typology group by checking that its timeline rows do not overlap. It fetches the
 * rows sharing the group's group, typology description and typology ids. It then cuts the time
 * axis into periods at every begin and end date and counts the rows active in each period. For
 * each period holding more than one row, it reports an error on the BEGIN_DATE field.
 */
package com.brabetor.client.classification.mo.checks;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.segmentation.TimeLine;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupTimeLineType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TypologyGroupTimeLineCheck implements MoCheck {

	@Override
	public ObjectType getTargetType() {
		return TypologyGroupType.INSTANCE;
	}

	@Override
	public ObjectType[] getOtherExpectedTypes() {
		return new ObjectType[0];
	}

	@SuppressWarnings("unchecked")
	@Override
	public void process(ManagedObject mo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
			QueryBuilderFactory queryBuilderFactory, MoReport report) {

		Integer groupId = mo.get(TypologyGroupType.GROUP_ID);
		Integer typoDescrId = mo.get(TypologyGroupType.TYPOLOGY_DESCR_ID);
		Integer typoId = mo.get(TypologyGroupType.TYPOLOGY_ID);

		// All three ids must match; a row that differs in any one of them belongs to another
		// typology group.
		List<ManagedObject> timeLineMos = moSet.getAll(TypologyGroupTimeLineType.INSTANCE, new AndFilter(
				new MoFieldFilter(TypologyGroupTimeLineType.GROUP_ID, groupId),
				new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_DESCR_ID, typoDescrId),
				new MoFieldFilter(TypologyGroupTimeLineType.TYPOLOGY_ID, typoId)));

		if (timeLineMos.isEmpty()) {
			return;
		}

		Map<TimeLine, Integer> releaseCountByPeriod = getReleaseCountByPeriod(timeLineMos);

		List<TimeLine> timeLines = new ArrayList<>(releaseCountByPeriod.keySet());
		// Sorting makes the messages come out in TimeLine's natural order.
		Collections.sort(timeLines);
		for (TimeLine period : timeLines) {
			Integer releaseCount = releaseCountByPeriod.get(period);
			if (releaseCount <= 1) {
				continue;
			}
			// The open-ended final period has no end date, so its message cites the begin date
			// only.
			if (period.getEndDate() == null) {
				report.addMessage(mo.getKey(), TypologyGroupTimeLineType.BEGIN_DATE, Message.error("msg.tooManyReleasesAfterDate")
						.set("COUNT", releaseCount).set("BEGIN_DATE", period.getBeginDate()));
			} else {
				report.addMessage(mo.getKey(), TypologyGroupTimeLineType.BEGIN_DATE, Message.error("msg.tooManyReleasesBetweenDates")
						.set("COUNT", releaseCount).set("BEGIN_DATE", period.getBeginDate()).set("END_DATE", period.getEndDate()));
			}
		}
	}

	@Override
	public void reset() {
	}

	private Map<TimeLine, Integer> getReleaseCountByPeriod(List<ManagedObject> timeLineMos) {
		final Map<TimeLine, Integer> releaseCountByPeriod = new HashMap<>();

		// A set, so equal dates from several rows give a single boundary; null end dates mean
		// open-ended and add no boundary.
		Set<Date> dates = new HashSet<>();
		for (ManagedObject timeLineMo : timeLineMos) {
			Date openDate = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
			Date closeDate = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);
			dates.add(openDate);
			if (closeDate != null) {
				dates.add(closeDate);
			}
		}
		// MIN_DATE adds a leading boundary, so the span before the earliest begin date is a period
		// too.
		dates.add(DateUtils.MIN_DATE);

		List<Date> sortedDates = new ArrayList<>(dates);
		Collections.sort(sortedDates);

		Date previousDate = null;
		for (Date date : sortedDates) {
			// Each consecutive pair forms a period. For begin dates Jan 1 and Feb 1 and one end
			// date Mar 1, the boundaries MIN, Jan 1, Feb 1, Mar 1 give three closed periods, plus
			// the open one from Mar 1.
			if (previousDate != null) {
				TimeLine timeLine = new TimeLine(previousDate, date);
				final Integer count = getReleaseCount(timeLineMos, timeLine);
				releaseCountByPeriod.put(timeLine, count);
			}
			previousDate = date;
		}
		// Open-ended period after the last known date
		TimeLine timeLine = new TimeLine(previousDate, null);
		final Integer count = getReleaseCount(timeLineMos, timeLine);
		releaseCountByPeriod.put(timeLine, count);

		return releaseCountByPeriod;
	}

	private Integer getReleaseCount(List<ManagedObject> timeLineMos, final TimeLine timeLine) {
		MoFilter moFilter = new MoFilter() {
			@Override
			public boolean accept(ManagedObject timeLineMo) {
				Date beginDate = timeLineMo.get(TypologyGroupTimeLineType.BEGIN_DATE);
				Date endDate = timeLineMo.get(TypologyGroupTimeLineType.END_DATE);
				// A row counts when DateUtils places the period's begin or its end strictly within
				// the row's dates; the exact boundary rules belong to DateUtils.
				return DateUtils.isStrictlyMaxBetween(timeLine.getBeginDate(), beginDate, endDate)
						|| DateUtils.isStrictlyMinBetween(timeLine.getEndDate(), beginDate, endDate);
			}
		};
		List<ManagedObject> includeddTimeLineMos = MoUtils.filter(timeLineMos, moFilter);
		return includeddTimeLineMos.size();
	}
}
