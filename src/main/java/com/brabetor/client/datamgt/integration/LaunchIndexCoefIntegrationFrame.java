/*
 * Builds an internal frame that puts a LaunchIndexCoefIntegrationPanel on the inherited moAccess
 * and hands its execute action to the panel's commit. The no-argument constructor, marked as the
 * frame builder, fixes the unit right and screen code. The method marked as the frame initialiser
 * forwards an "indexMo" parameter to the panel, so a selection can be preset after construction.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

public class LaunchIndexCoefIntegrationFrame extends LaunchInternalFrame {

    private final LaunchIndexCoefIntegrationPanel panel;

    @FrameBuilder
    public LaunchIndexCoefIntegrationFrame() {
        // Passes the index adjustment launch right and its matching screen code, so the frame can
        // be built without arguments.
        this(TechUnitRightType.LAUNCH_INDEX_ADJUST, ScreenCodesType.IMPORT_PRECALCUL_INDEX_ADJUSTMENT_RUN);
    }

    public LaunchIndexCoefIntegrationFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);

        setTitle(ATRResource.getString("menu.integration.indexCoef"));

        panel = new LaunchIndexCoefIntegrationPanel(moAccess);
        final Container contentPane = getContentPane();
        contentPane.add(panel, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        setMaximizable(false);
        setResizable(false);
        setMinimumSize(new Dimension(1000, 330));
        pack();

        setHelpIDProvider(panel.getHelpIDProvider());
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("indexMo") final ManagedObject indexMo) {
        // The panel is assigned in the constructor, so this must be called only after
        // construction.
        panel.initialiseSelection(indexMo);
    }

    protected boolean execute() {
        return panel.commit();
    }

}
