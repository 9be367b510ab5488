/*
 * Accepts frequency typology objects that are periods, and only while a firm is selected. The
 * constructor registers the filter as a single-selection listener on firms and reads the current
 * firm, and moSelected keeps that firm up to date. Once a period passes those checks, the final
 * answer comes from a GipsFilterPeriodVisitor dispatched on the frequency id.
 */
package com.brabetor.client.composites.gips.firm.characteristics;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.GipsFilterPeriodVisitor;

class GipsPeriodMoFilter implements MoSingleSelectionListener, MoFilter {
	private ManagedObject selectedFirmMo;

	GipsPeriodMoFilter(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(GipsFirmType.INSTANCE, this);
		// The firm already selected is read at construction, so the filter works before any
		// further selection event arrives.
		selectedFirmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
	}

	@Override
	public boolean accept(ManagedObject mo) {
		// With no selected firm, every object is rejected.
		if (selectedFirmMo == null) {
			return false;
		}
		// A null IS_PERIOD counts as false, so only an explicit TRUE passes.
		if (!Boolean.TRUE.equals(mo.get(TFrequencyType.IS_PERIOD))) {
			return false;
		}
		final GipsFilterPeriodVisitor gipsFilterPeriodVisitor = new GipsFilterPeriodVisitor(mo);
		TFrequencyType.visit(mo.get(TFrequencyType.ID), gipsFilterPeriodVisitor);
		return gipsFilterPeriodVisitor.isAccepted();
	}

	@Override
	public void moSelected(ManagedObject mo) {
		selectedFirmMo = mo;
	}
}
