/*
 * Opens the results of the clicked execution for check classification follow-ups, type 43, and
 * builds no follow-up panel, because createFollowUpPanel returns null. On a click it creates an
 * OpenResultsVisitor for the execution, and TreatmentDefinitionType.visit dispatches the visitor
 * for type 43. open then shows the results. Any failure is logged and shown to the user in an
 * error dialog over the parent component.
 */
package com.brabetor.attrib.client.panels.followup.checks;

import com.brabetor.attrib.client.panels.batch.OpenResultsVisitor;
import com.brabetor.client.tech.processes.followup.FollowUpPanel;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

import java.awt.Component;

import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CheckClassificationFollowUpAdditionalAction implements SpecificFollowUp {

	/**
	 * The logger is shared by every instance and records only the failures caught in
	 * clickInFollowUpOccured.
	 */
	private static final Log LOG = LogFactory.getLog(CheckClassificationFollowUpAdditionalAction.class);

	@Override
	public Integer getType() {
		return 43;
	}

	@Override
	public FollowUpPanel createFollowUpPanel(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId) {
		return null;
	}

	@Override
	public void clickInFollowUpOccured(final ManagedObject treatmentExecMo, final ManagedObject followUpMo,
									   final ManagedObject lastSelectedTreatmentResultMo, final MoSet moSet,
									   final MoAccess moAccess, final Component parent) {
		try {
			OpenResultsVisitor openResultsVisitor =
					new OpenResultsVisitor(treatmentExecMo, new FrameProviderFactory(), moAccess);
			// visit runs before open, so the visitor has been dispatched for this handler's type
			// id before the results are opened.
			TreatmentDefinitionType.visit(getType(), openResultsVisitor);
			openResultsVisitor.open();
		} catch (Exception e) {
			// Any failure while opening results is logged and reported to the user, so the click never
			// raises an error in the follow-up view.
			LOG.error("Unable to open the results of the selected execution", e);
			JOptionPane.showMessageDialog(parent, "Unable to open the results of the selected execution.",
					"Error", JOptionPane.ERROR_MESSAGE);
		}
	}

}
