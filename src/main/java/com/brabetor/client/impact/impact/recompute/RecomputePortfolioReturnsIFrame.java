/*
 * Internal frame for launching the recompute of portfolio returns after an impact analysis. It
 * takes the entity and the date range from its panel and starts the batch through
 * ImpactBatchWrapper with a fixed set of flags. Input, functional and unexpected failures each get
 * their own dialog.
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

public class RecomputePortfolioReturnsIFrame extends LaunchInternalFrame {
	private final RecomputePortfolioReturnsPanel recomputePortfolioReturnsPanel;

	public RecomputePortfolioReturnsIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("recalculate.portfolioReturns.results"));
		// No launch-button callback is installed here, so the execute button's state is left to
		// the base frame.
		recomputePortfolioReturnsPanel = new RecomputePortfolioReturnsPanel(moAccess, isRightReadOnly);
		getContentPane().add(recomputePortfolioReturnsPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(700, 250));
		setResizable(false);
		setMaximizable(false);
		pack();
	}

	@Override
	protected boolean execute() {
		try {

			// Of the five boolean flags, only the third is true. getEntityId is evaluated first,
			// so missing entity input aborts the call before anything is launched.
			ImpactBatchWrapper.getInstance().launchRecomputeAfterImpactAnalysis(recomputePortfolioReturnsPanel.getEntityId(),
					recomputePortfolioReturnsPanel.getEntityTypeId(), recomputePortfolioReturnsPanel.getBeginDate(),
					recomputePortfolioReturnsPanel.getEndDate(), false, false, true, false, false, moAccess.getUserId());
			// Returns true only after a launch with no exception; every caught failure falls
			// through to return false.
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
