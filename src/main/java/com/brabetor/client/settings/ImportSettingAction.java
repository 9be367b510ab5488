/*
 * Lets the user pick an XML file, reads it as UTF-8, joins lines that follow a closing '>', and
 * runs a prepare-import operation on a background SwingWorker. The progress handler is started
 * before the worker runs and ended in done(). The callback then receives the context's results,
 * its messages and the chosen file. The last-used directory is both the dialog's start location
 * and where the chosen file's parent is stored.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.util.files.FileUtils;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.interfaces.settings.operations.SettingPrepareImportOperationContext;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

/**
 * Reads an XML file and runs a prepare-import operation, handing the results to the callback.
 */
class ImportSettingAction extends MoAction {

    private final LengthyOperationProgressHandler progressHandler;
    /**
     * Taken from the panel context and used only to run the import operation off the event thread.
     */
    private final MoAccess moAccess;
    private final CallBack callBack;
    private final LastUsedDirectory lastUsedDirectory;

    ImportSettingAction(CallBack callBack,
                        LengthyOperationProgressHandler progressHandler,
                        MoPanelContext panelContext,
                        LastUsedDirectory lastUsedDirectory) {
        // A read-only panel gets Access.NONE and any other panel gets Access.FULL, both for
        // DETemplateType.
        super(DETemplateType.INSTANCE, panelContext.getSelectionHandler(), panelContext.isReadOnly() ? Access.NONE : Access.FULL);
        this.moAccess = panelContext.getMoAccess();
        this.callBack = callBack;
        this.progressHandler = progressHandler;
        this.lastUsedDirectory = lastUsedDirectory;
        // Short description, long description and name all use the same "Import" resource string.
        putValue(SHORT_DESCRIPTION, ATRResource.getString("Import"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("Import"));
        putValue(SMALL_ICON, SettingDashboardPanel.IMPORT_FORMAT_ICON);
        putValue(NAME, ATRResource.getString("Import"));
    }

    @Override
    public void actionPerformed() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The dialog opens in the remembered directory, and the filter below narrows it to XML
        // files.
        lastUsedDirectory.applyDirectory(fileChooser);
        ExtensionFileFilter filter = new ExtensionFileFilter(new String[]{"xml"}, "XML format");
        fileChooser.setFileFilter(filter);

        // With no parent component the dialog is not tied to any window; cancel or error leaves
        // nothing changed.
        int returnVal = fileChooser.showOpenDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File importFile = fileChooser.getSelectedFile();
            String parentDirectory = importFile.getParent();
            lastUsedDirectory.rememberParentDirectory(parentDirectory);
            // On a read error the dialog is shown and the import is not run.
            String xmlToBeImported = getXmlString(importFile);
            if (xmlToBeImported == null) {
                return;
            }
            // Undoes the newlines added on export before the content reaches the operation.
            xmlToBeImported = removeEndOfLine(xmlToBeImported);

            // The context holds the XML going in and the results and messages coming out. The
            // worker's done() reads those results, so it must be the same object that was run.
            SettingPrepareImportOperationContext context = SettingPrepareImportOperationContext.init(xmlToBeImported, ExceptionDialog::showException);
            progressHandler.handleStart();
            new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() {
                    // Runs on the worker thread, so the file dialog's event thread stays
                    // responsive while the operation works.
                    moAccess.runOperation(context);
                    return null;
                }

                @Override
                protected void done() {
                    // Progress ends before the callback, which then gets the results and messages
                    // even if the operation reported errors.
                    progressHandler.handleEnd();
                    // done() runs on the event thread after doInBackground returns, so the
                    // callback can touch Swing components.
                    MoSet importResultsMoSet = context.getImportResultsMoSet();
                    callBack.importSetting(importResultsMoSet, context.getMessages(), importFile);
                }

            }.execute();
        }

    }

    @Override
    protected boolean specificallyEnabled() {
        // Always enabled, whatever the selection.
        return true;
    }

    private String getXmlString(File importFile) {
        // Try-with-resources closes the stream whether loading succeeds or throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(importFile), StandardCharsets.UTF_8))) {
            return FileUtils.loadContent(reader);
        } catch (IOException ex) {
            ExceptionDialog.showException(ex);
            return null;
        }
    }

    /**
     * For example, "<a>\n<b>x\ny</b>" becomes "<a><b>x\ny</b>": the newline inside text not
     * preceded by '>' stays.
     */
    private String removeEndOfLine(String xml) {
        // Only "\n" right after '>' is removed; "\r\n" line endings leave the '\r' in place.
        xml = xml.replaceAll(">\n", ">");
        return xml;
    }

    /**
     * Implemented by the caller to show or apply the prepared import.
     */
    public interface CallBack {

        void importSetting(MoSet importResultsMoSet, List<Message> messages, File importFile);

    }

}
