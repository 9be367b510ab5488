/*
 * Internal frame that hosts the asset allocation launch panel. Its public no-argument constructor,
 * marked for the frame builder, takes the unit right and the screen code from
 * ScreenCodeConfig.AA02. The base frame's execute and purge hooks are forwarded to the panel's
 * launch and purge.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

public class AssetAllocationLauncherIFrame extends LaunchInternalFrame {

	private final AssetAllocationLaunchPanel panel;

	@FrameBuilder
	public AssetAllocationLauncherIFrame() {
		this(ScreenCodeConfig.AA02.getUnitRightType(), ScreenCodeConfig.AA02.getScreenCodeType());
	}

	private AssetAllocationLauncherIFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
		// The third argument is the purge-results right. It is passed to the base frame along with
		// the screen's own unit right.
		super(unitRightMo, screenCodeMo, TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT);
		this.panel = new AssetAllocationLaunchPanel(moAccess, isRightReadOnly);
		setTitle(ATRResource.getString("AA02"));
		setFrameIcon(IconsResource.getImageIcon(ScreenCodeConfig.AA02.name()));
		getContentPane().add(this.panel, BorderLayout.CENTER);
		setMaximizable(true);
		setResizable(true);
		pack();
		this.setHelpIDProvider(panel.getHelpIDProvider());
	}

	@Override
	protected boolean execute() {
		// The base frame receives launch's result unchanged, so a false return there is what
		// execute reports.
		return this.panel.launch();
	}

	@Override
	protected void purge() {
		this.panel.purge();
	}
}
