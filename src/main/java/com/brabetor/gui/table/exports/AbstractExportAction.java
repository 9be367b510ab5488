/*
 * Base Swing action that asks the user for a target directory or file, builds a full output path
 * and hands it to writeFiles, which subclasses implement. A try/finally turns the busy cursor on
 * and off around the whole flow. In directory mode the path is the chosen directory plus the fixed
 * file name given at construction. In file mode it is the chosen file's parent plus the chosen
 * name, with forbidden characters replaced. A missing directory shows a warning and stops the
 * export before writeFiles is reached.
 */
package com.brabetor.gui.table.exports;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.table.excel.ExcelAdaptersProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

@SuppressWarnings("serial")
public abstract class AbstractExportAction extends AbstractAction {

	/**
	 * Characters replaced by "-" in file names and, through checkSheetName, in sheet names.
	 */
	protected static final List<String> FORBIDDEN_CHARAC = Collections.unmodifiableList(Arrays.asList(
			"/", "?", "%", "*", ":", "|", ";", ">", "<", "\\", "\""));

	protected final Component parent;
	protected final ExcelAdaptersProvider excelAdaptersProvider;
	protected final String fileName;
	protected final int fileSelectionMode;
	protected final String fileChooserTitle;

	protected AbstractExportAction(String fileName, ExcelAdaptersProvider excelAdaptersProvider, Component parent,
			int fileSelectionMode, String fileChooserTitle) {
		// Sanitised once here; null passes through in file mode, where the name comes from the
		// chooser instead.
		this.fileName = checkFile(fileName);
		this.excelAdaptersProvider = excelAdaptersProvider;
		this.parent = parent;
		this.fileSelectionMode = fileSelectionMode;
		this.fileChooserTitle = fileChooserTitle;
	}

	public void actionPerformed(ActionEvent e) {
		try {
			GUIUtils.busyOn(parent);
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setFileSelectionMode(fileSelectionMode);
			fileChooser.setDialogTitle(fileChooserTitle);
			int returnVal = -1;
			// The dialog is shown again for any result other than approve or cancel, such as an
			// error return.
			while (returnVal != JFileChooser.APPROVE_OPTION) {
				returnVal = fileChooser.showDialog(parent, "Ok");
				if (returnVal == JFileChooser.CANCEL_OPTION) {
					break;
				}
			}
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File dirFile = fileChooser.getSelectedFile();
				String filePath = checkAndGetFilePath(dirFile);
				if (filePath != null) {
					writeFiles(filePath);
				}
			}
		} finally {
			GUIUtils.busyOff(parent);
		}
	}

	private String checkAndGetFilePath(File choosenFile) {
		if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY) {
			if (!checkIfDirectoryExists(choosenFile)) {
				return null;
			}
			String dir = choosenFile.getAbsolutePath();
			// The constructor's file name is appended as is, e.g. "/tmp/out" + "/" + "report"
			// gives "/tmp/out/report"; subclasses add the extension.
			return dir + System.getProperty("file.separator") + fileName;
		} else {
			String checkedFileName = checkFile(choosenFile.getName());
			if (!checkIfDirectoryExists(choosenFile.getParentFile())) {
				return null;
			}
			return choosenFile.getParentFile().getAbsolutePath() + System.getProperty("file.separator")
					+ checkedFileName;
		}
	}

	private boolean checkIfDirectoryExists(File directoryFile) {
		if (!directoryFile.exists()) {
			String message = ATRResource.getMessage("directory.doesnt.exist",
					directoryFile.getAbsolutePath());
			JOptionPane.showMessageDialog(parent, message, ATRResource.getString("answer.message.title"),
					JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

	protected String checkFile(String fileName) {
		if (fileName == null) {
			return null;
		}

		// Every occurrence is replaced, e.g. "a/b:c" becomes "a-b-c".
		for (String forbiddenChar : FORBIDDEN_CHARAC) {
			if (fileName.contains(forbiddenChar)) {
				fileName = fileName.replace(forbiddenChar, "-");
			}
		}
		return fileName;
	}

	/**
	 * Sheet names get the same replacement as file names, and brackets too, which a sheet name
	 * may not hold.
	 */
	protected String checkSheetName(String name) {
		return checkFile(name).replace("[", "-").replace("]", "-");
	}

	protected abstract void writeFiles(String filePath);

}
