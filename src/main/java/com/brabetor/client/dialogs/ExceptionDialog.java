package com.brabetor.client.dialogs;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.gui.GUIDialog;

import java.awt.Frame;
import java.lang.reflect.UndeclaredThrowableException;

import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.interceptor.Fault;

/**
 * Logs exceptions and shows them in an error dialog.
 */
public class ExceptionDialog extends GUIDialog {

	/**
	 * Shared by every call; until setParent is called the dialogs have no owner frame.
	 */
	private static Frame parent;
	private static final Log log = LogFactory.getLog(ExceptionDialog.class);

	/**
	 * Default Constructor.
	 */
	private ExceptionDialog() {
	}

	/**
	 * Shows an exception in a Error MessageBox
	 * 
	 * @param e
	 *            The exception
	 */
	public static void showException(Throwable e) {
		// Logged before unwrapping, so the log keeps the full proxy exception.
		log.error("Showing Exception in GUI", e);
		if (e instanceof UndeclaredThrowableException) {
			// Unwraps one level of proxy wrapping so the dialog shows the real cause.
			e = ((UndeclaredThrowableException) e).getUndeclaredThrowable();
		}
		else if (e instanceof Fault) {
			// Service faults show only their message text as detail, without a stack trace.
			Fault fault = (Fault) e;
			String messageDetail = fault.getMessage();
			String message = ATRResource.getString("label.Error");
			
			showMessageDetailDialog(parent, message, messageDetail, ATRResource.getString("label.Error"), UIManager.getIcon("OptionPane.errorIcon"));
			return;
		}
		
		showExceptionDialog(parent, e);
	}

	/**
	 * @param frame
	 *            the frame owning the exception dialogs
	 */
	public static void setParent(Frame frame) {
		parent = frame;
	}
}
