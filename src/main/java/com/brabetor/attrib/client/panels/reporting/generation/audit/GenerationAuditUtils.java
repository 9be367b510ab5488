/*
 * Static helpers shared by the audit panels and actions. They follow a fusion association from an
 * intermediate document to its fusion document, download a generated document into a local file
 * and open it, and filter the details panel's selection. They also classify status ids and build
 * time-stamped file names.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.interfaces.reporting.operations.LoadPdfOperationContext;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.generation.RepFusionAuditAssocType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

class GenerationAuditUtils {


    /**
     * Status ids tested by isOnError; any one of the four marks a detail as failed.
     */
    private static final Integer statusFusionErrorId = 6;

    private static final Integer statusDeliveryErrorId = 4;

    private static final Integer statusFormatErrorId = 1;

    private static final Integer statusFusionOneIntermediateDocumentIsOnErrorId = 8;

    static ManagedObject getParentAuditDetailsMo(ManagedObject auditDetailsMo, MoSet moSet) {

        // Get associated fusion assoc.
        MoList fusionAssocMos = moSet.find(RepFusionAuditAssocType.INSTANCE, RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID,
                auditDetailsMo.get(RepAuditDetailsType.ID));

        // Uses the first association whose INTERMEDIATE_DOCUMENT_ID equals the detail's id and
        // follows its FUSION_DOCUMENT_ID to the fusion document's detail in moSet.
        return MoLinkUtils.findTargetMo(fusionAssocMos.getFirstOrNull(), RepFusionAuditAssocType.FUSION_DOCUMENT_ID, moSet);
    }

    static void downloadResults(String sourceFileName, File targetFile, MoAccess moAccess) throws IOException {

        // Find file to download
        final LoadPdfOperationContext loadPdfOperationContext = new LoadPdfOperationContext(sourceFileName,
                new MoOperationErrorCallbackDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame()));
        // Running the operation fills the context with the document bytes; its failures are
        // reported through a dialog owned by the main frame.
        moAccess.runOperation(loadPdfOperationContext);

        // A null or empty result leaves targetFile unwritten and unopened, with no error.
        final byte[] report = loadPdfOperationContext.getPdf();

        // Write the report to the target file
        if (report != null && report.length != 0) {
            FileUtils.writeByteArrayToFile(targetFile, report);

            // Opens the saved file with the platform's handler for its path.
            SystemPlatformUtil.displayURL(targetFile.getAbsolutePath());
        }
    }

    static List<ManagedObject> getSelectedAuditDetails(MoFilter moFilter,
            GenerationAuditDetailsPanel.Containment selectedMosContainer) {
        // Keeps the selection's order; the filter decides membership, for example the status id
        // test in DeliveryProcessor.
        final List<ManagedObject> mos = selectedMosContainer.getMos();

        final List<ManagedObject> result = new ArrayList<ManagedObject>();
        for (ManagedObject mo : mos) {
            if (moFilter.accept(mo)) {
                result.add(mo);
            }
        }
        return result;
    }

    static boolean isOnError(Integer status) {

        return statusFormatErrorId.equals(status) || statusDeliveryErrorId.equals(status) || statusFusionErrorId.equals(status) || statusFusionOneIntermediateDocumentIsOnErrorId
                .equals(status);
    }

    static boolean isUndefined(Integer status) {
        // The undefined status id is held on the details panel.
        return GenerationAuditDetailsPanel.statusUndefinedId.equals(status);
    }

    static String generateTimestampedFileName(String reportFileName) {


        final String fileExtension = FilenameUtils.getExtension(reportFileName);
        String baseName = FilenameUtils.getBaseName(reportFileName);

        // For report.pdf the result is report_ followed by the formatted current time and .pdf, so
        // each export carries the time of its creation in its name.
        return baseName + "_" + DateUtils.formatTimeWithoutSlash(new Date()) + "." + fileExtension;
    }

}
