/*
 * Hosts an inspection purge panel fixed to the yield-curve inspection type inside a purge frame.
 * getPurgePanel creates and stores the panel, so initializeSelection and purge depend on it having
 * run. The frame has no editable state, so isModified and commit both return false.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TInspectionTypeType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class YieldCurveInspectionPurgeFrame extends AbstractPurgeIFrame {

    private InspectionPurgePanel panel;

    public YieldCurveInspectionPurgeFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("yield.curve.inspection.purge.title"),
                YieldCurveInspectionPurgeFrame.class.getName());
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    @FrameInit
    public void initializeSelection(Date beginDate, Date endDate, Integer entityId) {
        // Passes the yield-curve type id along with the dates and entity, so the panel's type
        // stays the one it was built with.
        panel.initializeSelection(beginDate, endDate, entityId, TInspectionTypeType.MO_YIELD_CURVE.getId());
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        // Stores the panel so that later selection and purge calls reach the same instance.
        panel = new InspectionPurgePanel(isGipsAlone(), moAccess, TInspectionTypeType.MO_YIELD_CURVE.getId());
        return panel;
    }

}
