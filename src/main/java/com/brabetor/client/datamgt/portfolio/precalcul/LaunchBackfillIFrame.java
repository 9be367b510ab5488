/*
 * Internal frame that hosts a backfill launch panel and passes the execute action to it. The
 * constructor enables the execute button and builds the panel from the inherited moAccess. It
 * sizes the frame to 700 by 190 with resizing disabled and reuses the panel's help provider.
 * execute returns whatever the panel's launch reports.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

public class LaunchBackfillIFrame extends LaunchInternalFrame {
	private final LaunchBackfillPanel launchBackfillPanel;

	public LaunchBackfillIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		getBtnExecute().setEnabled(true);
		launchBackfillPanel = new LaunchBackfillPanel(moAccess);
		setFrameIcon(IconsResource.getImageIcon("Icon.Integration"));
		setTitle(ATRResource.getString("menu.backfill"));
		getContentPane().add(launchBackfillPanel, "Center");
		setMaximizable(false);
		setResizable(false);
		JComponentUtils.resizeComponent(this, new Dimension(700, 190));
		pack();
		setHelpIDProvider(launchBackfillPanel.getHelpIDProvider());
	}

	public boolean execute() {
		return launchBackfillPanel.launch();
	}

}
