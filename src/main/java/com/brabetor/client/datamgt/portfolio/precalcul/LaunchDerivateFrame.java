/*
 * Internal frame for launching the derivatives integration. It places a LaunchDerivatePanel built
 * from the inherited moAccess in the centre and sets a 700 by 220 preferred size with resizing and
 * maximizing disabled. It also reuses the panel's help provider, and execute returns the panel's
 * accept result.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class LaunchDerivateFrame extends LaunchInternalFrame {

	private final LaunchDerivatePanel launchDerivatePanel;

	public LaunchDerivateFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getBtnExecute().setEnabled(true);
		setTitle(ATRResource.getString("menu.Derivates"));
		setFrameIcon(IconsResource.getImageIcon("action_treatment"));
		launchDerivatePanel = new LaunchDerivatePanel(moAccess);
		getContentPane().add(launchDerivatePanel, "Center");
		setPreferredSize(new Dimension(700, 220));
		setResizable(false);
		setMaximizable(false);

		pack();
		setHelpIDProvider(launchDerivatePanel.getHelpIDProvider());
	}

	public boolean execute() {
		return launchDerivatePanel.accept();
	}

}
