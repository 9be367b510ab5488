/*
 * Shows the results of check comment treatments and opens the PDF report attached to a result.
 * Selecting a follow-up rebuilds the right side of the main split with a result table whose
 * double-click calls openPDF. The static openPDF finds the result's detail row in the MoSet and
 * loads the PDF from the stored server path through a server operation. It then writes the PDF to
 * a temporary file and hands that file's path to the platform viewer.
 */
package com.brabetor.attrib.client.panels.followup.checks;

import com.brabetor.client.tech.processes.followup.FollowUpResultsPanelManager;
import com.brabetor.client.tech.processes.followup.FollowUpType;
import com.brabetor.client.tech.processes.followup.MoFollowUpPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GUIDialog;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.interfaces.reporting.operations.LoadPdfOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JSplitPane;

import org.apache.commons.io.FileUtils;

/**
 * Used to follow up the output of the check comment treatments
 */
public class FollowUpCheckCommentPanel extends MoFollowUpPanel {

    public FollowUpCheckCommentPanel(final MoAccess moAccess, final MoSelectionHandler selectionHandler,
                                     final Integer[] treatmentDefIds, final Long execId) {
        super(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    protected void addFollowUpTypeListener() {
        selectionHandler
                .addListener(FollowUpType.INSTANCE, new MoSingleSelectionListener() {
                    @Override
                    public void moSelected(ManagedObject followUpMo) {
                        // The previous result selection and the right-hand content are cleared
                        // first, so a result from an earlier follow-up cannot stay selected or
                        // visible.
                        FollowUpCheckCommentPanel.this.selectionHandler.clearSelection(TreatmentResultType.INSTANCE);
                        ((Container) mainSplit.getRightComponent()).removeAll();
                        // A null follow-up means the selection was cleared, and the right side is
                        // then left empty.
                        if (followUpMo == null) {
                            return;
                        }
                        mainSplit.add(followUpResultsPanelManager.createResultSplitPanel(false), JSplitPane.RIGHT);
                        followUpResultsPanelManager.addActionOnResultTable(new FollowUpResultsPanelManager.OnDoubleClickFunctor() {
                            public void process(final ManagedObject lastSelectedTreatmentResultMo) {
                                // moSet and moAccess are the panel's fields, read when the
                                // double-click happens, and the panel itself is the dialog parent.
                                openPDF(moSet, moAccess, lastSelectedTreatmentResultMo, FollowUpCheckCommentPanel.this);
                            }
                        });
                        followUpResultsPanelManager.removeAllFromBottomPanel();
                    }
                });

    }

    public static void openPDF(final MoSet moSet, final MoAccess moAccess, final ManagedObject lastSelectedTreatmentResultMo,
                               final Component parentFrame) {
        MoList treatmentDetails = moSet.find(TreatmentDetailType.INSTANCE,
                TreatmentDetailType.TREATMENT_RESULT_ID, lastSelectedTreatmentResultMo.get(TreatmentResultType.ID));
        // Only the first detail linked to the result is used; when there is none, nothing opens
        // and no message is shown.
        ManagedObject treatmentDetailMo = treatmentDetails.getFirstOrNull();
        if (treatmentDetailMo == null) {
            return;
        }
        // DETAIL_STRING_1 holds the server path of the report, which is passed to the load
        // operation.
        String serverPath = treatmentDetailMo.get(TreatmentDetailType.DETAIL_STRING_1);
        try {
            LoadPdfOperationContext loadPdfOperationContext = new LoadPdfOperationContext(serverPath,
					new MoOperationErrorCallbackDialog(parentFrame));
            moAccess.runOperation(loadPdfOperationContext);

            byte[] pdf = loadPdfOperationContext.getPdf();
            // A null or empty PDF opens nothing, and no temporary file is written.
            if (pdf != null && pdf.length != 0) {
                File tempFile = File.createTempFile("Report", ".pdf");
                // The temporary file, named Report followed by generated characters and .pdf, is
                // deleted only when the JVM exits, so it remains available to the external viewer.
                tempFile.deleteOnExit();
                FileUtils.writeByteArrayToFile(tempFile, pdf);
                SystemPlatformUtil.displayURL(tempFile.getAbsolutePath());
            }
        } catch (Exception e) {
            // Exceptions from the operation, the file writing or the display are shown in a dialog
            // instead of reaching the caller.
            GUIDialog.showExceptionDialog(parentFrame, e);
        }
    }

}
