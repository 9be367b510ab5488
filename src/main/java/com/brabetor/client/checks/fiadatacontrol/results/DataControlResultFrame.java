/*
 * Internal frame that holds a single DataControlResultPanel, built from the moAccess that the
 * parent frame provides. showResults passes the filter criteria to that panel for applying.
 * isModified and commit both return false, so the frame reports no unsaved changes and commits
 * nothing.
 */
package com.brabetor.client.checks.fiadatacontrol.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteria;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Present results of a data control.<br>
 * Displayed results are the results of the filter applied to results (see {@link #showResults(FilterCriteria)})
 */
public class DataControlResultFrame extends ATRInternalFrame {

    private static final int WIDTH = 900;
    private final DataControlResultPanel panel;

    public DataControlResultFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        this.panel = new DataControlResultPanel(moAccess);

        setTitle(ATRResource.getString("fiaDataControls") + " - " + ATRResource.getString("Restitution"));
        getContentPane().add(panel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("fiaDataControlResults"));

        // Width stays at 900 px; the height can shrink to 550 px but starts at 630 px, since
        // pack() uses the preferred size.
        setMinimumSize(new Dimension(WIDTH, 550));
        setPreferredSize(new Dimension(WIDTH, 630));

        pack();
    }

    public void showResults(FilterCriteria criteria) {
        panel.setAndApplyFilter(criteria);
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }
}
