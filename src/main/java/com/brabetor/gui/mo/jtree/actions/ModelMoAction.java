/*
 * Switches a table of the given object type to the model with the given id. actionPerformed
 * delegates to the static updateTableModel, which other code can also call directly. That method
 * clears the saved model preference for the type's name, notifies the listener of the new model,
 * and then saves the new id.
 */
package com.brabetor.gui.mo.jtree.actions;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;

public class ModelMoAction extends CustomAbstractAction {
	private final ObjectType tableType;
	private final Integer modelId;
	private final TableModelChangesListener listener;

	public ModelMoAction(ObjectType tableType, Integer modelId,
			TableModelChangesListener listener, String name) {
		super();
		this.tableType = tableType;
		this.modelId = modelId;
		this.listener = listener;
		// The display name is supplied by the caller, not read from resources.
		putValue(NAME, name);
	}

	public void actionPerformed() {
		updateTableModel(tableType, modelId, listener);
	}

	/**
	 * Update the table model.
	 */
	public static void updateTableModel(ObjectType tableType, Integer modelId,
			TableModelChangesListener listener) {
		// clear the stored model preference before switching models
		UserPreferencesManager
				.saveTableModelPreferences(tableType.getName(), null);

		// switch the model and store the new preference
		listener.newModelSelected(tableType, modelId);
		// The new id is saved only after the listener returns, so if newModelSelected throws, the
		// stored preference stays cleared rather than naming the new model.
		UserPreferencesManager.saveTableModelPreferences(tableType.getName(),
				modelId);
	}
}
