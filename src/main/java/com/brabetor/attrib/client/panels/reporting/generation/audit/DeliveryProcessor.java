/*
 * Launches report deliveries for audit details and refreshes the view when each one finishes. The
 * panel-based proceed asks the user to confirm, keeps the selected details whose status id is 3,
 * and checks for each one whether another treatment already runs on its audit. The single-detail
 * proceed does the same check for one detail. launchDeliveryTreatment starts the batch and
 * registers a BatchRefreshListener, which calls the shared RefreshFunctor once that treatment ends
 * and then unregisters itself.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.reporting.ReportingBatchWrapper;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DeliveryProcessor {

    /**
     * Shared by every listener this processor registers; it is called once per finished delivery.
     */
    private final RefreshFunctor refreshFunctor;

    private final MoAccess moAccess;

    public DeliveryProcessor(RefreshFunctor refreshFunctor, MoAccess moAccess) {
        this.refreshFunctor = refreshFunctor;
        this.moAccess = moAccess;
    }

    void proceed(final GenerationAuditDetailsPanel parentPanel) {

        // confirm
        final int ret = JOptionPane.showConfirmDialog(parentPanel, Message.warning("msg.reportGenerator.launchDeliveryConfirm")
                .toString(), ATRResource.getString("ReportGenerator.deliverValidatedFormats"), JOptionPane.YES_NO_OPTION,

        JOptionPane.QUESTION_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {

            // Only selected details with status id 3 are delivered; other selected rows are
            // skipped without notice.
            final List<ManagedObject> auditDetailMos = GenerationAuditUtils.getSelectedAuditDetails(new MoFieldFilter(RepAuditDetailsType.STATUS_ID,
                    3), parentPanel.selectedMosContainer);
            // Several details can share one audit id, so this list limits the concurrency dialog
            // to one per audit.
            final List<Integer> alreadyRunningAuditIds = new ArrayList<Integer>();

            for (ManagedObject auditDetailMo : auditDetailMos) {

                Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);

                final Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);

                if (message != null) {
                    // Details of an audit that was already reported are skipped, with no dialog
                    // and no launch.
                    if (!alreadyRunningAuditIds.contains(auditId)) {
                        // alert only once for each delivery launched
                        MessageDialog.showMessageDialog(parentPanel, message);

                        alreadyRunningAuditIds.add(auditId);
                    }
                } else {
                    launchDeliveryTreatment(parentPanel, auditDetailMo);
                }
            }

        }

    }

    /**
     * Single-detail variant without confirmation; the concurrency message, if any, is always
     * shown.
     */
    void proceed(JPanel parentPanel, ManagedObject auditDetailMo) {

        Integer auditId = auditDetailMo.get(RepAuditDetailsType.AUDIT_ID);

        // check if an another treatment is already done for this generation
        final Message message = GenerationPanelUtils.checkConcurrentTreatment(moAccess, auditId);

        if (message != null) {
            MessageDialog.showMessageDialog(parentPanel, message);
        } else {
            launchDeliveryTreatment(parentPanel, auditDetailMo);
        }

    }

    private void launchDeliveryTreatment(JPanel parentPanel, ManagedObject auditDetailMo) {

        try {

            // Launch the delivery treatment for this document
            Integer auditDetailId = auditDetailMo.get(RepAuditDetailsType.ID);
            // The returned treatment execution id is what the listener later matches against ended
            // batches.
            long treatmentExecId = ReportingBatchWrapper.getInstance().launchOneDelivery(auditDetailId, moAccess.getUserId());

            addBatchListener(treatmentExecId);

        } catch (Exception exception) {
            // Any launch failure goes to the shared error handler with this panel as owner, and no
            // listener is registered.
            GenerationPanelUtils.processOperationError(exception, parentPanel);
        }

    }

    void addBatchListener(long treatmentExecId) {
        BatchLauncher.getInstance().addBatchListener(new BatchRefreshListener(treatmentExecId, refreshFunctor));
    }

    /**
     * Waits for one specific treatment execution; the asked, launched and running events are
     * ignored.
     */
    private static class BatchRefreshListener implements BatchLauncher.BatchListener {

        private final long treatmentExecId;

        private final RefreshFunctor refreshFunctor;

        private BatchRefreshListener(long treatmentExecId, RefreshFunctor refreshFunctor) {
            this.treatmentExecId = treatmentExecId;
            this.refreshFunctor = refreshFunctor;
        }

        @Override
        public void batchTreatmentAsked() {
        }

        @Override
        public void batchTreatmentLaunched(long treatmentExecId) {
        }

        @Override
        public void batchTreatmentRunning(long treatmentExecId) {
        }

        @Override
        public void batchTreatmentEnded(ManagedObject treatmentExecMo) {
            // Ends of other treatments pass through untouched, so several listeners can wait at
            // once.
            if (treatmentExecId == treatmentExecMo.get(TreatmentExecType.ID)) {
                // refresh panel automatically after the end of the
                // treatment
                try {
                    refreshFunctor.refresh();
                } catch (Exception ex) {
                    throw new InvalidCodeException(ex);
                } finally {
                    // Removal sits in finally so that a failed refresh still unregisters the
                    // listener, and it cannot refresh twice.
                    BatchLauncher.getInstance().removeBatchListener(this);
                }
            }
        }
    };

}
