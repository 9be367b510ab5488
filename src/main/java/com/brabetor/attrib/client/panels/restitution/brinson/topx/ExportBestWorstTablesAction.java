/*
 * Lets the user pick a CSV file in a Swing chooser and hands it to the export manager, which
 * writes the best/worst tables. actionPerformed builds the list of forbidden file name characters
 * and opens a files-only chooser with a CSV filter. It passes each dialog result to selectFile,
 * whose return value decides whether the dialog opens again. selectFile checks the name through
 * checkFileName, forces a .csv extension, records the parent folder and calls export.
 * applyDirectory reuses that folder the next time this same listener runs.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.topx;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.ExtensionFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class ExportBestWorstTablesAction implements ActionListener {

    private static final String DESCRIPTION = ATRResource
            .getString("exportToCsvFile");

    private final ExportBestWorstTablesManager exportManager;

    private final JPanel parentPanel;

    /**
     * Parent folder of the last name that passed validation; stays null until then and lives only
     * as long as this listener.
     */
    private String lastParentDirectory;

    ExportBestWorstTablesAction(ExportBestWorstTablesManager exportManager,
            JPanel parentPanel) {
        this.exportManager = exportManager;
        this.parentPanel = parentPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Rebuilt on every action; any listed string found anywhere in the bare file name rejects
        // it, e.g. "q1:2" is refused because of ":".
        List<String> forbiddenCharac = new ArrayList<String>();
        forbiddenCharac.add("/");
        forbiddenCharac.add("\\");
        forbiddenCharac.add("?");
        forbiddenCharac.add("%");
        forbiddenCharac.add("*");
        forbiddenCharac.add(":");
        forbiddenCharac.add("|");
        forbiddenCharac.add(";");
        forbiddenCharac.add("\"");
        forbiddenCharac.add(">");
        forbiddenCharac.add("<");

        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        applyDirectory(fileChooser);
        ExtensionFileFilter filter = new ExtensionFileFilter(new String[] {
                "csv", }, "CSV format");
        fileChooser.setFileFilter(filter);
        int returnVal = fileChooser.showDialog(parentPanel, DESCRIPTION);

        boolean isAcceptable = selectFile(returnVal, fileChooser,
                forbiddenCharac);

        // Show the chooser again until a valid file name is given or the dialog is cancelled
        while (!isAcceptable) {
            returnVal = fileChooser.showDialog(parentPanel, DESCRIPTION);
            isAcceptable = selectFile(returnVal, fileChooser, forbiddenCharac);
        }

    }

    /**
     * Returns true both on cancel and after an export, which ends the caller's loop; returns false
     * only when the name is missing or rejected.
     */
    private boolean selectFile(int returnVal, JFileChooser fileChooser,
            List forbiddenCharac) {

        if (returnVal == JFileChooser.APPROVE_OPTION) {

            boolean fileNameValid = checkFileName(fileChooser, forbiddenCharac);

            if (!fileNameValid) {
                return false;
            }

            File exportFile = fileChooser.getSelectedFile();
            lastParentDirectory = exportFile.getParent();
            // The test is case-sensitive, so "report" becomes "report.csv" and "report.CSV"
            // becomes "report.CSV.csv", rebuilt in the folder recorded above.
            if (!exportFile.getName().endsWith(".csv")) {
                exportFile = new File(lastParentDirectory, exportFile.getName()
                        + ".csv");
            }
            exportManager.export(exportFile);
        }
        return true;
    }

    private boolean checkFileName(JFileChooser fileChooser, List forbiddenCharac) {

        File selectedFile = fileChooser.getSelectedFile();
        // Counted as invalid, but no warning dialog is shown for this case.
        if (selectedFile == null) {
            return false;
        }

        String name = selectedFile.getName();

        // Stops at the first forbidden string found, so each attempt shows at most one warning.
        for (Object forbiddenCharacObject : forbiddenCharac) {

            String forbiddenChar = (String) forbiddenCharacObject;

            if (name.indexOf(forbiddenChar) >= 0) {
                JOptionPane.showMessageDialog(parentPanel, ATRResource
                        .getString("fileName.isNot.valid"), ATRResource
                        .getString("answer.message.title"),
                        JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }
        return true;
    }

    private void applyDirectory(JFileChooser fileChooser) {
        if (lastParentDirectory != null) {
            fileChooser.setCurrentDirectory(new File(lastParentDirectory));
        }
    }
}
