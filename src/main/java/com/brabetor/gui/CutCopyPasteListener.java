package com.brabetor.gui;

import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.resources.IconsResource;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
 * L'action "Cut, Copy and Paste" du bouton droit sur une zone de texte/
 *
 */
class CutCopyPasteListener extends MouseAdapter {

	/** Command key of the cut action. */
	private static final String ACTION_COMMAND_KEY_CUT = "cut-command";

	/** Command key of the copy action. */
	private static final String ACTION_COMMAND_KEY_COPY = "copy-command";

	/** Command key of the paste action. */
	private static final String ACTION_COMMAND_KEY_PASTE = "paste-command";

	/** The accellerator key. */
	private static final KeyStroke ACCELERATOR_KEY_CUT = KeyStroke.getKeyStroke("ctrl X");

	/** The accellerator key. */
	private static final KeyStroke ACCELERATOR_KEY_COPY = KeyStroke.getKeyStroke("ctrl C");

	/** The accellerator key. */
	private static final KeyStroke ACCELERATOR_KEY_PASTE = KeyStroke.getKeyStroke("ctrl V");

	/** Mnemonic of the menu for cut. */
	private static final int MNEMONIC_KEY_CUT = GUIResource.getGuiString("action.cut.mnemonic").charAt(0);

	/** Mnemonic of the menu for copy. */
	private static final int MNEMONIC_KEY_COPY = GUIResource.getGuiString("action.copy.mnemonic").charAt(0);

	/** Mnemonic of the menu for paste. */
	private static final int MNEMONIC_KEY_PASTE = GUIResource.getGuiString("action.paste.mnemonic").charAt(0);

	/** The text component which will be associated with the popup menu */
	private final JTextComponent jTextComponent;

	/**
	 * Constructor
	 *
	 * @param jTextComponent the <code>JTextComponent</code> which will be associated with the popup menu
	 */
	CutCopyPasteListener(JTextComponent jTextComponent) {
		this.jTextComponent = jTextComponent;
	}

	/**
	 * Show the popup contextual menu
	 */
	// Start NON-SONAR
	@Override
	public void mousePressed(MouseEvent evt) {
		// Also checks the right-button mask, since isPopupTrigger is true only on press on some
		// platforms and only on release on others.
		if (evt.isPopupTrigger() || ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
			// get mouse position
			final int x = evt.getX();
			final int y = evt.getY();

			// add various items to the menu
			final GUIPopupMenu popupMenu = createCutCopyPastePopupMenu();

			// enable or disable menu items
			boolean copyCutEnabled = jTextComponent.isEditable() && jTextComponent.isEnabled() && (jTextComponent.getSelectedText() != null) && !jTextComponent.getSelectedText().isEmpty();
			popupMenu.setEnabledActionCommand(ACTION_COMMAND_KEY_CUT, copyCutEnabled);
			popupMenu.setEnabledActionCommand(ACTION_COMMAND_KEY_COPY, copyCutEnabled);

			// Paste needs only an editable, enabled component, whatever the selection.
			boolean pasteEnabled = jTextComponent.isEditable() && jTextComponent.isEnabled();
			popupMenu.setEnabledActionCommand(ACTION_COMMAND_KEY_PASTE, pasteEnabled);

			// display
			popupMenu.show((JComponent) evt.getSource(), x, y);
		}
	}

	// Stop NON-SONAR

	/**
	 * Create the popup menu
	 *
	 * @return the popup menu
	 */
	private GUIPopupMenu createCutCopyPastePopupMenu() {
		// A new menu and actions are built on each press, so enabled states never carry over from
		// an earlier popup.
		final GUIPopupMenu popupMenu = new GUIPopupMenu();
		popupMenu.add(new CutAction());
		popupMenu.add(new CopyAction());
		popupMenu.add(new PasteAction());

		return popupMenu;
	}

	private class CutAction extends CustomAbstractAction {
		private CutAction() {
			putValue(Action.NAME, GUIResource.getGuiString("action.cut.name"));
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("cut.icon"));
			putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("action.cut.shortDescription"));
			putValue(Action.LONG_DESCRIPTION, GUIResource.getGuiString("action.cut.longDescription"));
			putValue(Action.MNEMONIC_KEY, MNEMONIC_KEY_CUT);
			putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CUT);
			putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY_CUT);
		}

		@Override
		public void actionPerformed() {
			jTextComponent.cut();
		}
	};

	private class CopyAction extends CustomAbstractAction {
		private CopyAction() {
			putValue(Action.NAME, GUIResource.getGuiString("action.copy.name"));
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("copy.icon"));
			putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("action.copy.shortDescription"));
			putValue(Action.LONG_DESCRIPTION, GUIResource.getGuiString("action.copy.longDescription"));
			putValue(Action.MNEMONIC_KEY, MNEMONIC_KEY_COPY);
			putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COPY);
			putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY_COPY);
		}

		@Override
		public void actionPerformed() {
			jTextComponent.copy();
		}
	};

	private class PasteAction extends CustomAbstractAction {
		private PasteAction() {
			putValue(Action.NAME, GUIResource.getGuiString("action.paste.name"));
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("action.paste.icon"));
			putValue(Action.SHORT_DESCRIPTION, GUIResource.getGuiString("action.paste.shortDescription"));
			putValue(Action.LONG_DESCRIPTION, GUIResource.getGuiString("action.paste.longDescription"));
			putValue(Action.MNEMONIC_KEY, MNEMONIC_KEY_PASTE);
			putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PASTE);
			putValue(Action.ACCELERATOR_KEY, ACCELERATOR_KEY_PASTE);
		}

		@Override
		public void actionPerformed() {
			jTextComponent.paste();
		}
	};
}
