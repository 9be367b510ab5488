/*
 * Remembers the last file or directory chosen in a JFileChooser for each context key, in a static
 * map shared by the whole process. register first points the chooser at the remembered location,
 * if it still exists, and then adds a listener that records each new choice when the chooser fires
 * an action.
 */
package com.brabetor.gui;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFileChooser;

public class LastSelectionManager {

	private static final Map<String, String> lastSelectedFilePath = new HashMap<>();

	public static final String DATA_IMPORT_CONTEXT = "DATA_IMPORT_CONTEXT";

	public static void register(final JFileChooser fileChooser, final String context) {
		File file = getFile(context);
		if (file != null) {
			selectLastSelectedDirectory(file, fileChooser);
		}
		fileChooser.addActionListener(e -> rememberFile(fileChooser, context));
	}

	private static void rememberFile(final JFileChooser fileChooser, final String context) {
		File selectedFile = fileChooser.getSelectedFile();
		// With no selected file, the current directory is stored, so the next chooser for this
		// context still opens where the user left off.
		if (selectedFile != null) {
			lastSelectedFilePath.put(context, selectedFile.getPath());
		}else{
			lastSelectedFilePath.put(context, fileChooser.getCurrentDirectory().getPath());
		}
	}

	private static File getFile(final String context) {
		String lastFile = lastSelectedFilePath.get(context);
		if (lastFile == null) {
			return null;
		}
		File file = new File(lastFile);
		if (file.exists()) {
			return file;
		} else {
			return null;
		}
	}

	private static void selectLastSelectedDirectory(final File file, final JFileChooser chooser) {
		// A remembered file is opened via its containing directory.
		if (file.isDirectory()) {
			chooser.setCurrentDirectory(file);
		} else {
			chooser.setCurrentDirectory(file.getParentFile());
		}
	}
}
