package com.brabetor.gui.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import org.jetbrains.annotations.PropertyKey;

/**
 * Define a basic action linking to a menu for example.
 */
public abstract class DefaultAction extends CustomAbstractAction {

	/**
	 * Build an action enabled when an object of one of the given types is selected
	 * and the user is not read-only.
	 *
	 * @param name        short name
	 * @param icon        icon key
	 * @param isRightReadOnly Is the current logged user Read-Only ?
	 * @param selectionHandler selection handler to listen to
	 * @param objectTypes object types whose selection enables the action
	 */
	protected DefaultAction(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String name, @PropertyKey(resourceBundle = "com.brabetor.resources.properties.ICONS") String icon, boolean isRightReadOnly, MoSelectionHandler selectionHandler, ObjectType... objectTypes) {
		super();


		final String actionName = ATRResource.getString(name);
		putValue(DefaultAction.NAME, actionName);
		putValue(DefaultAction.SHORT_DESCRIPTION, actionName);
		putValue(DefaultAction.LONG_DESCRIPTION, actionName);
		putValue(DefaultAction.SMALL_ICON, IconsResource.getImageIcon(icon));

		// The action is enabled when, for any listed type, the handler has a last selected object
		// and the user is not read-only. A null notification disables it.
		MoSingleSelectionListener selectionListener = mo -> {
			boolean selected = false;
			if (mo != null) {
				for (var objectType : objectTypes) {
					ManagedObject selectedMo = selectionHandler.getLastSelectedMo(objectType);
					// Or-accumulates so one type with a selection is enough.
					selected |= (selectedMo != null);
				}
			}

			setEnabled(!isRightReadOnly && selected);
		};

		// The same listener is shared by all types, so any of their selection changes re-evaluates
		// the state.
		for (var objectType : objectTypes) {
			selectionHandler.addListener(objectType, selectionListener);
		}

		// Disabled until the first selection event arrives.
		setEnabled(false);
	}
}
