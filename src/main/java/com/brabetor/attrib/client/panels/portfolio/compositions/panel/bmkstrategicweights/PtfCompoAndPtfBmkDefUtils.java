/*
 * Builds aggregated portfolio benchmark definitions, each keyed by parent portfolio, child
 * portfolio and begin date, from the composition rows of one portfolio held in a MoSet. The
 * distinct begin and end dates of all compositions are sorted and walked in consecutive pairs.
 * Each interval gets one definition per composition that overlaps it, and the last date gets one
 * per composition with no end date. On a first build the definitions are simply created; on a
 * resync, definitions found again are struck from a pending list, and the ones left over are
 * deleted unless some composition still covers their begin date.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.mo.utils.filter.StrictlyGreaterThanFilter;
import com.brabetor.core.mo.utils.filter.StrictlyLesserThanFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.AggregatedPortfolioBmkDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class PtfCompoAndPtfBmkDefUtils {

	/**
	 * Chooses between a first build and a resync. The emptiness test below counts definitions of
	 * any parent portfolio in the set, not only those of portfMo.
	 */
	public static void synchronize(final MoSet moSet, final ManagedObject portfMo) {
		if(moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE).isNotEmpty()) {
			synchronizeExistingSettings(moSet, portfMo);
		} else {
			createNewBmkSettings(moSet, portfMo);
		}
	}

	/**
	 * This method checks if there are existing compositions at the portfolio date.
	 */
	static boolean hasAPortfolioCompoAtThisDate(final ManagedObject selectedMo, final MoSet moSet) {
		// The answer comes from the begin and end dates of the selected row in the
		// strategic-weights date table; a composition starting exactly on beginDate is enough on
		// its own.
		final Date beginDate = selectedMo.get(BmkStrategicWeightsPanel.PortfolioCompoDateType.BEGIN_DATE);
		// begin date is exactly in a portfolio composition
		if(moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.BEGIN_DATE, beginDate)) {
			return true;
		}

		// This branch is taken when every composition has an end date, meaning none is open-ended.
		if(!moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, null)) { 
			// end date is exactly in a portfolio composition
			if(moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, beginDate)) { 
				// Some composition ends on beginDate here, so the row only counts if its own end
				// date is also some composition's end date; otherwise control falls through to the
				// final false.
				final Date endDate = selectedMo.get(BmkStrategicWeightsPanel.PortfolioCompoDateType.END_DATE);
				// begin date is not in a composition, but end date is in a composition
				if(moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, endDate)) {
					return true;
				}
				// date period is over several days without compo begin date or end date
			} else {
				// No composition ends on beginDate, so the row is accepted.
				return true;
			}
		} else {
			// With an open-ended composition present, the row counts only if some composition ends
			// exactly on beginDate.
			return moSet.hasObjects(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, beginDate);
		}
		return false;
	}

	/**
	 * Returns the compositions that begin on or before beginDate and either have no end date or
	 * end after it, optionally limited to one child portfolio, where null means all.
	 * deleteRemainingSettings uses it to tell whether a leftover definition is still backed by a
	 * composition.
	 */
	static MoList getValidCompo(final Date beginDate, final Integer childPtfId, final MoSet moSet) {
		MoFilter childPtfFilter = MoFilter.ALL;
		if(childPtfId != null) {
			childPtfFilter = new MoFieldFilter(PortfolioCompositionType.CHILD_PTF_ID, childPtfId);
		}
		final MoList mos = new MoList();
		final MoList ptfCompoMos = moSet.getAll(
				PortfolioCompositionType.INSTANCE, 
				new AndFilter(
						new LesserThanFilter(PortfolioCompositionType.BEGIN_DATE, beginDate),
						childPtfFilter
				)
		);
		if(ptfCompoMos.isEmpty()) {
			return mos;
		}
		for(final ManagedObject ptfCompoMo : ptfCompoMos) {
			if(ptfCompoMo.get(PortfolioCompositionType.END_DATE) == null) {
				mos.add(ptfCompoMo);
			}
			if(DateUtils.isAfter(ptfCompoMo.get(PortfolioCompositionType.END_DATE), beginDate)) {
				mos.add(ptfCompoMo);
			}
		}
		return mos;
	}

	/**
	 * Example: composition A from Jan 1 to Mar 1 and B from Feb 1 with no end give the dates Jan
	 * 1, Feb 1 and Mar 1. The pair (Jan 1, Feb 1) yields A at Jan 1 with weight 1, and (Feb 1, Mar
	 * 1) yields A and B at Feb 1 without a weight. The tail then yields B at Mar 1 with weight 1.
	 */
	private static void createNewBmkSettings(final MoSet moSet, final ManagedObject portfMo) {
		final MoList compoMos = moSet.getAll(PortfolioCompositionType.INSTANCE);
		final List<Date> datesFromCompoMos = getDatesFromCompoMos(compoMos);
		Date beginDate = null;
		for(final Date dateFromCompoMo : datesFromCompoMos) {
			// The first date only opens the first interval; each later date closes the current
			// interval and opens the next one.
			if(beginDate == null) {
				beginDate = dateFromCompoMo;
				continue;
			}
			createWeightDefMos(portfMo, compoMos, beginDate, dateFromCompoMo, moSet);
			beginDate = dateFromCompoMo;
		}
		// beginDate is still null only when there are no compositions, and then nothing is
		// created. If no composition is open-ended, the tail lookup matches no rows and adds
		// nothing.
		if(beginDate != null) {
			final MoList lastCompoMos = moSet.find(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, null);
			createBmkDef(portfMo, beginDate, lastCompoMos, moSet);
		}
	}

	/**
	 * Runs the same walk as createNewBmkSettings, but ptfBmkSettingMos starts as every definition
	 * of this parent and serves as a pending list. synchronize removes each definition it meets
	 * again, so after the walk the list holds only definitions that match no current interval.
	 */
	private static void synchronizeExistingSettings(final MoSet moSet, final ManagedObject portfMo) {
		final MoList compoMos = moSet.getAll(PortfolioCompositionType.INSTANCE);
		final List<Date> datesFromCompoMos = getDatesFromCompoMos(compoMos);
		final MoList ptfBmkSettingMos = moSet.getAll(AggregatedPortfolioBmkDefinitionType.INSTANCE,
				new MoFieldFilter(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, portfMo.get(PortfolioType.ID)));
		Date beginDate = null;
		for(final Date dateFromCompoMo : datesFromCompoMos) {
			if(beginDate == null) {
				beginDate = dateFromCompoMo;
				continue;
			}
			final MoList validCompoMos = getValidCompoMos(compoMos, beginDate, dateFromCompoMo);
			synchronize(moSet, portfMo, ptfBmkSettingMos, beginDate, validCompoMos);
			beginDate = dateFromCompoMo;
		}
		if(beginDate != null) {
			final MoList lastCompoMos = moSet.find(PortfolioCompositionType.INSTANCE, PortfolioCompositionType.END_DATE, null);
			synchronize(moSet, portfMo, ptfBmkSettingMos, beginDate, lastCompoMos);
		}
		// This step must follow the walk. A leftover definition is deleted only if getValidCompo
		// finds no composition for its child at its begin date.
		deleteRemainingSettings(moSet, ptfBmkSettingMos);
	}

	private static void deleteRemainingSettings(final MoSet moSet, final MoList ptfBmkSettingMos) {
		for(final ManagedObject ptfBmkSettingMo : ptfBmkSettingMos) {
			final Date beginDate = ptfBmkSettingMo.get(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE);
			final Integer childPtfId = ptfBmkSettingMo.get(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID);
			final MoList mos = getValidCompo(beginDate, childPtfId, moSet);
			if(mos.isEmpty()) moSet.delete(ptfBmkSettingMo.getKey());
		}
	}

	/**
	 * For each composition of one interval, builds the definition key. A missing definition is
	 * created, with weight 1 if it is the interval's only composition. An existing one is kept and
	 * taken off the pending list so deleteRemainingSettings skips it; its weight is not touched.
	 */
	private static void synchronize(final MoSet moSet, final ManagedObject portfMo,
			final MoList ptfBmkSettingMos, final Date beginDate, final MoList validCompoMos) {
		for(final ManagedObject validCompoMo : validCompoMos) {
			final Key settingKey = KeyBuilder.init(AggregatedPortfolioBmkDefinitionType.INSTANCE)
					.set(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, portfMo.get(PortfolioType.ID))
					.set(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, validCompoMo.get(PortfolioCompositionType.CHILD_PTF_ID))
					.set(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, beginDate).getKey();
			final ManagedObject settingMo = moSet.findMo(settingKey);
			if(settingMo == null) {
				moSet.create(settingKey);
				if(validCompoMos.size() == 1) {
					moSet.update(settingKey, AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT, 1.);
				}
			} else {
				ptfBmkSettingMos.remove(settingKey);
			}
		}
	}

	/**
	 * The HashSet drops repeated dates, for example an end date equal to the next composition's
	 * begin date, so each boundary appears once. Null end dates are skipped, and the sort gives
	 * ascending order.
	 */
	private static List<Date> getDatesFromCompoMos(final MoList compoMos) {
		final Set<Date> compoDates = new HashSet<>();
		for(final ManagedObject compoMo : compoMos) {
			compoDates.add(compoMo.get(PortfolioCompositionType.BEGIN_DATE));
			final Date date = compoMo.get(PortfolioCompositionType.END_DATE);
			if(date == null) {
				continue;
			}
			compoDates.add(date);
		}
		final List<Date> compoDatesList = new ArrayList<>(compoDates);
		Collections.sort(compoDatesList);
		return compoDatesList;
	}

	private static void createWeightDefMos(final ManagedObject portfMo, final MoList compoMos, final Date beginDate, final Date endDate, final MoSet moSet) {
		final MoList filteredCompoMos = getValidCompoMos(compoMos, beginDate, endDate);
		createBmkDef(portfMo, beginDate, filteredCompoMos, moSet);
	}

	/**
	 * Keeps the compositions that overlap the half-open interval [beginDate, endDate): they begin
	 * before endDate and end after beginDate or never. A composition ending exactly on beginDate
	 * is excluded, as is one beginning on endDate.
	 */
	private static MoList getValidCompoMos(final MoList compoMos, final Date beginDate, final Date endDate) {
		return MoUtils.filter(compoMos, 
				new AndFilter(
						new StrictlyLesserThanFilter(PortfolioCompositionType.BEGIN_DATE, endDate),
						new OrFilter(
								new IsNullFilter(PortfolioCompositionType.END_DATE),
								new StrictlyGreaterThanFilter(PortfolioCompositionType.END_DATE, beginDate)
						)
				)
		);
	}

	/**
	 * Also serves the final open-ended interval. Definitions already in the set are skipped, so
	 * running it again adds no duplicates.
	 */
	private static void createBmkDef(final ManagedObject portfMo, final Date beginDate, final MoList lastCompoMos, final MoSet moSet) {
		for(final ManagedObject lastCompoMo : lastCompoMos) {
			final ManagedObject aggregatedPtfBmkDefMo =
					ManagedObjectBuilder.init(AggregatedPortfolioBmkDefinitionType.INSTANCE)
					.set(AggregatedPortfolioBmkDefinitionType.PARENT_PORTF_ID, portfMo.get(PortfolioType.ID))
					.set(AggregatedPortfolioBmkDefinitionType.CHILD_PORTF_ID, lastCompoMo.get(PortfolioCompositionType.CHILD_PTF_ID))
					.set(AggregatedPortfolioBmkDefinitionType.BEGIN_DATE, beginDate).getMo();
			if(moSet.contains(aggregatedPtfBmkDefMo.getKey())) {
				continue;
			}
			moSet.create(aggregatedPtfBmkDefMo.getKey());
			// The weight test uses the size of the whole list, so only a sole composition in the
			// interval gets weight 1.
			if(lastCompoMos.size() == 1) {
				moSet.update(aggregatedPtfBmkDefMo.getKey(), AggregatedPortfolioBmkDefinitionType.BMK_WEIGHT, 1.);
			}
		}
	}
}
