/*
 * Internal frame that collects ex-post risk launch parameters through RiskExpostLauncherPanel and
 * hands them to RiskBatchWrapper. execute checks the inputs in two stages, first that none is
 * missing and then that the frequency step fits inside the date span, before launching. Errors are
 * shown in dialogs rather than thrown.
 */
package com.brabetor.client.risk.expost;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.risk.RiskBatchWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class RiskExpostLauncherIFrame extends LaunchInternalFrame {

    private final RiskExpostLauncherPanel riskExpostLauncherPanel;

    public RiskExpostLauncherIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        getBtnExecute().setEnabled(true);
        setTitle(ATRResource.getString("RiskExPost.run"));
        setFrameIcon(IconsResource.getImageIcon("action.running"));

        // The panel gets a new selection handler of its own, not one shared with other frames.
        riskExpostLauncherPanel = new RiskExpostLauncherPanel(moAccess, new MoSelectionHandler());
        getContentPane().add(riskExpostLauncherPanel);
        setResizable(true);
        setMaximizable(true);

        setPreferredSize(new Dimension(800, 300));
        pack();
    }

    /**
     * Returns false on every path, including after a successful launch. A functional
     * BsmApplicationException is shown as a warning and formatted with the panel's stringifier;
     * any other exception goes to ExceptionDialog.
     */
    protected boolean execute() {
        try {
            int entityId = riskExpostLauncherPanel.getEntityId();
            // 0 is what the panel getters return for no selection, and null for a missing date.
            if ((0 == entityId)
                    || (riskExpostLauncherPanel.getEndDate() == null)
                    || (riskExpostLauncherPanel.getStartDate() == null)
                    || (riskExpostLauncherPanel.getSelectedCalculPeriodId() == 0)
                    || (riskExpostLauncherPanel.getSelectedFrequencyStepId() == 0)) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("label.risk.not_all_data"),
                        ATRResource.getString("label.Error"), JOptionPane.WARNING_MESSAGE);

                return false;
            }

            // abs makes the check independent of the order of the two dates.
            int days = Math.abs(DateUtils.daysBetween( riskExpostLauncherPanel.getStartDate()  , riskExpostLauncherPanel.getEndDate()));
            ManagedObject selectedStep = riskExpostLauncherPanel.getSelectedStep();
            Integer daysInStep = selectedStep.get(TFrequencyType.DAYS_NUMBER);
            // The step must be strictly shorter than the span: with a 30-day span, a 30-day step
            // is rejected and a 7-day step passes. If DAYS_NUMBER is null, unboxing throws and the
            // generic catch shows it.
            if (daysInStep >= days) {
                JOptionPane.showMessageDialog(this, ATRResource.getString("label.risk.invalidStep"),
                        ATRResource.getString("label.Error"), JOptionPane.WARNING_MESSAGE);
                return false;
            }

            RiskBatchWrapper.getInstance().launchRiskExPost(entityId,
                    riskExpostLauncherPanel.getEntityTypeId(), riskExpostLauncherPanel.getStartDate(),
                    riskExpostLauncherPanel.getEndDate(), riskExpostLauncherPanel.getSelectedCalculPeriodId(),
                    riskExpostLauncherPanel.getSelectedFrequencyStepId(), moAccess.getUserId());
        } catch (BsmApplicationException msgExc) {
            Message msg = msgExc.getFunctionalMessage();
            JOptionPane.showMessageDialog(this, msg.format(riskExpostLauncherPanel.getParamStringifier()),
                    ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE);
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
        }

        return false;
    }
}
