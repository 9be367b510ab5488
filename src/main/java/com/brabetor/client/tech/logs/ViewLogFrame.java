/*
 * Shows, in a read-only internal frame, the text of a log file in the user's home directory. The
 * constructor hides and removes the inherited command buttons, then builds a text area under a
 * toolbar with a refresh button. The text area is filled through getLogFileContent, which reads
 * the file at the path built by getPath. Nothing can be edited here, so isModified and commit both
 * report false.
 */
package com.brabetor.client.tech.logs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

import org.apache.commons.io.FileUtils;

public class ViewLogFrame extends ATRInternalFrame {
	
	public ViewLogFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
		super(unitRightMo, codeMo);
		
		setTitle(ATRResource.getString("view.gui.log"));
		
		getBtApply().setVisible(false);
		getBtOk().setVisible(false);
		getBtCancel().setVisible(false);
		getBtClose().setVisible(false);
		
		pnCommand.remove(btCancel);
		pnCommand.remove(btApply);
		pnCommand.remove(btOk);
		pnCommand.remove(btClose);
		
		JPanel viewLogPanel = new JPanel(new BorderLayout());
		
		JTextArea logTextArea = new JTextArea();
		logTextArea.setEditable(false);
		logTextArea.setBackground(Color.WHITE);
		
		viewLogPanel.add(new JScrollPane(logTextArea), BorderLayout.CENTER);
		
		JButton refreshButton = new JButton(ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
		// Each click rereads the whole file and replaces the text, so the view shows the file as
		// it is at that moment.
		refreshButton.addActionListener(e -> logTextArea.setText(getLogFileContent()));
		
		JToolBar toolBar = new JToolBar();
		toolBar.add(refreshButton);
		
		viewLogPanel.add(toolBar, BorderLayout.NORTH);
		
		// Initial fill, done once while the frame is built; later updates come only from the
		// refresh button.
		logTextArea.setText(getLogFileContent());
		getContentPane().add(viewLogPanel, BorderLayout.CENTER);
		
		setMinimumSize(new Dimension(400, 300));
		setPreferredSize(new Dimension(800, 500));
		pack();
	}
	
	
	/**
	 * Returns the whole file as one string; if reading fails, the exception message is returned
	 * instead, so the text area shows the error rather than staying empty.
	 */
	private String getLogFileContent() {
		String log;
		try {
			log = FileUtils.readFileToString(new File(getPath()));
		}
		catch (IOException e) {
			log = e.getMessage();
		}
		return log;
	}
	
	
	/**
	 * Builds home directory, separator and file name; for example, a home of /home/u yields
	 * /home/u/b-one.log. The separator is added only when the home part is non-empty.
	 */
	private String getPath() {
		StringBuilder path = new StringBuilder();
		
		String userHome = System.getProperty("user.home");
		path.append(userHome);
		if (path.length() > 0) {
			path.append(File.separator);
		}
		
		path.append("b-one.log");
		
		return path.toString();
	}
	
	@Override
	protected boolean isModified() {
		return false;
	}
	
	@Override
	protected boolean commit() {
		return false;
	}
	
}
