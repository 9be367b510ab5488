/*
 * Static helpers around JOptionPane that show information, warning and error messages and yes/no
 * or yes/no/cancel questions. Titles and fixed texts come from ATRResource keys. Each overload
 * taking a Message maps its level to a JOptionPane message type, using ERROR for error, WARNING
 * for warning and information for anything else. showMessages truncates a long main message and
 * shows the full detail in a scrollable text area. Each helper opens a modal dialog and returns
 * only once the user has closed it.
 */
package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.message.Message;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialogue nommee pour afficher les message 'ok'
 */
public class MessageDialog {

	/**
	 * Returned by showConfirmOrCancelDialog; null is used instead when the user gives none of
	 * these answers.
	 */
	public enum YesNoCancel {
		YES,
		NO,
		CANCEL
	}

	/**
	 * Resource keys, not texts; each is resolved through ATRResource when a dialog is shown.
	 */
	private static final String MESSAGE_TITLE = "MessageDialog.Title.Message";
	private static final String NO_DATA_MESSAGE = "MessageDialog.Message.NoData";
	private static final String CRITERE_INCOMPLETED_MESSAGE = "MessageDialog.Message.CritereIncompleted";

	/**
	 * Maximum number of characters of the main message in showMessages; longer text is cut to this
	 * length and "..." is added, giving at most 103 characters.
	 */
	private final static int MAX_MESSAGE_LENGHT = 100;

	/**
	 * Display the MessageDialog relative to empty data
	 * 
	 * @param parentComponent
	 *            the parent component of the message InputDialog
	 */
	public static void showNoDataDialog(final Component parentComponent){
		JOptionPane.showMessageDialog(parentComponent,
		                              ATRResource.getString(NO_DATA_MESSAGE),
		                              ATRResource.getString(MESSAGE_TITLE),
		                              JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Display the MessageDialog relative to incomplete criteria
	 * 
	 * @param parentComponent
	 *            the parent component of the message InputDialog
	 */
	public static void showCritereIncompletedDialog(final Component parentComponent){
		JOptionPane.showMessageDialog(parentComponent,
		                              ATRResource.getString(CRITERE_INCOMPLETED_MESSAGE),
		                              ATRResource.getString(MESSAGE_TITLE),
		                              JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows the text with the generic message title but with the error message type and icon.
	 */
	public static void showMessageDialog(final Component parentComponent, final String message){

		JOptionPane.showMessageDialog(parentComponent,
		                              message,
		                              ATRResource.getString(MESSAGE_TITLE),
		                              JOptionPane.ERROR_MESSAGE);
	}

	public static void showMessageInformationDialog(final Component parentComponent, final String message){
		JOptionPane.showMessageDialog(parentComponent,
		                              message,
		                              ATRResource.getString(MESSAGE_TITLE),
		                              JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * The caller supplies the title text directly here, unlike in the helpers that use
	 * MESSAGE_TITLE.
	 */
	public static void showMessageWarningDialog(final Component parentComponent, final String title, final String message){

		JOptionPane.showMessageDialog(parentComponent,
		                              message,
		                              title,
		                              JOptionPane.WARNING_MESSAGE);
	}

	public static void showMessageErrorDialog(final Component parentComponent, final String title, final String message){

		JOptionPane.showMessageDialog(parentComponent,
		                              message,
		                              title,
		                              JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorAreaMessageDialog(final Component parentComponent, final String message, final String detailedMsg) {
		showMessages(message, detailedMsg, parentComponent, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningAreaMessageDialog(final Component parentComponent, final String message, final String detailedMsg) {
		showMessages(message, detailedMsg, parentComponent, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * The Message itself is passed as the message object, so JOptionPane displays its toString
	 * text. getLevel must not return null, because equals is called on it.
	 */
	public static void showMessageDialog(final Component parentComponent, final Message message){
		int msgType;
		if (message.getLevel().equals(Message.ERROR)) {
			msgType = JOptionPane.ERROR_MESSAGE;
		} else if (message.getLevel().equals(Message.WARNING)) {
			msgType = JOptionPane.WARNING_MESSAGE;
		} else {
			msgType = JOptionPane.INFORMATION_MESSAGE;
		}
		JOptionPane.showMessageDialog(parentComponent,
		                              message,
		                              ATRResource.getString(MESSAGE_TITLE),
		                              msgType);
	}

	public static YesNoCancel showConfirmOrCancelDialog(final Component parentComponent, final Message message) {
		int msgType;
		if (message.getLevel().equals(Message.ERROR)) {
			msgType = JOptionPane.ERROR_MESSAGE;
		} else if (message.getLevel().equals(Message.WARNING)) {
			msgType = JOptionPane.WARNING_MESSAGE;
		} else {
			msgType = JOptionPane.INFORMATION_MESSAGE;
		}

		// ret is one of the JOptionPane option constants, including CLOSED_OPTION when the window
		// is closed without a button.
		int ret = JOptionPane.showConfirmDialog(parentComponent, message, ATRResource.getString(MESSAGE_TITLE), JOptionPane.YES_NO_CANCEL_OPTION, msgType);

		switch (ret) {
			case JOptionPane.YES_OPTION:
				return YesNoCancel.YES;
			case JOptionPane.NO_OPTION:
				return YesNoCancel.NO;
			case JOptionPane.CANCEL_OPTION:
				return YesNoCancel.CANCEL;
			// Closing the window (CLOSED_OPTION) matches no case, so callers must handle a null
			// result.
			default:
				return null;
		}
	}

	/**
	 * @param parentComponent
	 * @param message
	 * @return true if YES selected otherwise false
	 */
	public static boolean showConfirmDialog(final Component parentComponent, final Message message){


		// Uses the same level-to-type mapping as above, then delegates to the private overload,
		// which offers only yes and no.
		int msgType;
		if (message.getLevel().equals(Message.ERROR)) {
			msgType = JOptionPane.ERROR_MESSAGE;
		} else if (message.getLevel().equals(Message.WARNING)) {
			msgType = JOptionPane.WARNING_MESSAGE;
		} else {
			msgType = JOptionPane.INFORMATION_MESSAGE;
		}
		return  showConfirmDialog(parentComponent, message, msgType);
	}

	/**
	 * @param parentComponent
	 * @param message
	 * @return true if YES selected otherwise false
	 */
	public static boolean showConfirmDialog(final Component parentComponent, final String message){

		// Always uses the warning message type, whatever the text says.
		final int ret = JOptionPane.showConfirmDialog(parentComponent,
		                                              message,
		                                              ATRResource.getString(MESSAGE_TITLE),
		                                              JOptionPane.YES_NO_OPTION,
		                                              JOptionPane.WARNING_MESSAGE);
		// Only the YES button gives true; NO or closing the window both give false.
		return ret == JOptionPane.YES_OPTION;
	}

	/**
	 * @param parentComponent
	 * @param message
	 * @param msgType
	 * @return true if YES selected otherwise false
	 */
	private static boolean showConfirmDialog(final Component parentComponent, final Message message, final int msgType){

		final int ret = JOptionPane.showConfirmDialog(parentComponent,
		                                              message,
		                                              ATRResource.getString(MESSAGE_TITLE),
		                                              JOptionPane.YES_NO_OPTION,
		                                              msgType);
		return ret == JOptionPane.YES_OPTION;
	}

	/**
	 * Show a message with its details in a dialogue box.
	 * 
	 * @param message
	 *            the main message, shortened if too long
	 * @param detailedMsg
	 *            the detailed message
	 * @param parentComponent
	 *            Shell of root to center dialogue in
	 * @param errorMessage
	 *            one of JOptionPane constants for the type of dialog window
	 */
	private static void showMessages(String message, final String detailedMsg, final Component parentComponent, final int errorMessage) {

		// message must not be null. For example, a 150-character message becomes its first 100
		// characters followed by "...".
		if (message.length() > MAX_MESSAGE_LENGHT) {
			message = message.substring(0, MAX_MESSAGE_LENGHT) + "...";
		}

		// errorMessage is used as the JOptionPane message type, so callers pass ERROR_MESSAGE or
		// WARNING_MESSAGE.
		final JOptionPane jOptionPane = new JOptionPane(message, errorMessage);
		jOptionPane.setName("message");

		final JTextArea area = new JTextArea(detailedMsg);
		area.setName("detailedMsg");

		// The detail area is added to the option pane itself, so it appears in the same dialog as
		// the shortened message.
		jOptionPane.add(new JScrollPane(area));

		final JDialog dialog = jOptionPane.createDialog(parentComponent, ATRResource.getString(MESSAGE_TITLE));
		// The dialog from createDialog is modal, so this call blocks until the user closes it.
		dialog.setVisible(true);
	}

}
