/*
 * Internal frame for launching the recompute of GIPS composite and firm results after an impact
 * analysis. It wires an EnableFunctor into its panel so the execute button tracks the two
 * calculation checkboxes. On execute it reads the entity, dates and both flags from the panel and
 * passes them to ImpactBatchWrapper. It turns each kind of failure into a matching dialog.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.impact.ImpactBatchWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;

public class RecomputeCompositeAndFirmIFrame extends LaunchInternalFrame {
	private final RecomputeCompositeAndFirmPanel recomputeCompositeAndFirmPanel;

	public RecomputeCompositeAndFirmIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("recalculate.composite.indicators.results"));
		recomputeCompositeAndFirmPanel = new RecomputeCompositeAndFirmPanel(moAccess, isRightReadOnly);
		// The execute button is enabled while at least one of the two calculation checkboxes is
		// checked; with both unchecked there is nothing to launch.
		EnableFunctor enableFunctor = new EnableFunctor() {

			@Override
			public void enableLaunchButton() {
				getBtnExecute().setEnabled(
						recomputeCompositeAndFirmPanel.launchGipsPtfReturnAndCompositeResult()
								|| recomputeCompositeAndFirmPanel.launchGipsPtfReturnAndFirmAUM());
			}
		};
		// Installing the functor also triggers an immediate evaluation, so the button starts in
		// the correct state.
		recomputeCompositeAndFirmPanel.setEnableFunctor(enableFunctor);
		getContentPane().add(recomputeCompositeAndFirmPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(700, 310));
		setResizable(false);
		setMaximizable(false);
		pack();
	}

	@Override
	protected boolean execute() {
		try {
			// Arguments are evaluated left to right, so getEntityId runs first; if it throws
			// CheckException, the batch is never called. The first three boolean flags are fixed
			// at false, and the last two come from the checkboxes.
			ImpactBatchWrapper.getInstance().launchRecomputeAfterImpactAnalysis(recomputeCompositeAndFirmPanel.getEntityId(),
					recomputeCompositeAndFirmPanel.getEntityTypeId(), recomputeCompositeAndFirmPanel.getBeginDate(),
					recomputeCompositeAndFirmPanel.getEndDate(), false, false, false,
					recomputeCompositeAndFirmPanel.launchGipsPtfReturnAndCompositeResult(),
					recomputeCompositeAndFirmPanel.launchGipsPtfReturnAndFirmAUM(), moAccess.getUserId());
			// Returns true only when the launch call completes without throwing; every caught
			// failure falls through to return false.
			return true;
		} catch (EntityAndDatesSelectionPanel.CheckException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
		} catch (BsmApplicationException e) {
			MessageDialog.showMessageDialog(this, e.getFunctionalMessage());
		} catch (Exception e) {
			ExceptionDialog.showException(e);
		}
		return false;
	}
}
