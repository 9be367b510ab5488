/*
 * Opens the instrument holdings frame from values an InstrDataProvider supplies: portfolio,
 * instrument ID and a date range. The selection only drives enabling. setEnabledListener registers
 * a listener that enables the action when a single selected object has a non-null value in
 * idField. actionPerformed asks the provider, not the selection, for what to show.
 */
package com.brabetor.client.datamgt.instrument.management;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.InstrumentHoldingFrameType;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

public class HoldingsShortcut extends MoOpenFrameWithScreenCodeAction {

	private final Field<Integer> idField;
	private final InstrDataProvider propertiesProvider;

	public HoldingsShortcut(MoAccess moAccess, Field<Integer> idField, InstrDataProvider propertiesProvider) {
		super(moAccess, ScreenCodeConfig.IN10);
		this.idField = idField;
		this.propertiesProvider = propertiesProvider;
	}

	@Override
	public void actionPerformed() {
		ManagedObject frameMo = InstrumentHoldingFrameType.frameMo(propertiesProvider.getPortfolioId(), propertiesProvider.getInstrumentId(),
				propertiesProvider.getFromDate(), propertiesProvider.getToDate());
		FrameManager.open(frameMo);
	}

	public void setEnabledListener(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				// A cleared selection arrives as null and disables the action, just like an object
				// whose idField value is null.
				setEnabled(mo != null && mo.get(idField) != null);
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				// Selecting several objects at once always disables the action, as the frame takes
				// a single instrument ID.
				setEnabled(false);
			}
		});
	}
}
