/*
 * Hosts the fees dashboard panel in an internal frame. The frame's modified check and commit are
 * passed through to that panel. The OK button is hidden and replaced by an Apply button that
 * carries the OK icon.
 */
package com.brabetor.client.datamgt.fees;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class FeesDashboardFrame extends ATRInternalFrame {
    
    private FeesDashboardPanel panel;
    
    
    public FeesDashboardFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        createPanel();
    }

    private void createPanel() {
        setTitle(ATRResource.getString("fees.Dashboard"));
        getBtApply().setVisible(true);
        getBtOk().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());
        // The panel gets the frame's moAccess and its read-only flag, so editing follows the
        // user's unit right.
        panel = new FeesDashboardPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(500, 500));
        setPreferredSize(new Dimension(600, 500));
        pack();
    }

    /**
     * The panel is created in the constructor, so it is non-null by the time the frame asks about
     * changes or commits.
     */
    protected boolean isModified() {
        return panel.isModified();
    }
    
    protected boolean commit() {
        return panel.commit();
    }
}
