package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Génère une frame d'affiche de simulation en consultation avec un panel de simulation
 */
public class RiskAmpereRestitutionSimpleFrame extends ATRInternalFrame {
    /**
     * The panel is built editable even though the frame hides its accept button, so nothing
     * entered there is ever committed.
     */
    private static final boolean IS_NOT_READ_ONLY = false;

    public RiskAmpereRestitutionSimpleFrame(ManagedObject unitRightMo, ManagedObject codeMo) {

        super(unitRightMo, codeMo);

        /* Hack: read-only frame: hide the accept button and rename the cancel button into a close button */
        btCancel.setText(getBtClose().getText());
        // With the accept button hidden and commit returning false, the renamed cancel button is
        // the only way to leave the frame.
        btOk.setVisible(false);

        /* content */
        final RiskAmpereRestitutionSimplePanel riskAmpereSimplePanel = new RiskAmpereRestitutionSimplePanel(moAccess, TechWrapper.getInstance() , IS_NOT_READ_ONLY);
        getContentPane().add(riskAmpereSimplePanel, BorderLayout.CENTER);

        /* setting frame settings */
        final Dimension dimension = new Dimension(700, 630);
        setPreferredSize(dimension);
        setMinimumSize(new Dimension(700, 400));
        setMaximizable(true);
        setResizable(true);
        setTitle(ATRResource.getString("RiskAmpereRestitutionSimpleFrame.results"));
        pack();
    }

    @Override
    protected boolean isModified() {
        // Never reports changes, so closing never prompts to save.
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }
}
