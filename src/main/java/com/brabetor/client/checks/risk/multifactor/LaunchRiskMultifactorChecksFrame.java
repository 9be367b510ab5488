/*
 * Shows the risk multifactor check as an internal frame that hosts one check panel and offers only
 * Execute and Close buttons, with execution handed to that panel's commit.
 */
package com.brabetor.client.checks.risk.multifactor;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Class that displays the internal frame for the risk multifactor check
 */
public class LaunchRiskMultifactorChecksFrame extends LaunchInternalFrame {

    private final LaunchRiskMultifactorChecksPanel checkRiskMultiFactorPanel;

    /**
     * constructor
     *
     * @param unitRightMo unit right mo
     * @param codeMo code mo
     */
    public LaunchRiskMultifactorChecksFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        this.setTitle(ATRResource.getString("menu.data.consistency.checks") + " - " + ATRResource.getString("check.risk.multifactor"));
        // The panel reads the inherited moAccess, which is only usable once the superclass
        // constructor has run above.
        this.checkRiskMultiFactorPanel = new LaunchRiskMultifactorChecksPanel(this.moAccess, new MoSelectionHandler());
        this.getContentPane().add(this.checkRiskMultiFactorPanel, BorderLayout.CENTER);
        // buttons
        this.getPnCommand().removeAll();
        // Clearing first drops any command buttons the superclass added, so only these two remain.
        this.getPnCommand().add(this.getBtnExecute());
        this.getPnCommand().add(this.getBtnClose());
        this.setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        this.setPreferredSize(new Dimension(700,580));
        this.setMaximizable(false);
        this.setResizable(true);
        // Packing after the preferred size is set lays the frame out at 700 by 580.
        this.pack();
    }

    @Override
    protected boolean execute() {
        // Whatever commit reports is returned unchanged as the execute outcome.
        return this.checkRiskMultiFactorPanel.commit();
    }
}
