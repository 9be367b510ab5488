/*
 * Read-only internal window that hosts the restitution panel and passes a portfolio, configuration
 * and calculation date on to it. The OK button is hidden and Cancel is relabelled as Close.
 * isModified and commit both return false, so the frame never reports changes and commits nothing.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RiskAmpereRestitutionFrame extends ATRInternalFrame {
    private final RiskAmpereRestitutionPanel riskAmperePanel;

    public RiskAmpereRestitutionFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Reuses the Close button's text so the one remaining button reads as a close action.
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
        // The final false is passed to the panel constructor as given.
        riskAmperePanel = new RiskAmpereRestitutionPanel(moAccess, TechWrapper.getInstance(), false);
        getContentPane().add(riskAmperePanel, BorderLayout.CENTER);
        Dimension dimension = new Dimension(700, 630);
        setPreferredSize(dimension);
        setMinimumSize(new Dimension(700, 400));
        setMaximizable(true);
        setResizable(true);
        setTitle(ATRResource.getString("RiskAmpereRestitution.results"));
        pack();
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    /**
     * Delegates straight to the panel, which loads its results for this portfolio, configuration
     * and date.
     */
    public void initialiseSelection(Integer portfId, Integer configId, Date calculDate) {
        riskAmperePanel.initialiseSelection(portfId, configId, calculDate);
    }
}
