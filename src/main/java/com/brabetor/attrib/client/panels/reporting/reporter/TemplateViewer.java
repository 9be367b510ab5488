/*
 * Starts a report-generation operation for a template and format, waits on a background thread
 * until the execution reaches an ended status, then loads the stored document and passes a temp
 * file path to the display functor. viewTemplate works on the caller's thread up to the async
 * chain. FinishReport then blocks in the async supplier while it refreshes the logs, and the
 * thenRun stage uses loadDetailReport to find the document row. Every UI update after the start
 * goes through SwingUtilities.invokeLater. Once the chain is built, reportingFinished is sent on
 * both the normal and the exceptional path. Static helpers classify templates by type and
 * category.
 */
package com.brabetor.attrib.client.panels.reporting.reporter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.files.zip.ZipFileUtils;
import com.brabetor.interfaces.reporting.operations.ExtensionVisitor;
import com.brabetor.interfaces.reporting.operations.FormatGenerationOperationContext;
import com.brabetor.interfaces.reporting.operations.LoadPdfOperationContext;
import com.brabetor.interfaces.reporting.types.ReportGeneratorException;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.reporting.format.RepFormatType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.reporting.template.TTemplateTypeType;
import com.brabetor.metamodel.typology.TStatusType;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

class TemplateViewer {

    private final MoSet moSet;
    private final LaunchReportingFollowup followup;
    private final ReportDisplayFunctor displayFunctor;
    private final MoAccess moAccess;
    private final Component parent;

    private TemplateViewer(MoSet moSet, LaunchReportingFollowup followup, ReportDisplayFunctor displayFunctor, MoAccess moAccess, Component parent) {
        this.moSet = moSet;
        this.followup = followup;
        this.displayFunctor = displayFunctor;
        this.moAccess = moAccess;
        this.parent = parent;
    }

    /**
     * Static factory; each call builds a new, independent viewer over the given collaborators.
     */
    static TemplateViewer init(MoSet moSet, LaunchReportingFollowup followup, ReportDisplayFunctor displayFunctor, MoAccess moAccess, Component parent) {
        return new TemplateViewer(moSet, followup, displayFunctor, moAccess, parent);
    }

    /**
     * The wait cursor and reportingStarted are applied at once, while the rest finishes
     * asynchronously. The caller returns before the report is shown, and parent and followup are
     * touched again later from the event thread.
     */
    void viewTemplate(ManagedObject templateMo, ManagedObject promptMo, ManagedObject repFormatMo, String clientName, String purpose) {
        // One callback serves both the generation and the PDF-loading operation, so either failure
        // shows the same titled error dialog over parent.
        MoOperationErrorCallback moOperationErrorCallback = throwable -> ExceptionDialog.showDialog(
                parent, throwable, ATRResource.getString("Reporter.error"),
                UIManager.getIcon("OptionPane.errorIcon"));
        FormatGenerationOperationContext operationContext = new FormatGenerationOperationContext(
                templateMo, promptMo, repFormatMo, clientName, purpose, moSet, moOperationErrorCallback);

        // The cursor is reset only inside the invokeLater blocks at the end of the normal and
        // exceptional paths.
        parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        followup.reportingStarted();
        // getExecId is read only after this call, so the operation must run before the async chain
        // is created.
        moAccess.runOperation(operationContext);

        // FinishReport blocks a pool thread until the execution ends. thenRun starts only if it
        // returns normally, and its returned string is discarded.
        CompletableFuture
                .supplyAsync(new FinishReport(operationContext.getExecId()))
                .thenRun(() -> {
                    ManagedObject detaiReportMo = loadDetailReport(operationContext.getExecId());

                    // This stays empty when no detail row matches the exec id, which routes the
                    // flow to the logs view.
                    byte[] document = new byte[0];
                    if (detaiReportMo != null) {
                        LoadPdfOperationContext loadPdfOperationContext = new LoadPdfOperationContext(
                                detaiReportMo.get(TreatmentDetailType.DETAIL_STRING_1), moOperationErrorCallback);
                        moAccess.runOperation(loadPdfOperationContext);
                        document = loadPdfOperationContext.getPdf();
                    }

                    if (document.length != 0) {
                        // This is reached only when a detail row was found, so detaiReportMo is
                        // non-null here. Its DETAIL_ID_1 flag chooses between unzipping the bytes
                        // and writing them as a single file.
                        boolean isZipped = BooleanUtils.getBoolean(detaiReportMo.get(TreatmentDetailType.DETAIL_ID_1));
                        String reportName = templateMo.get(RepTemplateType.NAME);
                        String extension = ExtensionVisitor
                                .getFormatExtension(repFormatMo.get(RepFormatType.FORMAT_TYPE_ID));
                        File tempFile = null;
                        try {
                            tempFile = isZipped
                                    ? getUnzipedReport(document, reportName)
                                    : getNormalReport(document, reportName, extension);
                        } catch (IOException e) {
                            // On failure tempFile stays null, so nothing is displayed, but the
                            // cursor reset and reportingFinished below still run.
                            ExceptionDialog.showException(e);
                        }
                        if (tempFile != null) {
                            // The path is copied into a local so the lambda captures an
                            // effectively final value.
                            String reportPath = tempFile.getAbsolutePath();
                            SwingUtilities.invokeLater(() -> displayFunctor.display(reportPath));
                        }
                    } else {
                        SwingUtilities.invokeLater(() -> displayFunctor.switchToLogsView());
                    }
                    // This is queued after display or switchToLogsView, so the event thread shows
                    // the result before the cursor is reset.
                    SwingUtilities.invokeLater(() -> {
                        parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        followup.reportingFinished();
                    });
                })
                .exceptionally(throwable -> {
                    SwingUtilities.invokeLater(() -> {
                        ExceptionDialog.showDialog(
                                parent, (Throwable) throwable, ATRResource.getString("Reporter.error"),
                                UIManager.getIcon("OptionPane.errorIcon"));
                        parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        followup.reportingFinished();
                    });
                    return null;
                });
    }

    /**
     * Files.createTempFile puts a random part between the reportName prefix and the suffix, so
     * repeated runs do not collide. The file is removed at JVM exit.
     */
    private File getNormalReport(byte[] document, String reportName, String suffix) throws IOException {
        File tempFile = Files.createTempFile(reportName, suffix).toFile();
        tempFile.deleteOnExit();
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
            fileOutputStream.write(document);
        }
        return tempFile;
    }

    @NotNull
    private File getUnzipedReport(byte[] document, String reportName) throws IOException {
        // For example, a returned path "/tmp/report42.zip" loses every ".zip" to give
        // "/tmp/report42". Cutting at the last separator then yields "/tmp" as the unzip
        // directory.
        Path directory = ZipFileUtils.createZipFile(document, "report");
        String zipFileName = directory.toString();
        String unzipFileName = zipFileName.replace(".zip", "");
        String fileSeparator = System.getProperty("file.separator");
        int endIndex = unzipFileName.lastIndexOf(fileSeparator);
        // A path with no separator leaves no parent directory to unzip into, so this is reported
        // as a generation failure for this template.
        if (endIndex < 0) {
            throw new ReportGeneratorException(Message
                    .error("msg.reporting.unableToGenerateType")
                    .set("TEMPLATE", reportName));
        }
        unzipFileName = unzipFileName.substring(0, endIndex);
        // Extracts into unzipFileName, looking for an htm or html entry. The returned name is
        // resolved against that directory to give the file to display.
        String fileName = ZipFileUtils.unZipFolderDetectFormat(zipFileName, unzipFileName,
                new String[]{"htm", "html"}, true);
        File tempFile = new File(unzipFileName, fileName);
        tempFile.deleteOnExit();
        return tempFile;
    }

    static boolean isLogActivated(ManagedObject templateMo, MoSet moSet) {
        // Boolean.TRUE.equals turns a null REPORTING_LOG value into false.
        return Boolean.TRUE.equals(MoLinkUtils.findTargetMo(templateMo, RepTemplateType.CATEGORY_ID, moSet).get(TTemplateCategoryType.REPORTING_LOG));
    }

    static boolean isBirtTemplate(ManagedObject templateMo) {
        return TTemplateTypeType.MO_BIRT.getId().equals(templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID));
    }

    static boolean isBirtOrVrsTemplate(ManagedObject templateMo) {
        return TTemplateTypeType.MO_BIRT.getId().equals(templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID))
                || TTemplateTypeType.MO_VRS.getId().equals(templateMo.get(RepTemplateType.TEMPLATE_TYPE_ID));
    }

    /**
     * A single query on the execution by its id. The result is empty when no execution has that
     * id.
     */
    public List<ManagedObject> loadQuery(long execId) {
        List<MoQuery> queries = new ArrayList<>();
        queries.add(moAccess.startQuery(
                TreatmentExecType.INSTANCE,
                Constraints.equal(TreatmentExecType.ID, Long.valueOf(execId))).selectAll());
        return moAccess.runQueries(queries.toArray(new MoQuery[0]));
    }

    /**
     * Joins detail rows to their treatment result, keeps those for this exec id that have
     * DETAIL_STRING_1 set, and returns the first one or null. With several matches, the one picked
     * depends on the order from runQueries.
     */
    public ManagedObject loadDetailReport(long execId) {
        List<MoQuery> queries = new ArrayList<>();
        queries.
            add(
                moAccess.
                startQuery(
                    TreatmentDetailType.INSTANCE,
                    Constraints.and(
                        // join to the treatment result
                        Constraints.
                            equal(
                                TreatmentDetailType.TREATMENT_RESULT_ID,
                                TreatmentResultType.ID
                            ),
                        // with the specific exec id
                        Constraints.
                            equal(
                                TreatmentResultType.EXEC_ID,
                                Long.valueOf(execId)
                            ),
                        // with a detail string set
                        Constraints.
                            isNotNull(
                                TreatmentDetailType.DETAIL_STRING_1
                            )
                    )
                )
                .selectAll());
        List<ManagedObject> managedObjects = moAccess.runQueries(queries.toArray(new MoQuery[0]));
        return managedObjects.stream().findFirst().orElse(null);
    }

    // Polls the execution until its status is an ended one, refreshing the logs each round.
    @SuppressWarnings("rawtypes") class FinishReport implements Supplier {

        /**
         * The execution to poll; it is also passed to updateLogs on each round.
         */
        private final long execId;

        FinishReport(long execId) {
            this.execId = execId;
        }

        @Override
        public String get() {
            // If the execution cannot be found, the list is empty and the loop is skipped, so the
            // method returns at once.
            List<ManagedObject> managedObjects = loadQuery(execId);
            boolean stop = false;
            Set<Integer> endedStatusIds = TStatusType.getEndedStatusIds();
            // Each round checks the status. If it is not ended, it sleeps 3 seconds; if it is
            // ended, it sets stop. Either way it re-queries and refreshes the logs, so a run that
            // ends on the third check does three refreshes, the last one after the end.
            while (!managedObjects.isEmpty() && !stop) {
                Integer statusId = managedObjects.get(0).get(TreatmentExecType.STATUS_ID);
                if (!endedStatusIds.contains(statusId)) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // An interrupt is only reported; polling then continues with the next
                        // round.
                        ExceptionDialog.showException(e);
                    }
                } else {
                    stop = true;
                }
                managedObjects = loadQuery(execId);
                SwingUtilities.invokeLater(() -> displayFunctor.updateLogs(execId));
            }
            // The returned text is not used by the thenRun stage.
            return "Reporting Done!";
        }
    }
}
