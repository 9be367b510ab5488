/*
 * Internal frame that hosts a single RiskExAnteMatrixMainPanel and forwards its change tracking
 * and commit to that panel. It shows Apply and a Cancel button relabelled as Close, and hides OK.
 * The two @FrameInit entry points pass selection parameters from the result screen or from the
 * matrix-management screen, each with the frame's own simulation flag added. The panel is
 * read-only in simulation, or when the user lacks full access to the ex-ante results right.
 */
package com.brabetor.client.risk.exante.matrix;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class RiskExAnteMatrixFrame extends ATRInternalFrame {
    private final RiskExAnteMatrixMainPanel riskExAnteMatrixMainPanel;
    private final boolean isSimulation;

    private RiskExAnteMatrixFrame(boolean isSimulation, ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        this.isSimulation = isSimulation;
        // Takes the label from the close button, so Cancel reads as Close.
        this.btCancel.setText(this.getBtClose().getText());
        this.btOk.setVisible(false);
        this.btApply.setVisible(true);
        // Simulation frames are always read-only; otherwise full access to RISK_EX_ANTE_RESULTS is
        // required for editing.
        boolean isReadOnly = isSimulation || !moAccess.isFullAccess(TechUnitRightType.RISK_EX_ANTE_RESULTS);
        riskExAnteMatrixMainPanel = new RiskExAnteMatrixMainPanel(moAccess, isReadOnly);
        this.getContentPane().add(riskExAnteMatrixMainPanel, BorderLayout.CENTER);
        this.setFrameIcon(IconsResource.getImageIcon("matrix"));
        // Using the same 850x630 size for preferred and minimum size keeps the frame from being
        // shrunk below its initial size.
        Dimension dimension = new Dimension(850, 630);
        this.setPreferredSize(dimension);
        this.setMinimumSize(dimension);
        this.setMaximizable(true);
        this.setResizable(true);
        String title = ATRResource.getString("RiskExAnteRestitution.results") + " - " + ATRResource.getString("matrix");
        // Adds a "(Simulation)" suffix so simulation results can be told apart from real ones.
        if (isSimulation) {
            title += " (" + ATRResource.getString("Simulation") + ")";
        }
        this.setTitle(title);
        pack();
    }

    /**
     * Always opens a non-simulation, editable-if-permitted frame with the given rights and screen
     * code objects.
     */
    public RiskExAnteMatrixFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        this(false, unitRightMo, codeMo);
    }

    @FrameBuilder
    public RiskExAnteMatrixFrame(@FrameParameter("isSimulation") boolean isSimulation) {
        // Used by the frame manager; uses the fixed results unit right and matrix screen code.
        this(isSimulation, TechUnitRightType.RISK_EX_ANTE_RESULTS, ScreenCodesType.RESULTS_RISK_EXANTE_MATRIX);
    }

    @Override
    protected boolean isModified() {
        return riskExAnteMatrixMainPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return riskExAnteMatrixMainPanel.commit();
    }

    @FrameInit(qualifier = "RiskExAnteMatrixFrameResult")
    public void initialiseSelectionFromResultPanel(@FrameParameter("resultMo") ManagedObject resultMo, @FrameParameter("periodId") Integer periodId, @FrameParameter("calculationStepId") Integer calculationStepId) {
        // Adds the frame's simulation flag, which the result panel does not supply.
        riskExAnteMatrixMainPanel.initialiseSelectionFromResultPanel(resultMo, isSimulation, periodId, calculationStepId);
    }

    @FrameInit(qualifier = "RiskExAnteMatrixFrameMatrixManagement")
    public void initialiseSelectionFromMatrixManagementPanel(@FrameParameter("portfMo") ManagedObject portfMo, @FrameParameter("configMo") ManagedObject configMo, @FrameParameter("matrixDate") Date matrixDate, @FrameParameter("periodId") Integer periodId, @FrameParameter("calculationStepId") Integer calculationStepId) {
        riskExAnteMatrixMainPanel.initialiseSelectionFromMatrixManagementPanel(portfMo, configMo, matrixDate, isSimulation, periodId, calculationStepId);

    }
}
