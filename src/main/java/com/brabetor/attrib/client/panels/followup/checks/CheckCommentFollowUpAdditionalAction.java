/*
 * Connects check comment follow-ups, type 416, to the follow-up view. createFollowUpPanel builds a
 * FollowUpCheckCommentPanel with the given definition ids and execution. A click delegates to that
 * panel's static openPDF, so the last selected result's report opens the same way as a
 * double-click inside the panel.
 */
package com.brabetor.attrib.client.panels.followup.checks;

import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

public class CheckCommentFollowUpAdditionalAction implements SpecificFollowUp {

	@Override
	public Integer getType() {
		return 416;
	}

	@Override
	public FollowUpPanel createFollowUpPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
											 final Integer[] treatmentDefIds, final Long execId) {
		return new FollowUpCheckCommentPanel(moAccess, selectionHandler, treatmentDefIds, execId);
	}

	@Override
	public void clickInFollowUpOccured(final ManagedObject treatmentExecMo, final ManagedObject followUpMo,
									   final ManagedObject lastSelectedTreatmentResultMo, final MoSet moSet,
									   final MoAccess moAccess, final Component parent) {
		FollowUpCheckCommentPanel.openPDF(moSet, moAccess, lastSelectedTreatmentResultMo, parent);
	}

}
