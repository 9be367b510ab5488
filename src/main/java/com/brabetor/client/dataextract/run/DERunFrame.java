/*
 * Internal frame that hosts the data extract run panel, showing only a Close button. Modified
 * state and commit are handed to the panel, and opening a produced file first asks the user to
 * confirm.
 */
package com.brabetor.client.dataextract.run;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;

public class DERunFrame extends ATRInternalFrame {

    private final DERunPanel panel;

    @FrameBuilder
    public DERunFrame() {
        // The no-argument form uses the format viewer right and the data extract viewer screen
        // code.
        this(TechUnitRightType.DE_FORMAT_VIEWER, ScreenCodesType.DATA_EXTRACT_VIEWER);
    }

    @FrameBuilder
    public DERunFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getBtApply().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);
        getBtCancel().setVisible(false);
        setTitle(ATRResource.getString("menus.DataExtractRun.name"));
        setFrameIcon(IconsResource.getImageIcon("dataExtractRun"));

        // The callback reads panel only when a file is displayed, after the constructor has
        // assigned it. The confirmation dialog is parented on that panel.
        panel = new DERunPanel(moAccess, unitRightMo, new DERunPanel.DisplayFileFunctor() {
            @Override
            public void displayFile(final File selectedFile) {
                if (MessageDialog.showConfirmDialog(DERunFrame.this.panel, ATRResource.getString("data.extract.open.file.confirmation"))) {
                    // The file's absolute path is passed to the platform opener.
                    SystemPlatformUtil.displayURL(selectedFile.getAbsolutePath());
                }
            }
        });

        getContentPane().add(panel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(860, 630));
        // The minimum size is 860 by 630. The preferred size is the maximum dimension, which pack
        // then applies.
        setPreferredSize(JComponentUtils.MAX_DIMENSION);

        pack();
        // Help IDs come from the panel, so this call has to follow the panel's creation.
        setHelpIDProvider(panel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        return panel.commit();
    }
}
