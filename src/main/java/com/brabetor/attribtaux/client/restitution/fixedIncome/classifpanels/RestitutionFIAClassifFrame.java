/*
 * Read-only internal frame that hosts the fixed-income classification panel for a result object.
 * It needs the FIA_RESULTS right. The OK button is hidden and the cancel button takes the close
 * label. isModified and commit always return false, so there is nothing to save.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RestitutionFIAClassifFrame extends ATRInternalFrame {

    private final RestitutionFIAClassifPanel restitutionPanel;

    public RestitutionFIAClassifFrame(MoAccess moAccess, ManagedObject resultMo) {
        super(TechUnitRightType.FIA_RESULTS);

        setTitle(ATRResource.getString("fia.result.classif"));
        setName(RestitutionFIAClassifFrame.class.getName());

        // The panel is built from the result object, with the shared TechWrapper instance and the
        // caller's access rights.
        restitutionPanel = RestitutionFIAClassifPanel.initialise(resultMo, TechWrapper.getInstance(), moAccess);
        getContentPane().add(restitutionPanel, BorderLayout.CENTER);

        // Packing first sizes the frame to the panel. The minimum size set afterwards only limits
        // later resizing.
        pack();

        setMinimumSize(new Dimension(400, 200));
        setMaximizable(true);
        setResizable(true);
        setFrameIcon(IconsResource.getImageIcon("action.restitution-taux"));

        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
    }

    /**
     * Delegates to the panel, which selects the given group and instrument after the frame is
     * built.
     */
    public void initialiseSelection(Integer udGroupId, Integer instrId) {
        restitutionPanel.initialiseSelection(udGroupId, instrId);
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

}
