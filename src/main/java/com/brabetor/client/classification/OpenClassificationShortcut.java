package com.brabetor.client.classification;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.ClassificationFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

/**
 * Action that opens the classification frame for the selected object. actionPerformed reads
 * idField from the stored selection, builds a frame object with ClassificationFrameType.frameMo
 * and opens it through FrameManager. The selection comes from moSelected or from the listener
 * installed by setEnabledListener, and one of them must have run before actionPerformed.
 */
public class OpenClassificationShortcut extends
		MoOpenFrameWithScreenCodeAction {

	private final Field<Integer> idField;
	private ManagedObject selectedMo;

	public OpenClassificationShortcut(MoAccess moAccess, Field<Integer> idField) {
		// Passes the CL01 screen code configuration to the superclass.
		super(moAccess, ScreenCodeConfig.CL01);
		this.idField = idField;
	}

	@Override
	public void actionPerformed() {
		ManagedObject frameMo = ClassificationFrameType
				.frameMo(selectedMo.get(idField));
		FrameManager.open(frameMo);
	}

	@Override
	public void moSelected(ManagedObject configurationMo) {
		this.selectedMo = configurationMo;
	}

	/**
	 * Enables the action only while a single non-null object of idField's type is selected.
	 */
	public void setEnabledListener(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(idField.getObjectType(),
				new MoSelectionListener() {
					@Override
					public void mosSelected(ManagedObject[] mos) {
						// Selecting several objects disables the action but keeps the previous
						// selectedMo.
						OpenClassificationShortcut.this.setEnabled(false);
					}

					@Override
					public void moSelected(ManagedObject mo) {
						OpenClassificationShortcut.this.setEnabled(mo != null);
						// A null selection disables the action and keeps the last non-null object.
						if (mo != null)
							selectedMo = mo;
					}
				});
	}

}
