/*
 * Connects assimilation executions to the follow-up view. getType reports id 12,
 * createFollowUpPanel builds a FollowUpAssimilationPanel for the given execution, and clicks in
 * the follow-up view trigger no action.
 */
package com.brabetor.attrib.client.panels.followup.assimilation;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

public class AssimilationFollowUpAdditionalAction implements SpecificFollowUp {

	@Override
	public Integer getType() {
		return 12;
	}

	@Override
	public FollowUpPanel createFollowUpPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
											 final Integer[] treatmentDefIds, final Long execId) {
		// The treatment definition ids are not forwarded, and the panel is built through its
		// single-id constructor for type 12.
		return new FollowUpAssimilationPanel(moAccess, selectionHandler, execId);
	}

	@Override
	public void clickInFollowUpOccured(final ManagedObject treatmentExecMo, final ManagedObject followUpMo,
									   final ManagedObject lastSelectedTreatmentResultMo, final MoSet moSet,
									   final MoAccess moAccess, final Component parent) {
	}

}
