/*
 * Swing action that exports the checked settings to an XML file. actionPerformed asks for a target
 * file, then runs a SettingExportOperationContext through MoAccess in a SwingWorker. done() writes
 * the produced XML with a line break after each '>' and closes the progress bracket opened by
 * handleStart. LastUsedDirectory carries the chosen folder from one export to the next.
 */
package com.brabetor.client.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.ExtensionFileFilter;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.interfaces.settings.operations.SettingExportOperationContext;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import javax.swing.JFileChooser;
import javax.swing.SwingWorker;

class ExportSettingAction extends MoAction {

    private final MoAccess moAccess;
    private final SelectedSettingsProvider selectedSettingsProvider;
    private final LengthyOperationProgressHandler progressHandler;
    private final LastUsedDirectory lastUsedDirectory;

    ExportSettingAction(SelectedSettingsProvider selectedSettingsProvider,
                        LengthyOperationProgressHandler progressHandler,
                        MoPanelContext panelContext,
                        LastUsedDirectory lastUsedDirectory) {
        // Read-only panels give the action Access.NONE; all others give Access.FULL.
        super(DETemplateType.INSTANCE, panelContext.getSelectionHandler(), panelContext.isReadOnly() ? Access.NONE : Access.FULL);
        this.moAccess = panelContext.getMoAccess();
        this.progressHandler = progressHandler;
        this.selectedSettingsProvider = selectedSettingsProvider;
        this.lastUsedDirectory = lastUsedDirectory;
        putValue(SHORT_DESCRIPTION, ATRResource.getString("Export"));
        putValue(LONG_DESCRIPTION, ATRResource.getString("Export"));
        putValue(SMALL_ICON, SettingDashboardPanel.EXPORT_FORMAT_ICON);
        putValue(NAME, ATRResource.getString("Export"));

        // Starts disabled; specificallyEnabled reports whether at least one setting is checked.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Opens in the folder of the previous export, if there was one.
        lastUsedDirectory.applyDirectory(fileChooser);

        ExtensionFileFilter filter = new ExtensionFileFilter(new String[]{"xml"}, "XML format");
        fileChooser.setFileFilter(filter);

        int returnVal = fileChooser.showSaveDialog(null);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File newFile = getFile(fileChooser);

            // The checked keys are read once here and given to the context together with the
            // callback that shows errors in an ExceptionDialog.
            SettingExportOperationContext context = SettingExportOperationContext.init(selectedSettingsProvider.getCheckedKeys(), ExceptionDialog::showException);
            // handleStart here and handleEnd in done() bracket the whole run; SwingWorker calls
            // done() once doInBackground has finished, even if it threw.
            progressHandler.handleStart();
            new SwingWorker<Object, Object>() {

                @Override
                protected Object doInBackground() {
                    // Runs off the event dispatch thread so the dialog and panel stay responsive
                    // while the export operation works.
                    moAccess.runOperation(context);
                    return null;
                }

                @Override
                protected void done() {
                    // done() runs on the event dispatch thread; a null result means no file is
                    // written or created.
                    String xmlExportResult = context.getXmlExportResult();
                    if (xmlExportResult != null) {
                        writeToFile(newFile, () -> ExportSettingAction.addEndOfLine(xmlExportResult));
                    }
                    progressHandler.handleEnd();
                }

            }.execute();
        }
    }

    private File getFile(JFileChooser fileChooser) {
        File newFile = fileChooser.getSelectedFile();
        String parentDirectory = newFile.getParent();
        // The parent folder is remembered before any extension is added, so the next chooser opens
        // where the user saved.
        lastUsedDirectory.rememberParentDirectory(parentDirectory);
        // Example: "settings" chosen in /tmp becomes /tmp/settings.xml, while "settings.xml" is
        // kept as is.
        if (!newFile.getName().endsWith(".xml")) {
            newFile = new File(parentDirectory, newFile.getName() + ".xml");
        }
        return newFile;
    }

    private static void writeToFile(File newFile, Supplier<String> xmlContentSupplier) {
        String xmlMo = xmlContentSupplier.get();
        // Always UTF-8, whatever the platform default; FileOutputStream replaces an existing file,
        // and try-with-resources closes the writer even when write fails.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(newFile), StandardCharsets.UTF_8)) {
            writer.write(xmlMo);
        } catch (IOException ex) {
            // Write failures are shown to the user and not rethrown.
            ExceptionDialog.showException(ex);
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        return selectedSettingsProvider.getCheckedKeys().length != 0;
    }

    private static String addEndOfLine(String xml) {
        // Adds a newline after every '>': "<a><b/></a>" becomes "<a>\n<b/>\n</a>\n".
        xml = xml.replaceAll(">", ">\n");
        return xml;
    }

}
