/*
 * Lets the user download an audit detail's generated document, save it under a chosen name and
 * then upload it back. accept reads DOCUMENT_TMP_NAME and asks for a target file with a save
 * dialog. It then downloads and opens the file through GenerationAuditUtils, and finally runs an
 * UploadAction on the same object with the saved path.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

class EditAction implements MoFunctor {

    private final JPanel parentPanel;

    private final MoAccess moAccess;

    private final MoSet moSet;

    EditAction(final JPanel parentPanel, MoAccess moAccess, MoSet moSet) {
        this.parentPanel = parentPanel;
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    @Override
    public void accept(ManagedObject mo) {

        // Download file to edit

        editResults(mo);

    }

    private void editResults(final ManagedObject mo) {

        try {
            // Find file to download
            final String sourceFileName = mo.get(RepAuditDetailsType.DOCUMENT_TMP_NAME);

            // Gets the file-name to save to
            File targetFile = openSaveDialog(sourceFileName);

            // Cancelling the dialog ends the edit before anything is downloaded or uploaded.
            if (targetFile == null) {
                return;
            }

            GenerationAuditUtils.downloadResults(sourceFileName, targetFile, moAccess);

            new UploadAction(parentPanel, moAccess, moSet, targetFile.getAbsolutePath()).accept(mo);

        } catch (Exception ex) {
            // Download or upload failures are reported on the parent panel rather than thrown.
            GenerationPanelUtils.processOperationError(ex, parentPanel);
        }

    }

    private File openSaveDialog(final String sourceFileName) {
        final JFileChooser chooser = new JFileChooser();

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.setDialogTitle(ATRResource.getString("ReportGenerator.download"));
        // Pre-fills the temporary document name so that the default keeps its extension.
        chooser.setSelectedFile(new File(sourceFileName));

        final String fileExtension = FilenameUtils.getExtension(sourceFileName);

        chooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(final File f) {
                // The filter compares the raw path suffix with no dot, so an empty extension lets
                // every file through.
                return (f.isDirectory() || f.getPath().endsWith(fileExtension));
            }

            @Override
            public String getDescription() {
                return "*" + fileExtension;
            }
        });

        final int returnVal = chooser.showSaveDialog(parentPanel);

        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return null;
        }

        String targetFileName = chooser.getSelectedFile().getAbsolutePath();

        // Appends the source extension when the typed name lacks it: with source report.pdf, out
        // becomes out.pdf while out.pdf is kept as is. With no source extension, the name is used
        // as typed.
        if (!fileExtension.isEmpty() && !targetFileName.endsWith("." + fileExtension)) {
            targetFileName += "." + fileExtension;
        }
        return new File(targetFileName);
    }
}
