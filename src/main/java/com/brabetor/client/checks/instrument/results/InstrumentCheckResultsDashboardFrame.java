/*
 * Internal frame that hosts an InstrumentCheckResultsDashboardPanel, with Close as its only
 * visible button. It never reports changes: isModified and commit both return false, so there is
 * nothing to save.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class InstrumentCheckResultsDashboardFrame extends ATRInternalFrame {

    @FrameBuilder
    public InstrumentCheckResultsDashboardFrame() {
        this(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD);
    }

    /**
     * Opens the dashboard with a given unit right; the no-argument constructor passes the
     * dashboard results right.
     */
    @FrameBuilder
    public InstrumentCheckResultsDashboardFrame(ManagedObject unitRightMo) {
        super(unitRightMo, ScreenCodesType.INSTRUMENT_DATA_CHECKS_RESULT_DASHBOARD);

        setTitle(ATRResource.getString("menu.instruments.data.checks") + " - "
            + ATRResource.getString("instrumentCheckResultsDashboard.title"));
        setFrameIcon(IconsResource.getImageIcon("instrument.check.dashboard.results"));

        getBtOk().setVisible(false);

        getBtClose().setVisible(true);

        getBtApply().setVisible(false);

        getBtCancel().setVisible(false);

        InstrumentCheckResultsDashboardPanel panel = new InstrumentCheckResultsDashboardPanel(moAccess);
        getContentPane().add(panel, BorderLayout.CENTER);

        // A preferred size is set rather than a minimum size, so pack starts the frame at 750 by
        // 500 without fixing a lower bound.
        setPreferredSize(new Dimension(750, 500));
        pack();

        setHelpIDProvider(panel.getHelpIDProvider());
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
