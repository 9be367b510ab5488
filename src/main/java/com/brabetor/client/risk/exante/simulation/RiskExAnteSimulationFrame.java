/*
 * Hosts the ex-ante risk simulation panel in an internal frame, handing it this frame's moAccess
 * and the shared TechWrapper. The frame reports no changes and its commit does nothing.
 */
package com.brabetor.client.risk.exante.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RiskExAnteSimulationFrame extends ATRInternalFrame {

    public RiskExAnteSimulationFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        RiskExAnteSimulationPanel launchPanel = new RiskExAnteSimulationPanel(moAccess, TechWrapper.getInstance());
        // The cancel button is relabelled with the close button's text.
        btCancel.setText(getBtClose().getText());
        getContentPane().add(launchPanel, BorderLayout.CENTER);
        setTitle(ATRResource.getString("risk.exante.Simulation"));
        setPreferredSize(new Dimension(750, 600));
        // pack sizes the frame from the 750 by 600 preferred size set just above.
        pack();
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
