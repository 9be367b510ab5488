/*
 * Collects an entity, a begin and end date and a lot flag from one embedded panel, and submits a
 * linked-fund valuation batch through DataMgtBatchWrapper. The inherited execute hook runs
 * validateParameters first and launches only if it passes. Validation rejects a missing begin
 * date, an end date before the begin date and an entity id of zero. It also asks for confirmation
 * when the all-portfolios id is chosen. initialiseSelection lets a caller preset the panel's
 * entity and dates before the user acts.
 */
package com.brabetor.attrib.client.frames.portfolio.linkedfund;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.LaunchLinkedFundValuationPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRPanel;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public class LaunchLinkedFundValuationIFrame extends LaunchInternalFrame {
    private final LaunchLinkedFundValuationPanel linkedFundValuationPanel;

    public LaunchLinkedFundValuationIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo);
        // The panel is given the inherited moAccess, so it can only be built once the super call
        // has run.
        this.linkedFundValuationPanel = new LaunchLinkedFundValuationPanel(this.moAccess);

        setTitle(ATRResource.getString("menu.integration.linkedFundValuation"));

        ATRPanel contentPane = new ATRPanel(new BorderLayout());
        contentPane.add(this.linkedFundValuationPanel, BorderLayout.CENTER);
        getContentPane().add(contentPane, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("action_treatment"));
        setName(LaunchLinkedFundValuationIFrame.class.getName());
        // The size is fixed at 700x230: pack uses this preferred size, and resizing and maximizing
        // are turned off.
        setPreferredSize(new Dimension(700, 230));
        setMaximizable(false);
        setResizable(false);
        pack();
        setHelpIDProvider(this.linkedFundValuationPanel.getHelpIDProvider());
    }

    @Override
    protected boolean execute() {
        // Stays false when validation fails, so no batch is submitted and the caller is told
        // nothing ran.
        boolean executed = false;
        if (validateParameters()) {
            executed = launchLinkedFundValuation();
        }
        return executed;
    }

    private boolean launchLinkedFundValuation() {
        try {
            final int entityId = this.linkedFundValuationPanel.getSelectedEntity();
            DataMgtBatchWrapper.getInstance()
                    .launchLinkedFundValuation(entityId, this.linkedFundValuationPanel.getSelectedBeginDate(),
                            this.linkedFundValuationPanel.getSelectedEndDate(), this.moAccess.getUserId(),
                            this.linkedFundValuationPanel.isLot());

            return true;
        } catch (Exception ex) {
            ExceptionDialog.showException(ex);
            return false;
        }
    }

    private boolean validateParameters() {
        // The begin date is checked first because the isBefore comparison below reads it.
        if (this.linkedFundValuationPanel.getSelectedBeginDate() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("linkedFund.no.begindate"));
            return false;
        }
        if (DateUtils
                .isBefore(this.linkedFundValuationPanel.getSelectedEndDate(),
                        this.linkedFundValuationPanel.getSelectedBeginDate())) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("Message.InvalidBeginOrEndDate"));
            return false;
        }
        final int entityId = this.linkedFundValuationPanel.getSelectedEntity();
        // A zero entity id is rejected without any message to the user.
        if (entityId == 0) {
            return false;
        }
        boolean isOk = true;
        if (PortfolioType.ALL_PORTFOLIOS_ID.equals(entityId)) {
            isOk = showConfirmAllLinkedFunds();
        }
        return isOk;
    }

    private boolean showConfirmAllLinkedFunds() {
        boolean isOk = false;
        final int choice = JOptionPane.showConfirmDialog(this,
                ATRResource.getString("linkedFund.valuation.message.allLinkedFunds"),
                ATRResource.getString("label.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Closing the dialog without choosing gives CLOSED_OPTION, which is not YES_OPTION, so it
        // counts as a refusal.
        if (choice == JOptionPane.YES_OPTION) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Forwards the preset straight to the panel; the frame keeps no copy of these values.
     */
    public void initialiseSelection(final int benchId, final Date beginDate, final Date endDate) {
        this.linkedFundValuationPanel.initialiseSelection(benchId, beginDate, endDate);
    }
}
