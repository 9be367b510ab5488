/*
 * Edit action that is enabled only while an object of the given type is selected. When run, it
 * takes the object from a freshly supplied dialog and writes its non-key fields back into the
 * panel's object set under that object's key.
 */
package com.brabetor.client.components;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import java.util.function.Supplier;

import javax.swing.Action;

public class EditActionWithComplexDialog extends CustomAbstractAction {

	private final MoPanelContext panelContext;
	private final Supplier<ATRDialogMO> dialogSupplier;
	
	public EditActionWithComplexDialog(MoPanelContext panelContext, Supplier<ATRDialogMO> dialogSupplier, ObjectType objectType) {
		super();
		this.panelContext = panelContext;
		this.dialogSupplier = dialogSupplier;

		String actionName = ATRResource.getString("button.Edit");

		putValue(Action.NAME, actionName);
		putValue(Action.SHORT_DESCRIPTION, actionName);
		putValue(Action.LONG_DESCRIPTION, actionName);
		putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));

		// A null object disables the action; otherwise it is enabled only if the handler's last
		// selected object for this type is non-null.
		MoSingleSelectionListener selectionListener = mo -> {
			boolean selected = false;
			if (mo != null) {
				ManagedObject selectedMo = panelContext.getSelectionHandler().getLastSelectedMo(objectType);
				selected = selectedMo != null;
			}
			setEnabled(selected);
		};

		panelContext.getSelectionHandler().addListener(objectType, selectionListener);

		// Starts disabled until the listener reports a selection.
		setEnabled(false);
	}


	@Override
	public void actionPerformed() {
		ATRDialogMO dialog = dialogSupplier.get();
		// Since cancelled starts as true in ATRDialog, the dialog's object is written only if the
		// flag was cleared before get returned.
		if (!dialog.isCancelled()) {
			ManagedObject updatedMo = dialog.getMo();
			Key key = updatedMo.getKey();
			// Key fields are skipped because the key locates the existing object; each remaining
			// field is a separate update call on the set.
			for (Field field : updatedMo.getObjectType().getFieldsWithoutKeyFields()) {
				panelContext.getMoSet().update(key, field, updatedMo.get(field));
			}
		}

	}
}
