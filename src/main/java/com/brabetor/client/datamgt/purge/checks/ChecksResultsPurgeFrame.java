/*
 * Frame for purging check results, sized 400 by 200, whose purge panel is the shared inspection
 * panel fixed to the check inspection type. Purge requests go straight to that panel, which exists
 * only after getPurgePanel has run.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TInspectionTypeType;

import java.awt.Dimension;

import javax.swing.JPanel;

public class ChecksResultsPurgeFrame extends AbstractPurgeIFrame {

    private InspectionPurgePanel panel;

    public ChecksResultsPurgeFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("controls.purge.title"),
                ChecksResultsPurgeFrame.class.getName());
    }

    /**
     * No edits are held here, so the frame reports no changes and commit returns false.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // The GIPS-only flag from the base frame and the check type id go to the shared inspection
        // panel, which other frames build with a different type id.
        panel = new InspectionPurgePanel(isGipsAlone(), moAccess, TInspectionTypeType.MO_CHECK.getId());
        return panel;
    }

}
