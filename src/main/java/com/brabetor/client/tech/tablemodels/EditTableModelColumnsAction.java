/*
 * Opens EditColumnDialog so one field can be set on every currently selected object of a given
 * type at once. The label is built from the localized "Edit" text, the field's display name and
 * the scope text in parentheses. The same label becomes the dialog's border title, because it is
 * stored as LONG_DESCRIPTION. A selection listener keeps isEnable in step with whether anything is
 * selected, and specificallyEnabled reports that flag.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class EditTableModelColumnsAction extends MoAction {

	/**
	 * Stays false until the first selection event, so the action starts disabled.
	 */
	private boolean isEnable = false;
	private final Field fieldToEdit;
	private final EditColumnDialog.ValidateValue validateValue;
	private final MoDescriptionHandler descriptionHandler;
	private final MoSelectionHandler moSelectionHandler;
	private final MoSet moSet;
	private final Component parent;

	public EditTableModelColumnsAction(ObjectType objectype, Field fieldToEdit, EditColumnDialog.ValidateValue validateValue,
									   String scope, MoDescriptionHandler descriptionHandler, MoSelectionHandler moSelectionHandler,
									   MoSet moSet, Component parent, Access access) {
		super(objectype, moSelectionHandler, access);

		this.fieldToEdit = fieldToEdit;
		this.validateValue = validateValue;
		this.descriptionHandler = descriptionHandler;
		this.moSet = moSet;
		this.parent = parent;


		// Pattern is "<Edit> <field name> (<scope>)".
		String edit = ATRResource.getString("button.Edit") + " " + descriptionHandler.getName(fieldToEdit) + " (" + scope + ")";

		putValue(NAME, edit);
		putValue(SHORT_DESCRIPTION, edit);
		putValue(LONG_DESCRIPTION, edit);
		putValue(SMALL_ICON, IconsResource.getImageIcon("button-edit"));
		
		moSelectionHandler.addListener (objectype, new MoSelectionListener() {
			public void moSelected(ManagedObject mo) {
				isEnable = (mo != null);
			}
			public void mosSelected(ManagedObject[] mos) {
				// A null or empty multi-selection disables the action.
				isEnable = (mos != null && mos.length > 0);
			}
		});

		// Assigned after the listener is registered; the field is used only by actionPerformed to
		// read the last selection.
		this.moSelectionHandler = moSelectionHandler;
	}

	public void actionPerformed() {

		ManagedObject[] lastSelectedMos = moSelectionHandler.getLastSelectedMos(objectType);
		// The root of parent is cast to Frame; any other kind of root would throw
		// ClassCastException.
		Frame jFrame = (Frame) SwingUtilities.getRoot(parent);

		JDialog dialog = new EditColumnDialog(fieldToEdit, moSet, lastSelectedMos,
				 descriptionHandler, jFrame, (String) getValue(LONG_DESCRIPTION),
                ATRResource.getString("button.Edit"), validateValue);

		// Centering happens before setSize(300, 200), so the dialog is centered by its packed
		// size, not its final size.
		GUIUtils.centerWindow(dialog);
		dialog.setSize(300, 200);
		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		dialog.setVisible(true);
	}

	protected boolean specificallyEnabled() {
		return isEnable;
	}

}
