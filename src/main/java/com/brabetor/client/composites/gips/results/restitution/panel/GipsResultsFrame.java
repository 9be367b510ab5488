/*
 * Hosts a GipsResultsPanel in an internal frame where OK and Apply are hidden and Cancel is
 * relabelled Close. Modification checks and commits are delegated to the panel. Two FrameInit
 * entry points, chosen by qualifier, forward either composite or firm parameters to the panel so
 * it loads the matching results.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class GipsResultsFrame extends ATRInternalFrame {
    private final GipsResultsPanel gipsResultsPanel;

    @FrameBuilder
    public GipsResultsFrame() {
        // Used by the frame manager; binds the frame to the GIPS results unit right and screen
        // code.
        this(TechUnitRightType.GIPS_RESULTS, ScreenCodesType.GIPS_RESULTS);
    }

    public GipsResultsFrame(final ManagedObject unitRightMo, final ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);

        btCancel.setText(ATRResource.getString("button.Close"));

        btOk.setVisible(false);
        btApply.setVisible(false);

        // Built after super so the inherited moAccess is available; it is passed along with the
        // TechWrapper instance.
        gipsResultsPanel = new GipsResultsPanel(TechWrapper.getInstance(), moAccess);
        getContentPane().add(gipsResultsPanel, BorderLayout.CENTER);
        setAsRestrictedResultFrame(TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS);
        setFrameIcon(IconsResource.getImageIcon("gips.results.chained"));
        setMinimumSize(new Dimension(600, 600));
        setPreferredSize(new Dimension(1000, 600));
        setMaximizable(true);
        setResizable(true);
        setTitle(ATRResource.getString("gips.results.desc"));

        // Packing after the sizes are set lets the 1000 by 600 preferred size take effect.
        this.pack();
    }

    @Override
    protected boolean isModified() {
        return gipsResultsPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return gipsResultsPanel.commit();
    }

    /**
     * Parameters are matched by the names compositeId, compositeGroupId and endDate and forwarded
     * unchanged.
     */
    @FrameInit(qualifier = "GipsCompositeResultsFrame")
    public void showResults(@FrameParameter("compositeId") final Integer compositeId, @FrameParameter("compositeGroupId") final Integer compositeGroupId,
            @FrameParameter("endDate") final Date endDate) {
        gipsResultsPanel.showResults(compositeId, compositeGroupId, endDate);
    }

    /**
     * Firm results take six named parameters, all forwarded in the same order to the panel.
     */
    @FrameInit(qualifier = "GipsFirmResultsFrame")
    public void showFirmResults(@FrameParameter("firmId") final Integer firmId, @FrameParameter("periodId") final Integer periodId, @FrameParameter("currencyId") final Integer currencyId,
            @FrameParameter("returnSettingId") final Integer returnSettingId, @FrameParameter("referenceSlotId") final Integer referenceSlotId, @FrameParameter("calculDate") final Date calculDate) {
        gipsResultsPanel.showFirmResults(firmId, periodId, currencyId, returnSettingId, referenceSlotId, calculDate);
    }
}
