package com.brabetor.client.dialogs;

import com.brabetor.core.util.Utils;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class InputDialog {

	public static interface Functor {
		JPanel createPanel();

		String getDialogTitle();

		boolean inputsAreValid();
	}

	public static InputDialog init(final Component parent, final Functor functor) {
		return new InputDialog(parent, functor);
	}

	private final Component parent;
	private final Functor functor;
	private final JOptionPane optionPane;

	private InputDialog(final Component parent, final Functor functor) {
		this.parent = parent;
		this.functor = functor;
		optionPane = new JOptionPane(functor.createPanel(), JOptionPane.PLAIN_MESSAGE,
		                             JOptionPane.OK_CANCEL_OPTION) {
			@Override
			public void setValue(Object newValue) {

				// OK pressed and the inputs are invalid: do nothing, dont close the dialog
				if ((Utils.equals(JOptionPane.OK_OPTION, newValue)) && !functor.inputsAreValid()) {
					return;
				}
				super.setValue(newValue);
			}
		};
	}

	/**
	 * Show the dialog with the functor's panel and the 'Ok' and 'Cancel' buttons.
	 * @return 	<code>true</code> if the user clicked on the "ok" button, <code>false</code> for any other action
	 */
	public boolean show() {
		final JDialog dialog = optionPane.createDialog(parent, functor.getDialogTitle());

		dialog.setModal(true);
		dialog.setResizable(false);
		dialog.pack();
		dialog.setVisible(true);

		// The content is cleared before dispose, detaching the functor's panel from this dialog.
		dialog.getRootPane().getContentPane().removeAll();
		dialog.dispose();

		// Closing by the window button leaves a value that is not OK, so it returns false.
		return Utils.equals(JOptionPane.OK_OPTION, optionPane.getValue());
	}
}
