package com.brabetor.attrib.client.panels.followup.integration;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

/**
 * Follow-up action for type 58; a click does nothing, so the panel is its only behaviour.
 */
public class PriceRevaluationFollowUpAdditionalAction implements SpecificFollowUp {

	@Override
	public Integer getType() {
		return 58;
	}

	@Override
	public FollowUpPanel createFollowUpPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
											 final Integer[] treatmentDefIds, final Long execId) {
		// Treatment definition ids are ignored because the panel is fixed to type 58.
		return new FollowUpPriceRevaluationPreparationPanel(moAccess, selectionHandler, execId);
	}

	@Override
	public void clickInFollowUpOccured(final ManagedObject treatmentExecMo, final ManagedObject followUpMo,
									   final ManagedObject lastSelectedTreatmentResultMo, final MoSet moSet,
									   final MoAccess moAccess, final Component parent) {

	}

}
