/*
 * Shows guise indicator results in an internal frame around a GuiseRestitutionPanel that queries
 * through the frame's moAccess. It is a results view only: isModified and commit both return
 * false. ResultsFrame callers set its selection through initialiseSelection, which passes the
 * entity type, entity id and date to the panel.
 */
package com.brabetor.client.totalreturn.guise;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.frames.ResultsFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class GuiseRestitutionIFrame extends ATRInternalFrame implements ResultsFrame {

    private final GuiseRestitutionPanel panel;

    public GuiseRestitutionIFrame() {
        // The no-argument constructor uses the guise results right and screen code.
        this(TechUnitRightType.GUISE_RESULTS, ScreenCodesType.RESULTS_GUISE_INDICATORS);
    }

    public GuiseRestitutionIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // Marks the frame as a restricted result frame, tied to the ACCESS_TO_ALL_RESULTS right.
        setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_RESULTS);
        setTitle(ATRResource.getString("guiseIndicatorResult"));
        this.panel = new GuiseRestitutionPanel(moAccess, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        setMinimumSize(new Dimension(900, 600));
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    /**
     * execId is not passed on, so the panel's selection depends only on the other three values.
     */
    public void initialiseSelection(int entityTypeId, int entityId, Date calculDate, Long execId) {
        panel.initialiseSelection(entityTypeId, entityId, calculDate);
    }

}
