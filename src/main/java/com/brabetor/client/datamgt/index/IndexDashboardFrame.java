/*
 * Internal frame for the index dashboard. It hosts an IndexDashboardPanel, shows only the Close
 * button, and lets that panel answer isModified and commit. The panel uses the moAccess and
 * read-only flag that this frame has once its superclass constructor returns.
 */
package com.brabetor.client.datamgt.index;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class IndexDashboardFrame extends ATRInternalFrame {

    private IndexDashboardPanel indexDashboardPanel;

    public IndexDashboardFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // moAccess is the inherited field, read after the superclass constructor has run.
        createIndexPanel(moAccess);
    }

    /**
     * Create the index panel with the dashboard.
     */
    private void createIndexPanel(MoAccess moAccess) {
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtOk().setVisible(false);
        getBtClose().setVisible(true);

        // The panel gets the frame's read-only right.
        indexDashboardPanel = new IndexDashboardPanel(moAccess, isRightReadOnly);

        getContentPane().add(indexDashboardPanel, BorderLayout.CENTER);
        setTitle(ATRResource.getString("menu.Index"));

        // The preferred size is set before pack so that pack sizes the frame to it.
        this.setPreferredSize(new Dimension(1000, 630));
        this.pack();
        // The help ID provider comes from the panel, so the panel has to be created first.
        setHelpIDProvider(indexDashboardPanel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        return indexDashboardPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return indexDashboardPanel.commit();
    }
}
