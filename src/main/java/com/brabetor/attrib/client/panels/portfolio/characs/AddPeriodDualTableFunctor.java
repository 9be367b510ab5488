/*
 * Drives a dual-table picker of frequency periods and records what the user adds or removes. The
 * constructor seeds the selected period IDs from two sources: the periods referenced by
 * threshold-check records already in the moSet, and the displayed periods that have no threshold
 * yet. addMo and removeMo then change that selection and keep two pending lists, which a caller
 * reads through the getters to apply the changes. isAssociated queries the moSet again on each
 * call, so it always reflects the current ID list.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.dualtable.JMoDualTablePanel;
import com.brabetor.metamodel.gips.GipsThresholdCheckType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class AddPeriodDualTableFunctor implements JMoDualTablePanel.DualTableFunctor {

	private final MoSet moSet;

	/**
	 * Holds the IDs of the periods currently on the selected side of the panel; addMo and removeMo
	 * change it, and isAssociated reads it.
	 */
	private final List<Integer> selectedPeriodIds = new ArrayList<>();
	/**
	 * Holds the periods the user added in this session; removeMo takes a period back out of this
	 * list.
	 */
	private final MoList periodMosToAdd = new MoList();
	private final MoList periodMosToDelete = new MoList();

	private final MoStringifier periodStringifier;
	private final MoDescriptionHandler descriptionHandler;

	/**
	 * Construtor
	 * 
	 * @param moSet
	 * @param displayedPeriodMosWithoutThreshold
	 * @param periodStringifier
	 * @param descriptionHandler
	 */
	AddPeriodDualTableFunctor(MoSet moSet, Set<ManagedObject> displayedPeriodMosWithoutThreshold,
			MoStringifier periodStringifier, MoDescriptionHandler descriptionHandler) {
		this.moSet = moSet;
		this.periodStringifier = periodStringifier;
		this.descriptionHandler = descriptionHandler;

		MoList threshlodMos = moSet.getAll(GipsThresholdCheckType.INSTANCE);

		final Set<Integer> thresholdPeriodIds = MoUtils.getDistinctValues(threshlodMos,
				GipsThresholdCheckType.PERIOD_ID);
		final Set<Integer> displayedPeriodIdsWithoutThreshold = MoUtils.getDistinctValues(displayedPeriodMosWithoutThreshold,
				TFrequencyType.ID);

		// Merges the two ID sets into one, so a period found in both appears only once: threshold
		// periods {3,5} and displayed periods {5,7} give the selection {3,5,7}.
		thresholdPeriodIds.addAll(displayedPeriodIdsWithoutThreshold);
		selectedPeriodIds.addAll(thresholdPeriodIds);

	}

	@Override
	public ObjectType getLeadingObjectType() {
		return TFrequencyType.INSTANCE;
	}

	@Override
	public void addColumns(JMoTableBuilder builder, boolean isLeftTable) {
		builder.addColumn(descriptionHandler.getName(TFrequencyType.EXT_CODE), TFrequencyType.EXT_CODE).addColumn(
				descriptionHandler.getName(TFrequencyType.EXT_NAME), periodStringifier);
	}

	@Override
	public boolean isAssociated(ManagedObject mo) {
		return getSelectedPeriodMos().contains(mo);
	}

	public MoList getPeriodMosToAdd() {
		return periodMosToAdd;
	}

	public MoList getPeriodMosToDelete() {
		return periodMosToDelete;
	}

	private MoList getSelectedPeriodMos() {
		// Resolves the selected IDs into frequency objects that exist in the moSet; an ID with no
		// matching object is dropped here.
		return moSet.getAll(TFrequencyType.INSTANCE, new InMoFilter(TFrequencyType.ID, selectedPeriodIds));
	}

	@Override
	public void addMo(ManagedObject mo) {

		selectedPeriodIds.add(mo.get(TFrequencyType.ID));

		// A period that was removed earlier and is now added back leaves the delete list, so it
		// never sits in both lists at once. After removeMo(p) and then addMo(p), p is only in
		// periodMosToAdd.
		if (periodMosToDelete.contains(mo)) {
			periodMosToDelete.remove(mo);
		}

		periodMosToAdd.add(mo);
	}

	@Override
	public void removeMo(ManagedObject mo) {

		selectedPeriodIds.remove(mo.get(TFrequencyType.ID));

		// Mirrors addMo: undoes a pending add, but the period is still put in the delete list.
		if (periodMosToAdd.contains(mo)) {
			periodMosToAdd.remove(mo);
		}

		periodMosToDelete.add(mo);
	}

	@Override
	public boolean isDisplayed(ManagedObject mo) {
		// A row is shown only when IS_PERIOD is exactly TRUE, so a null flag hides it; the period
		// with ID 101 is also always hidden.
		return Boolean.TRUE.equals(mo.get(TFrequencyType.IS_PERIOD))
				&& (101 != mo.get(TFrequencyType.ID));
	}

	@Override
	public MoFilter getSourceAdditionalFilter() {
		return new GipsThresholdCheckType.OnlyGipsPeriodFilter();
	}

	@Override
	public MoFilter getDestinationAdditionalFilter() {
		return new GipsThresholdCheckType.OnlyGipsPeriodFilter();
	}

}
