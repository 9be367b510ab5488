/*
 * Collects a file path and a free-text comment in a modal OK/Cancel dialog. The path field is
 * read-only, so it changes only through the constructor's default or the browse button's file
 * chooser. The caller calls display(), checks the returned option, and then reads the two getters.
 * The text components are fields, so they still hold the entered values after the dialog is
 * disposed.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

class UploadReportDialog {
	private final JTextField fileToUploadTextField;
    private final JTextArea uploadCommentTextArea;
	private final JPanel parentPanel;

	UploadReportDialog(JPanel parentPanel, String defaultUploadedFilePath) {
        this(parentPanel);
        fileToUploadTextField.setText(defaultUploadedFilePath);
        }

    private UploadReportDialog(JPanel parentPanel) {
		this.parentPanel = parentPanel;
		// Made non-editable so the path can only come from the chooser or the default.
		this.fileToUploadTextField = new JTextField();
		fileToUploadTextField.setEditable(false);
        uploadCommentTextArea = new JTextArea();
        // Wraps at word boundaries, so long comments stay within the fixed-width scroll pane.
        uploadCommentTextArea.setWrapStyleWord(true);
        uploadCommentTextArea.setLineWrap(true);
    }

	String getFileToUploadName() {
		return fileToUploadTextField.getText();
    }

	String getUploadComment() {
		return uploadCommentTextArea.getText();
	}

    /**
     * Blocks until the user closes the dialog, because the dialog from createDialog is modal.
     * Returns the JOptionPane value: an Integer such as OK_OPTION or CANCEL_OPTION for a button,
     * or null when the window is closed.
     */
    Object display() {
        JScrollPane scrollPane = new JScrollPane(uploadCommentTextArea);

		JButton browseButton = new JButton(new BrowseAction());
		// The component names give tests and lookups a fixed handle independent of localized text.
		browseButton.setName("browseButton");
		JPanel subPanel = new JPanel(new BorderLayout(5, 0));
		subPanel.add(fileToUploadTextField, BorderLayout.CENTER);
		subPanel.add(browseButton, BorderLayout.EAST);

		JLabel reportPathLabel = new JLabel(ATRResource.getString("ReportGenerator.reportPath"));
		reportPathLabel.setName("fileToUpload");

        JLabel commentLabel = new JLabel(ATRResource.getString("Comment"));
        commentLabel.setName("uploadComment");

		JPanel panel = GUIGridPanelBuilder.init()
				.add(reportPathLabel)
				.add(subPanel)
				.newRow()
				.add(commentLabel)
				.add(scrollPane, 3, true)
				.getPanel();

		JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
		JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("ReportGenerator.upload"));
		dialog.pack();
		// Applied after pack, so the dialog always opens at 400 by 300 whatever its preferred
		// size.
		dialog.setSize(400, 300);
		GUIUtils.centerWindow(dialog);
		dialog.setVisible(true);
		// Disposal frees the window only; the field and text area keep their contents for the
		// getters.
		dialog.dispose();
		return opt.getValue();
	}

	private class BrowseAction extends AbstractAction {
		private BrowseAction() {
			super("...");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			String fileToUploadName = openUploadDialog();
			fileToUploadTextField.setText(fileToUploadName);
		}

		private String openUploadDialog() {
			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			// If the user cancels, the current text is returned, so a default or an earlier choice
			// survives; for example, a pre-filled path stays as it was.
			int returnVal = chooser.showOpenDialog(parentPanel);
			if (returnVal != JFileChooser.APPROVE_OPTION) {
				return fileToUploadTextField.getText();
			} else {
				return chooser.getSelectedFile().getAbsolutePath();
			}
		}
	}
}
