/*
 * Internal frame that shows the instrument versioning launcher panel and runs it. The panel is
 * given a launcher lambda that forwards the five user choices, plus the current user's id, to the
 * data management batch wrapper. When the frame executes, it delegates to the panel's commit, so
 * validation and error dialogs happen there.
 */
package com.brabetor.client.datamgt.integration.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class InstrumentVersioningLauncherIFrame extends LaunchInternalFrame {
	/**
	 * Field initialisers run before the constructor body, but the lambda reads moAccess only when
	 * launch is called, so it uses the frame's access at that moment.
	 */
	private final InstrumentVersioningLauncherPanel launcherPanel = new InstrumentVersioningLauncherPanel(
		(creationOnly, scopeModifiedOnly, processPrimarySources, processAllMixedSources, mixedSourceIds) -> DataMgtBatchWrapper.getInstance().launchIntegration(moAccess.getUserId(), creationOnly,
				scopeModifiedOnly, processPrimarySources, processAllMixedSources, mixedSourceIds)
			, moAccess);

	public InstrumentVersioningLauncherIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		setFrameIcon(IconsResource.getImageIcon("execute-icon-btn"));
		setTitle(ATRResource.getString("instrument.generation.launch.panel"));
		getContentPane().add(launcherPanel, BorderLayout.CENTER);
		setPreferredSize(new Dimension(300, 280));
		setResizable(false);
		setMaximizable(false);
		pack();
		// The help context comes from the panel so frame and panel share one help screen.
		setHelpIDProvider(launcherPanel.getHelpIDProvider());
	}

	/**
	 * Returns commit's result: false when sources are missing or the launch throws, true after a
	 * successful launch.
	 */
	protected boolean execute() {
		return launcherPanel.commit();
	}

}
