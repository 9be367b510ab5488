/*
 * Internal frame for the multi-period Brinson results of one result object, guarded by the equity
 * attribution results right. The constructor hides OK, relabels cancel as close, and builds a
 * multi-period panel from the result, the parameters, the shared tech wrapper and the frame's
 * moAccess. isModified and commit return false because the screen never saves.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class RestitutionBrinsonMultiPeriodFrame extends ATRInternalFrame {

    /**
     * Constructeur.
     *
     * @param resultMo  : ManagedObject
     * @param parameters: AttributionParameters
     */
    public RestitutionBrinsonMultiPeriodFrame(ManagedObject resultMo, AttributionParameters parameters) {
        super(TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);

        setFrameIcon(IconsResource.getImageIcon("action.restitution-action"));
        btCancel.setText(getBtClose().getText());
        btOk.setVisible(false);
        setTitle(ATRResource.getString("Restitution.brinsonMultiPeriod"));
        RestitutionBrinsonMultiPeriodPanel panelPeriod = new RestitutionBrinsonMultiPeriodPanel(resultMo, parameters, TechWrapper.getInstance(), this.moAccess);
        this.getContentPane().add(panelPeriod, BorderLayout.CENTER);

        this.setMinimumSize(new Dimension(850, 200));
        // The preferred size is the maximum dimension, so pack opens the frame as large as
        // allowed, never narrower than 850.
        this.setPreferredSize(JComponentUtils.MAX_DIMENSION);
        this.setMaximizable(true);
        this.setResizable(true);
        this.pack();
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

}
