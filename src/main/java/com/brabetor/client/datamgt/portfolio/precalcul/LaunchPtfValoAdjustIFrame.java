/*
 * Shows the portfolio valuation adjustment form in a fixed-size internal frame, with the Execute
 * button enabled from the start. The frame builds a LaunchPtfValoAdjustPanel from the inherited
 * moAccess, and execute passes the whole job to that panel's accept.
 */
package com.brabetor.client.datamgt.portfolio.precalcul;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class LaunchPtfValoAdjustIFrame extends LaunchInternalFrame {
    private final LaunchPtfValoAdjustPanel ptfValoAdjustPanel;

    public LaunchPtfValoAdjustIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        getBtnExecute().setEnabled(true);

        ptfValoAdjustPanel = new LaunchPtfValoAdjustPanel(moAccess);

        setFrameIcon(IconsResource.getImageIcon("Icon.Integration"));
        setTitle(ATRResource.getString("menu.integration.ptfValuationAdjustment"));
        getContentPane().add(ptfValoAdjustPanel, BorderLayout.CENTER);

        // pack() below sizes the frame from this 700x220 preferred size, so the size has to be set
        // before pack runs.
        setPreferredSize(new Dimension(700, 220));
        setResizable(false);
        setMaximizable(false);

        pack();

        setHelpIDProvider(ptfValoAdjustPanel.getHelpIDProvider());
    }

    @Override
    public boolean execute() {
        // The panel returns false in several cases, including a failed check and the user
        // declining the all-portfolios confirmation.
        return ptfValoAdjustPanel.accept();
    }

}
