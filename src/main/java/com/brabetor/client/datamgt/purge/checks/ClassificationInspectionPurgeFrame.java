/*
 * Frame for purging classification-assignment inspection results through the shared inspection
 * panel. It is opened either with a given unit right and screen code or by the frame manager
 * through the no-argument constructor. A caller can pass a begin date, end date and entity through
 * the @FrameInit method, which hands them to the panel along with the classification inspection
 * type. Both initializeSelection and purge use the panel created in getPurgePanel, so they rely on
 * it already existing.
 */
package com.brabetor.client.datamgt.purge.checks;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.purge.AbstractPurgeIFrame;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TInspectionTypeType;

import java.awt.Dimension;
import java.util.Date;

import javax.swing.JPanel;

public class ClassificationInspectionPurgeFrame extends AbstractPurgeIFrame {

    private InspectionPurgePanel panel;

    @FrameBuilder
    public ClassificationInspectionPurgeFrame() {
        this(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS, ScreenCodesType.CLASSIF_INSPECTION_PURGE);
    }

    public ClassificationInspectionPurgeFrame(final ManagedObject unitRightMo, final ManagedObject codeMo) {
        super(unitRightMo, new Dimension(400, 200), codeMo, ATRResource.getString("inspection.purge.title"),
                ClassificationInspectionPurgeFrame.class.getName());
    }

    /**
     * No edits are held, so there is never anything to save and commit returns false.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

    @FrameInit
    public void initializeSelection(@FrameParameter("beginDate") final Date beginDate, @FrameParameter("endDate") final Date endDate,
            @FrameParameter("entityId") final Integer entityId) {
        // The type id passed here has to match the one the panel was built with in getPurgePanel,
        // and both use the assignment classification type.
        panel.initializeSelection(beginDate, endDate, entityId, TInspectionTypeType.MO_ASSIGNMENT_CLASSIF.getId());
    }

    @Override
    protected void purge() {
        panel.purge();
    }

    @Override
    protected JPanel getPurgePanel() {
        panel = new InspectionPurgePanel(isGipsAlone(), moAccess, TInspectionTypeType.MO_ASSIGNMENT_CLASSIF.getId());
        return panel;
    }

}
