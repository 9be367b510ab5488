/*
 * Selects one file in a DefaultFileChooser limited to xml files, then sets other text in its field
 * and expects getPath to return the typed path rather than the earlier selection.
 */
package com.brabetor.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * The path of the chooser follows what the field shows, whether picked or typed.
 */
public class DefaultFileChooserTest {

	@Test
	public void pathTypedAfterASelectionIsReturned() {
		DefaultFileChooser fileChooser = new DefaultFileChooser(new String[] {"xml"}, "XML dictionary");
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Both paths are built under the system temporary directory; neither file is created.
		String picked = new File(System.getProperty("java.io.tmpdir"), "first.xml").getPath();
		String typed = new File(System.getProperty("java.io.tmpdir"), "second.xml").getPath();
		fileChooser.setSelectedFile(picked);

		// The text is set after the selection, so the result shows which of the two getPath
		// follows.
		fileChooser.setText(typed);

		assertEquals(typed, fileChooser.getPath());
	}
}
