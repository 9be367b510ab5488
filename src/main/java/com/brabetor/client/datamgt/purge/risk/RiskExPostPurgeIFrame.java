package com.brabetor.client.datamgt.purge.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

public class RiskExPostPurgeIFrame extends AbstractPurgeIFrame {

    private RiskPurgePanel panel;

    /**
     * Constructor
     *
     * @param unitRightMo {@link TechUnitRightType} object allowing the access right on the menu
     * @param codeMo      {@link ScreenCodesType} for the help
     */
    public RiskExPostPurgeIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo,
                new Dimension(400, 200),
                codeMo,
                ATRResource.getString("purge.risk.expost.confirm.dialog-title"),
                RiskExPostPurgeIFrame.class.getName());
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // All the purge is managed by the panel; 28 is the ex post risk treatment
        panel = new RiskPurgePanel(moAccess, 28);
        return panel;
    }

    protected boolean isModified() {
        // Nothing to be committed here...
        return false;
    }

    protected boolean commit() {
        // Nothing to be committed here...
        return false;
    }

}
