/*
 * Internal frame that hosts the panel for launching a recompute of valuations. The frame's execute
 * action delegates straight to the panel's launch method.
 */
package com.brabetor.client.impact.impact.recompute;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class LaunchRecomputeValuationsFrame extends LaunchInternalFrame {
	private final LaunchRecomputeValuationsPanel launchRecomputeValuationsPanel;
	
	public LaunchRecomputeValuationsFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setTitle(ATRResource.getString("impact.recalculate.valuations"));
		setFrameIcon(IconsResource.getImageIcon("action_treatment"));
		launchRecomputeValuationsPanel = new LaunchRecomputeValuationsPanel(moAccess);
		getContentPane().add(launchRecomputeValuationsPanel, BorderLayout.CENTER);
		// Packs to the panel's preferred size before fixing the size, because the frame cannot be
		// resized or maximized afterwards.
		pack();
		setResizable(false);
		setMaximizable(false);
	}

	/**
	 * Always returns true, because the panel's launch returns true even when the batch call fails.
	 */
	@Override
	protected boolean execute() {
		return launchRecomputeValuationsPanel.launch();
	}

}
