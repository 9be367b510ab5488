/*
 * Hosts the IRR purge panel in a 400 by 200 frame and passes each purge, and any preset date,
 * portfolio and configuration, on to it. The panel field is filled only when the base frame calls
 * getPurgePanel, so initialiseSelection and purge rely on that having happened first.
 */
package com.brabetor.client.datamgt.purge.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class IRRPurgeFrame extends AbstractPurgeIFrame {

    private IRRPurgePanel panel;

    public IRRPurgeFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("irr.purge.title"),
                IRRPurgeFrame.class.getName());
    }

    /**
     * No-argument form used by the frame manager, bound to the IRR purge unit right and screen
     * code.
     */
    @FrameBuilder
    public IRRPurgeFrame() {
        this(TechUnitRightType.PURGE_IRR_RESULTS, ScreenCodesType.PURGE_IRR_RESULTS);
    }

    /**
     * Frame parameters named date, portfId and configId preselect the matching fields of the
     * panel.
     */
    @FrameInit
    public void initialiseSelection(@FrameParameter("date") final Date calculDate, @FrameParameter("portfId") final Integer portfId,
            @FrameParameter("configId") final Integer configId) {
        panel.initialiseSelection(calculDate, portfId, configId);
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        panel = new IRRPurgePanel(moAccess);
        return panel;
    }

    /**
     * Nothing in this frame is edited, so it never reports changes and commit simply returns
     * false.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

}
