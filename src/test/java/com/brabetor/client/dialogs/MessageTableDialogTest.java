/*
 * Builds a MessageTableDialog holding one error about currency key 7 over an empty MoSet. It then
 * reads row 0, column 1 of the first JTable found. Because the object is not in the set, that cell
 * is expected to show the key value as '7'.
 */
package com.brabetor.client.dialogs;

import static org.junit.Assert.assertTrue;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.ReportMessage;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JTable;

import org.junit.Test;

/**
 * A message about an object that is not in the set is listed by its key values.
 */
public class MessageTableDialogTest {

	/**
	 * Depth-first search; a JTable is returned as soon as it is met, without looking inside it.
	 */
	private static JTable findTable(Container container) {
		for (Component child : container.getComponents()) {
			JTable found = child instanceof JTable ? (JTable) child
					: child instanceof Container ? findTable((Container) child) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void missingObjectIsNamedByItsKey() {
		List<ReportMessage> messages = new ArrayList<>();
		// Key 7 is absent from the empty MoSet passed to the dialog.
		messages.add(new ReportMessage(KeyBuilder.createSingle(TCurrencyType.INSTANCE, 7), null, Message.error("Errors")));
		MessageTableDialog dialog = new MessageTableDialog(messages, MoSetBuilder.init().getMoSet(),
				BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.ENGLISH), null, MessageTableDialog.Option.OK, null);

		// Column 1 of the first row holds the name shown for the object.
		Object name = findTable(dialog.getContentPane()).getValueAt(0, 1);

		// The dialog is disposed before the assertion, so a failure does not leave it open.
		dialog.dispose();
		// String.valueOf turns a null cell into "null", so a missing value fails the assertion
		// instead of throwing, and the message shows what was found.
		assertTrue(String.valueOf(name), String.valueOf(name).contains("'7'"));
	}
}
