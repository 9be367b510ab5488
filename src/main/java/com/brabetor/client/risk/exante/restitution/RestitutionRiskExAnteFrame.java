/*
 * Internal frame that shows a RestitutionRiskExAntePanel with nothing to save. The cancel button
 * takes the close label and OK is hidden. isModified and commit always return false.
 * initialiseSelection forwards the portfolio, configuration and date range straight to the panel
 * built in the constructor.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RestitutionRiskExAnteFrame extends ATRInternalFrame {

	private final RestitutionRiskExAntePanel riskExAntePanel;

	public RestitutionRiskExAnteFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		btCancel.setText(getBtClose().getText());
		btOk.setVisible(false);

		riskExAntePanel = new RestitutionRiskExAntePanel(moAccess, TechWrapper.getInstance());
		getContentPane().add(riskExAntePanel, BorderLayout.CENTER);

		// Assignations propre à la frame
		Dimension dimension = new Dimension(700, 630);
		// 700x630 is both the preferred and the minimum size, so the frame can be maximised or
		// enlarged but never shrunk below it. pack() runs last, after the content and sizes are
		// set.
		setPreferredSize(dimension);
		setMinimumSize(dimension);
		setMaximizable(true);
		setResizable(true);
		setTitle(ATRResource.getString("RiskExAnteRestitution.results"));
		pack();
	}

	@Override
	protected boolean isModified() {
		return false;
	}

	@Override
	protected boolean commit() {
		return false;
	}

	public void initialiseSelection(Integer portfId, Integer configId, Date beginDate, Date endDate) {
		riskExAntePanel.initSelection(portfId, configId, beginDate, endDate);
	}
}
