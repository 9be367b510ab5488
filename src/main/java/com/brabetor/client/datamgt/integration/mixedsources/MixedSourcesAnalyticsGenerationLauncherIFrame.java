/*
 * Opens an internal frame that wraps a launcher panel for mixed-source analytics generation in a
 * fixed-size, non-resizable window. Running the frame's action delegates entirely to the panel's
 * commit, which validates the inputs and starts the batch.
 */
package com.brabetor.client.datamgt.integration.mixedsources;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class MixedSourcesAnalyticsGenerationLauncherIFrame extends LaunchInternalFrame {

    /**
     * Field initializers run only after the superclass constructor returns, so the inherited
     * moAccess is read once LaunchInternalFrame has finished building.
     */
    private final MixedSourcesAnalyticsGenerationLauncherPanel launcherPanel = new MixedSourcesAnalyticsGenerationLauncherPanel(moAccess);

    public MixedSourcesAnalyticsGenerationLauncherIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setFrameIcon(IconsResource.getImageIcon("execute-icon-btn"));
        setTitle(ATRResource.getString("MixedSourcesAnalyticsGeneration"));
        getContentPane().add(launcherPanel, BorderLayout.CENTER);
        // The preferred size is set before pack(), so pack() lays the frame out at 400 by 250
        // rather than at the content's natural size.
        setPreferredSize(new Dimension(400, 250));
        setResizable(false);
        setMaximizable(false);
        pack();
    }

    /**
     * Returns false when validation fails or the launch throws, since commit reports each problem
     * in a dialog itself.
     */
    protected boolean execute() {
        return launcherPanel.commit();
    }

}
