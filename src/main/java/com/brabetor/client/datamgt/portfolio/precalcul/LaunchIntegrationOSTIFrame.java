/*
 * Hosts the position adjustment launch panel in an internal frame and routes execute to the
 * panel's launch method. Minimum, maximum and preferred sizes are all 700 by 240, and resizing and
 * maximizing are off, so the frame keeps that exact size.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class LaunchIntegrationOSTIFrame extends LaunchInternalFrame {

	private final LaunchIntegrationOSTPanel launchIntegrationOSTPanel;

	public LaunchIntegrationOSTIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);

		// Execute starts enabled; input checks happen only when the panel's launch runs.
		getBtnExecute().setEnabled(true);

		launchIntegrationOSTPanel = new LaunchIntegrationOSTPanel(moAccess);

		setFrameIcon(IconsResource.getImageIcon("Icon.Integration"));
		setTitle(ATRResource.getString("menu.integration.positionAjustment"));
		getContentPane().add(launchIntegrationOSTPanel, BorderLayout.CENTER);
		setMaximizable(false);
		setResizable(false);
		setMinimumSize(new Dimension(700, 240));
		setMaximumSize(new Dimension(700, 240));
		setPreferredSize(new Dimension(700, 240));

		pack();

		// Help context comes from the panel, so the frame and panel share the pre-calculation
		// module.
		setHelpIDProvider(launchIntegrationOSTPanel.getHelpIDProvider());
	}

	/**
	 * Returns the panel's launch result, which is false when validation fails or the user declines
	 * a prompt.
	 */
	public boolean execute() {
		return launchIntegrationOSTPanel.launch();
	}
}
