/*
 * Opens a fixed-size internal frame holding a LaunchCashPanel built on the frame's inherited
 * moAccess. Its execute action hands all validation and launching to the panel's accept and
 * returns that boolean unchanged.
 */
package com.brabetor.client.datamgt.integration;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Container;

public class LaunchCashFrame extends LaunchInternalFrame {
    
    private final LaunchCashPanel launchCashPanel;

    public LaunchCashFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // The execute button is enabled from the start; inputs are checked only later, inside the
        // panel's accept.
        getBtnExecute().setEnabled(true);

        launchCashPanel = new LaunchCashPanel(moAccess);
        
        setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        setTitle(ATRResource.getString("CashCreation"));
        final Container contentPane = getContentPane();
        contentPane.add(launchCashPanel, BorderLayout.CENTER);
        setMaximizable(false);
        setResizable(false);
        pack();

        setHelpIDProvider(launchCashPanel.getHelpIDProvider());
    }

    public boolean execute() {
        return launchCashPanel.accept();
    }

}
