/*
 * Internal launch frame for the multi-factor ex-ante risk calculation. It hosts a launcher panel,
 * prefills that panel from frame parameters and runs the calculation through the panel when
 * executed.
 */
package com.brabetor.client.risk.multifactor.launcher;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RiskMultiFactorLauncherFrame extends LaunchInternalFrame {

    /**
     * Initialized before the constructor body runs, so the panel already exists when the
     * constructor adds it to the content pane.
     */
    private final RiskMultiFactorLauncherPanel launchPanel = new RiskMultiFactorLauncherPanel(moAccess);

    /**
     * No-argument constructor for the frame framework, bound to the launch right and the run
     * screen code.
     */
    @FrameBuilder
    public RiskMultiFactorLauncherFrame() {
        this(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR, ScreenCodesType.CALCULATIONS_RISK_EX_ANTE_MULTI_FACTOR_RUN);
    }

    public RiskMultiFactorLauncherFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        getContentPane().add(launchPanel, BorderLayout.CENTER);

        setTitle(ATRResource.getString("RiskTreatmentFrame.risk.multiFactorExAnte.run"));
        setFrameIcon(IconsResource.getImageIcon("action.running.exanteMultiFactor"));
        setPreferredSize(new Dimension(760, 250));
        setResizable(true);
        setMaximizable(true);
        pack();
    }

    /**
     * The names portfolioMo, configMo, beginDate and calculDate tie each argument to a frame
     * parameter; the values go straight to the panel.
     */
    @FrameInit
    public void initializeSelection(@FrameParameter("portfolioMo") ManagedObject portfolioMo, @FrameParameter("configMo") ManagedObject configMo, @FrameParameter("beginDate") Date beginDate, @FrameParameter("calculDate") Date calculDate) {
        launchPanel.initializeSelection(portfolioMo, configMo, beginDate, calculDate);
    }

    /**
     * The launch succeeds or fails according to what the panel's commit returns.
     */
    protected boolean execute() {
        return launchPanel.commit();
    }
}
