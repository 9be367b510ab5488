package com.brabetor.client.components;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Callback;
import com.brabetor.gui.action.DefaultAction;

import java.util.function.Supplier;

public class AddActionWithComplexDialog  extends DefaultAction {

	private final MoPanelContext panelContext;
	private final Supplier<ATRDialogMO> supplier;
	private final boolean pauseListeners;
	private final Callback afterCreationCallback;

	/**
	 * @param panelContext the context which is used for setting the values of the new object
	 * @param addDialogSupplier a supplier for the add dialog
	 */
	public AddActionWithComplexDialog(MoPanelContext panelContext, Supplier<ATRDialogMO> addDialogSupplier) {
		this(panelContext, addDialogSupplier, false, () -> {});
	}

	/**
	 * @param panelContext the context which is used for setting the values of the new object
	 * @param addDialogSupplier a supplier for the add dialog
	 * @param pauseListeners defines if the listeners should be paused while updating the object
	 * @param afterCreationCallback callback that will be invoked after creating the new object
	 */
	public AddActionWithComplexDialog(MoPanelContext panelContext, Supplier<ATRDialogMO> addDialogSupplier,
			boolean pauseListeners, Callback afterCreationCallback) {
		super("button.New", "button-new", panelContext.isReadOnly(), panelContext.getSelectionHandler(),
				new ObjectType[0]);
		this.panelContext = panelContext;
		this.supplier = addDialogSupplier;
		this.pauseListeners = pauseListeners;
		this.afterCreationCallback = afterCreationCallback;
		setEnabled(!panelContext.isReadOnly());
	}

	/**
	 * The supplier is expected to show a modal dialog and return it once it has closed;
	 * cancellation is read directly afterwards.
	 */
	public void actionPerformed() {
		ManagedObject createdMo;
		ATRDialogMO dialog = supplier.get();
		if (!dialog.isCancelled()) {
			createdMo = dialog.getMo();
			// The new object is created in the set under the dialog object's key, then each
			// non-key field is copied across one by one.
			Key key = createdMo.getKey();
			MoSet moSet = panelContext.getMoSet();
			// With pausing, listeners fire once on resume instead of once for each update.
			if (pauseListeners)
				moSet.pauseListeners();
			moSet.create(key);
			for (Field field : createdMo.getObjectType().getFieldsWithoutKeyFields()) {
				moSet.update(key, field, createdMo.get(field));
			}
			// The callback and the selection of the new object only run when listeners were
			// paused.
			if (pauseListeners) {
				moSet.resumeListeners();
				afterCreationCallback.run();
				panelContext.getSelectionHandler().select(moSet.findMo(key));
			}
		}
	}
}
