package com.brabetor.client.datamgt.purge.risk;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * No FrameBuilder constructor, so callers must supply the access right and help code.
 */
public class RiskExAntePurgeIFrame extends AbstractPurgeIFrame {

    private RiskPurgePanel panel;

    /**
     * Constructor
     *
     * @param unitRightMo {@link TechUnitRightType} object allowing the access right on the menu
     * @param codeMo      {@link ScreenCodesType} for the help
     */
    public RiskExAntePurgeIFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo,
                new Dimension(400, 200),
                codeMo,
                ATRResource.getString("purge.risk.exante.confirm.dialog-title"),
                RiskExAntePurgeIFrame.class.getName());
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // All the purge is managed by the panel; 25 is the ex ante risk treatment
        panel = new RiskPurgePanel(moAccess, 25);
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
