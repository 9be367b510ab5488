/*
 * Reports a failed MO operation by first logging the throwable and then showing an exception
 * dialog over the given component. Message parameters are rendered by the supplied stringifier.
 */
package com.brabetor.client.access;

import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.gui.GUIDialog;

import java.awt.Component;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuiOperationErrorFunctor implements MoOperationErrorCallback {

	private final Component parentPanel;
	private final MessageParamStringifier messageParamStringifier;
    private static final Log log = LogFactory.getLog(GuiOperationErrorFunctor.class);

	public GuiOperationErrorFunctor(final Component parentPanel, final MessageParamStringifier messageParamStringifier) {
		this.parentPanel = parentPanel;
		this.messageParamStringifier = messageParamStringifier;
	}

	@Override
	public void errorOccured(final Throwable throwable) {
        log.error("Error occured while running operation", throwable);
		// The throwable's own message becomes the dialog text, so it is null when the throwable
		// carries no message.
		GUIDialog.showExceptionDialog(parentPanel, throwable, throwable.getMessage(), messageParamStringifier);
	}

}
