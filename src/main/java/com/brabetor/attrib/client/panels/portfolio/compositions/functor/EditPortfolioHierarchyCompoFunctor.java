/*
 * Edits one composition line in the set with a begin/end date pair. check runs the LOM checker for
 * the line's parent portfolio and stores its message. process changes a differing begin date by
 * deleting the composition and its detail rows and recreating them under keys built with the new
 * date, then writes the end date on the surviving key. It returns a one-element key list. The
 * getters expose the parent id, the composition object and its child portfolio id, and two of them
 * return null or empty when no composition is held.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.functor;

import com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks.LOMCompositionLineChecker;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.impact.PortfolioCompoHierarchyChangeTracker;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioCompositionDetails;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class EditPortfolioHierarchyCompoFunctor implements ApplyPortfolioCompoFunctor {

	private final MoSet moSet;
	/**
	 * May be null; getParentPtfId and getSelectedPtfIds guard against that.
	 */
	private final ManagedObject selectedPtfCompoMo;
	private final PortfolioCompoHierarchyChangeTracker changeTracker;
	
	/**
	 * Null until check runs; each check call overwrites it.
	 */
	private String errorMessage;

	public EditPortfolioHierarchyCompoFunctor(final MoSet moSet, final ManagedObject selectedPtfCompoMo, final PortfolioCompoHierarchyChangeTracker changeTracker) {
		this.moSet = moSet;
		this.selectedPtfCompoMo = selectedPtfCompoMo;
		this.changeTracker = changeTracker;
	}
	
	@Override
	public boolean check(final Date beginDate, final Date endDate) {
		final Integer compositeId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		errorMessage = LOMCompositionLineChecker
				.init(compositeId, moSet)
				.runForEdit(selectedPtfCompoMo, beginDate, endDate)
				.getErrorMessage();
		// True only when the checker produced no message.
		return errorMessage == null;
	}

	@Override
	public List<Key> process(final Date beginDate, final Date endDate) {
		Key ptfCompoMoKey = selectedPtfCompoMo.getKey();
		// A null begin date, or one equal to the stored date, keeps the original key.
		if (beginDate != null) {
			final Date oldBeginDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
			if (!DateUtils.equals(beginDate, oldBeginDate)) {
				ptfCompoMoKey = deleteAndCreatePtfCompoMoWithNewBeginDate(selectedPtfCompoMo, beginDate);
			}
		}
		// The caller's end date is written as given, null included, on the original or recreated
		// key.
		moSet.update(ptfCompoMoKey, PortfolioHierarchyCompositionType.END_DATE, endDate);
		final List<Key> compoKeys = new ArrayList<Key>();
		// The list holds exactly one key: the original or the recreated one.
		compoKeys.add(ptfCompoMoKey);
		return compoKeys;
	}
	
	@Override
	public Integer getParentPtfId() {
		if (selectedPtfCompoMo == null) {
			return null;
		}
		return selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
	}
	
	@Override
	public MoList getSelectedPtfMos() {
		// Wraps the composition object itself in a one-element list.
		return MoList.singleton(selectedPtfCompoMo);
	}
	
	@Override
	public Set<Integer> getSelectedPtfIds() {
		if (selectedPtfCompoMo == null) {
			return Collections.emptySet();
		}
		// The id returned is the composition's child portfolio id.
		return Collections.singleton(selectedPtfCompoMo.<Integer>get(PortfolioHierarchyCompositionType.CHILD_PTF_ID));
	}
	
	@Override
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Example: parent 10, child 20, begin date moved from 1 Jan to 1 Feb, details for shares 1 and
	 * 2. The new key is (10, 20, 1 Feb), and the tracker gets the old object, {1, 2} and that key.
	 * Detail rows (10, 20, 1 Jan, 1/2) are replaced by (10, 20, 1 Feb, 1/2). The old composition
	 * is then deleted, and the new one is created with the old end date, source holding and AUM
	 * calculation type.
	 */
	private Key deleteAndCreatePtfCompoMoWithNewBeginDate(final ManagedObject selectedPtfCompoMo, final Date newBeginDate) {
		// Read before the composition is deleted, so they can be copied onto the new one.
		final Date oldEndDate = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE);
		final Integer oldSourceHoldingId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID);
		final Integer oldAumCalculationTypeId = selectedPtfCompoMo.get(PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID);
		
		final MoList selectedCompositionDetailsMos = PortfolioCompositionDetails.Utils.getCompositionDetailsMos(selectedPtfCompoMo, moSet);
		
		final Key newPtfCompoKey = KeyBuilder.init(PortfolioHierarchyCompositionType.INSTANCE)
				.set(PortfolioHierarchyCompositionType.PARENT_PTF_ID, selectedPtfCompoMo.<Integer>get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
				.set(PortfolioHierarchyCompositionType.CHILD_PTF_ID, selectedPtfCompoMo.<Integer>get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
				.set(PortfolioHierarchyCompositionType.BEGIN_DATE, newBeginDate).getKey();
		
		// Reported while the old composition and its details are still in the set, passing the
		// distinct share ids.
		changeTracker.addChange(selectedPtfCompoMo, selectedCompositionDetailsMos.getUniqueValues(PortfolioHierarchyCompositionDetailsType.SHARE_ID), newPtfCompoKey);
			
		for (final ManagedObject compositionDetailsMo : selectedCompositionDetailsMos) {
			final Integer shareId = compositionDetailsMo.get(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
			moSet.delete(compositionDetailsMo.getKey());
			final Key newPtfCompoDetailsKey = KeyBuilder.init(PortfolioHierarchyCompositionDetailsType.INSTANCE)
					.set(PortfolioHierarchyCompositionDetailsType.PARENT_PTF_ID, selectedPtfCompoMo.<Integer>get(PortfolioHierarchyCompositionType.PARENT_PTF_ID))
					.set(PortfolioHierarchyCompositionDetailsType.CHILD_PTF_ID, selectedPtfCompoMo.<Integer>get(PortfolioHierarchyCompositionType.CHILD_PTF_ID))
					.set(PortfolioHierarchyCompositionDetailsType.BEGIN_DATE, newBeginDate)
					.set(PortfolioHierarchyCompositionDetailsType.SHARE_ID, shareId).getKey();
			moSet.create(newPtfCompoDetailsKey);
		}
		// Deleted only after all its detail rows have been moved to the new begin date.
		moSet.delete(selectedPtfCompoMo.getKey());
		
		moSet.create(newPtfCompoKey);
		// Copied after create because create is given only the key.
		moSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.END_DATE, oldEndDate);
		moSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.SOURCE_HOLDING_ID, oldSourceHoldingId);
		moSet.update(newPtfCompoKey, PortfolioHierarchyCompositionType.AUM_CALCULATION_TYPE_ID, oldAumCalculationTypeId);
		return newPtfCompoKey;
	}

}
