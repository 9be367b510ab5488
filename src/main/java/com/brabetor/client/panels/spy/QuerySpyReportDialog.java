/*
 * Resizable dialog that shows accumulated HTML report fragments in a styled editor pane, with
 * Close and Clear buttons. Closing by the window button or by Close switches the spy off, so
 * ReportHandlerImpl stops appending; Clear only empties the text and leaves the spy on. Each
 * append adds to the stored content and rebuilds the whole HTML document from it.
 */
package com.brabetor.client.panels.spy;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class QuerySpyReportDialog extends JDialog {

	private final ReportPanel reportPanel = new ReportPanel();

	public QuerySpyReportDialog(Frame owner) {
		super(owner);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(reportPanel, BorderLayout.CENTER);
		// Starts hidden; QuerySpyAction shows it after switching the spy on.
		setVisible(false);
		setResizable(true);
		setMinimumSize(new Dimension(800, 600));
		// JDialog hides on close by default, so the spy has to be switched off here as well.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				QuerySpy.getOrCreate().switchOff();
			}
		});
	}

	public void append(String report) {
		reportPanel.append(report);
	}

	private class ReportPanel extends JPanel {
		private final JEditorPane textArea;

		/**
		 * Full HTML shown so far; the pane is always reloaded from this string rather than
		 * appended to.
		 */
		private String content = "";

		private ReportPanel() {
			super(new BorderLayout());
			final JButton closeButton = new JButton("Close");
			final JButton clearButton = new JButton("Clear");

			final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttonsPanel.add(closeButton);
			buttonsPanel.add(clearButton);

			textArea = new JEditorPane();
			set(content);

			add(new JScrollPane(textArea), BorderLayout.CENTER);
			add(buttonsPanel, BorderLayout.SOUTH);

			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					QuerySpy.getOrCreate().switchOff();
					QuerySpyReportDialog.this.setVisible(false);
				}
			});

			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Both the pane and content are reset, otherwise the next append would bring
					// the old text back.
					textArea.setText("");
					content = "";
				}
			});

		}

		/**
		 * Creates a fresh HTMLEditorKit with the table styles and a new document on every call,
		 * then loads the whole content, so the cost grows with the report size.
		 */
		private void set(String content) {
			final HTMLEditorKit kit = new HTMLEditorKit();
			textArea.setEditorKit(kit);

			// add some styles to the html
			StyleSheet styleSheet = kit.getStyleSheet();
			styleSheet.addRule("table {border-collapse:collapse;font-size:9px;margin: 0px 0px 10px 0px;width:800px;border: 1px solid black;" +
					                   "background-color: #D1D1D1;}");
			 styleSheet.addRule("td {padding:2px;width:200px;border: 1px solid black;}");
			styleSheet.addRule("tr {border: 1px solid black;}");
			styleSheet.addRule("th {padding:2px;margin: 0px;background-color: #515151;font-weight:bold;}");
			 styleSheet.addRule("caption {font-weight:bold;color:white;background-color:black;text-align:left;}");

			final Document doc = kit.createDefaultDocument();
			textArea.setDocument(doc);
			textArea.setText(content);
		}

		public void append(String text) {
			content += text;
			set(content);
		}
	}
}
