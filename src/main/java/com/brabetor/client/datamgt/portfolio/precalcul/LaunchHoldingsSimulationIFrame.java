/*
 * Hosts the holdings simulation panel in an internal launch frame and routes the frame's execute
 * action to it. The constructor enables execute, sets the icon and title, and adds a panel built
 * on the inherited moAccess. It then packs to a fixed 700 by 220 size and takes the panel's help
 * context.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class LaunchHoldingsSimulationIFrame extends LaunchInternalFrame {

	private final LaunchHoldingsSimulationPanel panel;

	public LaunchHoldingsSimulationIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		getBtnExecute().setEnabled(true);
		setFrameIcon(IconsResource.getImageIcon("Icon.Integration"));
		setTitle(ATRResource.getString("menu.integration.holdingsSimulation"));

		panel = new LaunchHoldingsSimulationPanel(moAccess);
		getContentPane().add(panel, BorderLayout.CENTER);

		setPreferredSize(new Dimension(700, 220));

		setResizable(false);
		setMaximizable(false);
		pack();

		setHelpIDProvider(panel.getHelpIDProvider());
	}

	/**
	 * Returns the panel's accept result, which is false when a check fails or the user declines
	 * the all-portfolios prompt.
	 */
	protected boolean execute() {
		return panel.accept();
	}
}
