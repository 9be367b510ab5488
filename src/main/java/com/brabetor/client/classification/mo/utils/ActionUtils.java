/*
 * Wires actions into Swing: one method binds an action's accelerator key to a component, and the
 * other enables a MoAction and adds selection listeners that enable it again whenever certain
 * managed object types are selected.
 */
package com.brabetor.client.classification.mo.utils;

import com.brabetor.client.classification.mo.model.UdGroupAssocTypoDescrType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.typology.TypologyGroupType;

import javax.swing.JComponent;

public class ActionUtils {

	/**
	 * Does nothing when the action has no accelerator; WHEN_FOCUSED means the key fires the action
	 * only while the component itself holds focus.
	 */
	public static void registerKeyboardAction(CustomAbstractAction action, JComponent component) {
		if (action.getAcceleratorKey() == null) {
			return;
		}
		component.registerKeyboardAction(action, action.getAcceleratorKey(), JComponent.WHEN_FOCUSED);
	}

	public static void registerListeners(MoSelectionHandler selectionHandler, final MoAction action, boolean onlyOnGroupsEnabled) {
		action.setEnabled(true);

		// group
		selectionHandler.addListener(UdGroupType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject lastSelectedMo) {
				action.setEnabled(true);
			}
		});

		// With onlyOnGroupsEnabled set, only the group listener is registered; otherwise two more
		// types get listeners, and none of them ever disables the action.
		if (onlyOnGroupsEnabled)
			return;

		// typo
		selectionHandler.addListener(UdGroupAssocTypoDescrType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject lastSelectedMo) {
				action.setEnabled(true);
			}
		});

		// specific
		selectionHandler.addListener(TypologyGroupType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject lastSelectedMo) {
				action.setEnabled(true);
			}
		});
	}

}
