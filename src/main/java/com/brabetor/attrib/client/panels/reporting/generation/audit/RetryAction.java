package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.reporting.ReportingBatchWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Action to be processed when "retry generation" button is clicked.
 */
class RetryAction implements ActionListener {
    private final GenerationAuditDetailsPanel parentPanel;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final DeliveryProcessor deliveryProcessor;
    private final int limit;
    private final Integer generationId;


    RetryAction(GenerationAuditDetailsPanel parentPanel,
            MoAccess moAccess,
            MoSet moSet,
            DeliveryProcessor deliveryProcessor,
            int limit,
            Integer generationId) {
        this.parentPanel = parentPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.deliveryProcessor = deliveryProcessor;
        this.limit = limit;
        this.generationId = generationId;
    }


    @Override
    public void actionPerformed(ActionEvent e) {
        // Intermediate documents of a fusion are dropped before the limit check, so they neither
        // count towards the limit nor get retried on their own.
        List<ManagedObject> auditDetailMos = GenerationAuditUtils.getSelectedAuditDetails(new MoFilter() {
            @Override
            public boolean accept(ManagedObject mo) {
                return !GenerationAuditDetailsPanel.statusIntermediateDocumentId.equals(mo.get(RepAuditDetailsType.STATUS_ID));
            }
        }, parentPanel.selectedMosContainer);

        // completing number limitation
        if (auditDetailMos.size() > limit) {
            // The warning reports the configured maximum, not the selection size, and nothing is
            // launched: the whole selection is refused rather than cut down to the limit.
            Message message = Message.warning("msg.reportGenerator.replayLimit").set("MAX", limit);
            MessageDialog.showMessageDialog(parentPanel, message);

            return;
        }

        // checking treatment concurrency on the parents
        final Set<Integer> auditIds = getAuditsOnError(auditDetailMos);
        // Each such audit is checked once, before any launch, so a blocked audit shows one dialog
        // even when several of its details are selected.
        final Set<Integer> forbiddenAuditIds = getForbiddenAudits(auditIds);

        launchRetryGenerations(auditDetailMos, forbiddenAuditIds);
    }


    /**
     * Collects the distinct parent audit ids of the selected details whose status is on error or undefined;
     * details in any other status add nothing, so the set may be empty.
     */
    private Set<Integer> getAuditsOnError(List<ManagedObject> auditDetailMos) {
        final Set<Integer> auditIds = new HashSet<Integer>();

        for (ManagedObject auditDetailMo : auditDetailMos) {
            final Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);

            final Integer status = auditDetailMo.get(RepAuditDetailsType.STATUS_ID);

            if (GenerationAuditUtils.isOnError(status) || GenerationAuditUtils.isUndefined(status)) {
                auditIds.add(auditId);
            }
        }

        return auditIds;
    }


    /**
     * Returns the audits that already have a concurrent treatment, showing the message for each
     * one; an empty input gives an empty result with no dialog.
     */
    private Set<Integer> getForbiddenAudits(Set<Integer> auditIds) {
        final Set<Integer> forbiddenAuditIds = new HashSet<Integer>();

        for (Integer auditId : auditIds) {
            final Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);

            if (message != null) {
                MessageDialog.showMessageDialog(parentPanel, message);
                forbiddenAuditIds.add(auditId);
            }
        }

        return forbiddenAuditIds;
    }


    /**
     * Only error or undefined details are skipped when their audit is forbidden; a replayed detail
     * is launched whatever the state of its audit.
     */
    private void launchRetryGenerations(List<ManagedObject> auditDetailMos, Set<Integer> forbiddenAuditIds) {
        for (ManagedObject auditDetailMo : auditDetailMos) {
            Integer auditDetailId;
            boolean replay = false;

            final Integer status = auditDetailMo.get(RepAuditDetailsType.STATUS_ID);

            // An undefined status is retried in place like an error, and its audit is checked
            // for concurrency like an error audit.
            if (GenerationAuditUtils.isOnError(status) || GenerationAuditUtils.isUndefined(status)) {
                // in the case when the status is on error or undefined,
                // the id of the detail audit is directly used
                final Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);

                auditDetailId = auditDetailMo.get(RepAuditDetailsType.ID);

                if (forbiddenAuditIds.contains(auditId)) {
                    continue;
                }
            } else {
                // otherwise, the detail audit is recreated,
                // thanks to a generation replay
                ReplayHelper replayHelper = new ReplayHelper(generationId, moSet, moAccess);
                auditDetailId = replayHelper.createNewAuditDetail(auditDetailMo);
                replay = true;
            }

            // Launches are made one detail at a time; a failure on one is reported and the loop
            // moves on to the rest.
            retryOneGeneration(auditDetailId, replay);
        }
    }


    /**
     * Starts the batch for one detail and registers the returned execution id with the delivery
     * processor so its completion can be followed.
     */
    private void retryOneGeneration(Integer auditDetailId, boolean replay) {
        try {
            final long treatmentExecId = ReportingBatchWrapper.getInstance()
                    .launchRetryOrReplayOneGeneration(auditDetailId, replay, new Date(), moAccess.getUserId());

            deliveryProcessor.addBatchListener(treatmentExecId);
        } catch (Exception exception) {
            // Any launch error is shown relative to the panel instead of being thrown, which keeps
            // the retry loop running.
            GenerationPanelUtils.processOperationError(exception, parentPanel);
        }
    }
}
