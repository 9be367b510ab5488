/*
 * Shows a dialog that loads an HTML page from a URL into a read-only editor pane and lets the user
 * pick a file by focusing one of the page's form buttons. As the pane inserts each button, the
 * dialog restyles it, stores its full label as the action command and shortens its visible text.
 * Focusing a button records that command as the selection. Callers construct the dialog, call
 * setBrowseLocation and optionally setAbsoluteTranslationURL, then show it. After it closes they
 * read getSelectedFile, which returns null when the user cancelled or closed the window.
 */
package obnotia.administration.editors;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class RemoteFileDialog extends JDialog implements ActionListener, FocusListener {
	
	/** Creates the remote file browser dialog */
	public RemoteFileDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		// Runs after initComponents, so this fixed 600 by 250 size replaces the size chosen by
		// pack.
		setSize(600, 250);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		browseScrollPane = new JScrollPane();
		fileBrowser = new JEditorPane();
		buttonPanel = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();
		ToolbarPanel = new JPanel();
		fileNameLabel = new JLabel();
		dimensionLabel = new JLabel();
		lastModLabel = new JLabel();

		setTitle("Remote File Browser");
		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				closeDialog(evt);
			}
		});
		
		// Form controls in the loaded page arrive in the pane as added child components, which
		// this listener restyles and wires to the dialog.
		fileBrowser.addContainerListener(new java.awt.event.ContainerAdapter() {
			public void componentAdded(java.awt.event.ContainerEvent evt) {
				fileBrowserComponentAdded(evt);
			}
		});
		
		fileBrowser.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
			public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
				fileBrowserHyperlinkUpdate(evt);
			}
		});
		
		browseScrollPane.setViewportView(fileBrowser);
		
		getContentPane().add(browseScrollPane, BorderLayout.CENTER);
		
		okButton.setText("Ok");
		okButton.setPreferredSize(new Dimension(100, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		
		buttonPanel.add(okButton);
		
		cancelButton.setText("Cancel");
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		
		buttonPanel.add(cancelButton);
		
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// GridLayout gives the three labels equal cells, so their preferred and maximum sizes only
		// affect the panel's packed size.
		ToolbarPanel.setLayout(new GridLayout(1, 3));

		fileNameLabel.setHorizontalAlignment(JLabel.CENTER);
		fileNameLabel.setText("File Name");
		fileNameLabel.setBorder(new EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
		fileNameLabel.setMaximumSize(new java.awt.Dimension(52, 20));
		fileNameLabel.setPreferredSize(new java.awt.Dimension(100, 20));
		ToolbarPanel.add(fileNameLabel);

		dimensionLabel.setHorizontalAlignment(JLabel.RIGHT);
		dimensionLabel.setText("Dimension");
		dimensionLabel.setBorder(new EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
		dimensionLabel.setPreferredSize(new java.awt.Dimension(50, 20));
		ToolbarPanel.add(dimensionLabel);

		lastModLabel.setHorizontalAlignment(JLabel.CENTER);
		lastModLabel.setText("Last Modified");
		lastModLabel.setBorder(new EmptyBorder(new java.awt.Insets(1, 1, 1, 1)));
		ToolbarPanel.add(lastModLabel);

		getContentPane().add(ToolbarPanel, "North");
		
		pack();
	}
	
	final void fileBrowserComponentAdded(ContainerEvent evt) {
		try {
			// The added child is expected to be a container wrapping the form control. A
			// non-container or an empty container throws, and the catch below reports it, leaving
			// the component unstyled.
			Container c = (Container)evt.getChild();
			Component comp = c.getComponent(0);
			
			if(!(comp instanceof JRadioButton) && comp instanceof JButton) {
				((JButton)comp).setContentAreaFilled(false);
				((JButton)comp).setBackground(SystemColor.textHighlight);
				((JButton)comp).setBorderPainted(false);
				((JButton)comp).setFocusPainted(false);
				((JButton)comp).setFont(new Font("arial", Font.PLAIN, 12));
				((JButton)comp).addActionListener(this);
				((JButton)comp).addFocusListener(this);
				((JButton)comp).setMargin(new Insets(0, 0,0,0));
				// set command value
				String label = ((JButton)comp).getText();
				((JButton)comp).setActionCommand(label); // complete value
				// The full label stays as the action command, while only the text after the last
				// slash is shown: docs/a.txt displays as a.txt, and a bare / is kept as is.
				int index = label.lastIndexOf("/"); // strip values
				if(index != -1 && !label.equals("/")) {
					((JButton)comp).setText(label.substring(index+1));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fileBrowserHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
		javax.swing.text.html.HTMLDocument doc = (javax.swing.text.html.HTMLDocument)fileBrowser.getDocument();
		// Only activated links outside frames navigate the pane; a failed load is silently
		// ignored, so the current page stays.
		if(evt instanceof javax.swing.text.html.HTMLFrameHyperlinkEvent == false &&
		   evt.getEventType() == javax.swing.event.HyperlinkEvent.EventType.ACTIVATED) {
			try {
				fileBrowser.setPage(evt.getURL());
			} catch(Throwable t) {
			}
		}
		
	}
	
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancel = true;
		setVisible(false);
		dispose();
	}
	
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancel = false;
		setVisible(false);
		dispose();
	}
	
	/** Closes the dialog */
	final void closeDialog(java.awt.event.WindowEvent evt) {
		cancel = true;
		setVisible(false);
		dispose();
	}
	
	public void setBrowseLocation(String browseLocation) {
		try {
			// The pane must be read-only for link clicks to reach the hyperlink listener, and the
			// HTML content type makes it parse the page as HTML.
			fileBrowser.setEditable(false);
			fileBrowser.setContentType("text/html");
			URL browseURL = new URL(browseLocation);
			fileBrowser.setPage(browseURL);
		} catch(Exception ex) {
			// Load errors, including a malformed URL, are reported in a message box instead of
			// being thrown to the caller.
			JOptionPane.showMessageDialog(null, "Error opening remote browsing - " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	public void setAbsoluteTranslationURL(String absoluteDocumentTranslationURL) {
		this.absoluteDocumentTranslationURL = absoluteDocumentTranslationURL;
	}
	
	public void setVisible(boolean visible) {
		if(visible) {
			Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
			// Centers the dialog on screen: a 600 by 250 dialog on a 1920 by 1080 screen is placed
			// at 660, 415.
			int xPos = (int)d.getWidth()/2 - this.getWidth() /2;
			int yPos = (int)d.getHeight()/2 - this.getHeight()/2;
			setLocation(xPos, yPos);
		}
		
		super.setVisible(visible);
	}
	
	public void actionPerformed(ActionEvent actionEvent) {
	}
	
	public String getSelectedFile() {
		// The cancel flag is set by Cancel and by window close and cleared by OK, so a cancelled
		// dialog yields null whatever was focused.
		if(cancel) {
			return null;
		}
		
		// The prefix is joined by plain concatenation: prefix base/ and command docs/a.txt give
		// base/docs/a.txt.
		if(absoluteDocumentTranslationURL != null) {
			return absoluteDocumentTranslationURL + this.selectedFile;
		} else {
			return selectedFile;
		}
	}
	
	public void focusGained(FocusEvent focusEvent) {
		JButton button = (JButton)focusEvent.getSource();
		button.setContentAreaFilled(true);
		button.setForeground(SystemColor.textHighlightText);
		// The selection follows focus, so the last focused button wins, and losing focus does not
		// clear it.
		selectedFile = button.getActionCommand();
	}
	
	public void focusLost(FocusEvent focusEvent) {
		JButton button = (JButton)focusEvent.getSource();
		button.setContentAreaFilled(false);
		button.setForeground(Color.black);
	}
	
	/**
	 * Stays false until the OK, Cancel or window-close handler sets it.
	 */
	boolean cancel = false;
	String selectedFile;
	String absoluteDocumentTranslationURL;
	
	private JScrollPane browseScrollPane;
	private JPanel buttonPanel;
	private JLabel dimensionLabel;
	private JButton okButton;
	private JPanel ToolbarPanel;
	private JLabel fileNameLabel;
	private JEditorPane fileBrowser;
	private JButton cancelButton;
	private JLabel lastModLabel;
	
}
