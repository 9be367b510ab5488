package com.brabetor.client.datamgt.portfolio.versioning;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog displaying summary content, optionally with a save option.
 *
 */
@SuppressWarnings("serial") // Not expected to be Serialized
public class PortfolioSummaryDialog extends ATRDialog {

	private static final boolean IS_MODAL = true;

	private final DialogType dialogType;

	/**
	 * Options settings to either have a save/cancel option or simply a close button.
	 */
	public static enum DialogType {
		WITH_SAVE, WITHOUT_SAVE;

		public boolean withSave() {
			return this == WITH_SAVE;
		}
	}

	/**
	 * Public constructor.
	 *
	 * @param title the view title
	 */
	public PortfolioSummaryDialog(Component parentPanel, String title, DialogType dialogType) {
		// The dialog is modal, so showing it blocks the caller until it is closed.
		super(getParentFrame(parentPanel), title, IS_MODAL, JOptionPane.INFORMATION_MESSAGE);
		this.dialogType= dialogType;
		if (dialogType.withSave()) {
			btOk.setText(ATRResource.getString("button.Save"));
			btOk.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Reports a dismissal with code 1 when Save is pressed; this listener is only
					// registered in the save mode.
					fireDialogDismissed(1);
				}
			});
		}
		btOk.setIcon(IconsResource.getImageIcon("button.ok.icon"));
		btCancel.setIcon(IconsResource.getImageIcon("cancelButton"));
	}

	@Override
	protected boolean accept() {
		// With a save option, accepting the dialog is refused here, so Save ends the dialog only
		// through the dismissal event; the close-only mode accepts at once.
		return !dialogType.withSave();
	}

	/**
	 * Adds a component to the content area of the dialog.
	 * @param contentPanel component to display
	 */
	public void addContent(JPanel contentPanel) {
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(contentPanel, new GridBagConstraints(
				0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(10, 10, 10, 10), 0, 0));
		getMainContainer().add(panel, BorderLayout.CENTER);
	}

	/**
	 * Prepares the dialog display then shows it.
	 * Should be preceded by a call to {@link #addContent(JPanel)} to setup the required content.
	 * @param width dialog width
	 * @param height dialog height
	 */
	public void showSummaryDialog(int width, int height) {
		pack();
		setResizable(true);
		GUIUtils.centerWindow(this);
		// The size is set after pack and centring, so the dialog is centred on its packed size and
		// then resized to the given width and height.
		setSize(width, height);
		setVisible(true);
		// setVisible blocks on a modal dialog, so dispose runs only once the user has closed it.
		dispose();
	}

	/**
	 * Finds the first enclosing frame for the component passed as parameter.
	 * @param parentPanel any component
	 * @return its parent frame
	 */
	private static Frame getParentFrame(Component parentPanel) {
		// Returns null when the component has no enclosing Frame, for example when it is not yet
		// attached to a window.
		return (Frame)SwingUtilities.getAncestorOfClass(Frame.class, parentPanel);
	}
}
