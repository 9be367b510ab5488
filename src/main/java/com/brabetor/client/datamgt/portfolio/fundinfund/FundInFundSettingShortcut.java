/*
 * Opens the fund-in-fund settings frame for the last MO it has tracked. The MO is recorded by
 * moSelected, by the listener that setEnabledListener registers, or by setEnabledShortcut. The
 * last two also enable the action only when exactly one non-null MO is selected. actionPerformed
 * wraps the tracked MO in a context and opens the frame through FrameManager.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.FundInFundSettingFrameType;
import com.brabetor.client.framemanager.types.FundInFundSettingsPanelContext;
import com.brabetor.client.frames.MoOpenFrameWithScreenCodeAction;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;

/**
 * Shortcut, to open Fund In Fund Settings Frame.
 */
public class FundInFundSettingShortcut extends MoOpenFrameWithScreenCodeAction {

	private final Field<Integer> idField;
	private ManagedObject fundInFundSettingsNameMo;

	public FundInFundSettingShortcut(MoAccess moAccess, Field<Integer> linkField) {
		super(moAccess, ScreenCodeConfig.FF01);
		// The object type of this field decides which selection events the listener receives.
		this.idField = linkField;
	}

	@Override
	public void actionPerformed() {
		// The lambda reads the instance field each time the context is queried, so it sees
		// whatever MO is tracked at that moment.
		FundInFundSettingsPanelContext context = () -> fundInFundSettingsNameMo.get(idField);
		ManagedObject frameMo = FundInFundSettingFrameType.frameMo(context);
		FrameManager.open(frameMo);
	}

	@Override
	public void moSelected(ManagedObject mo) {
		fundInFundSettingsNameMo = mo;
	}

	public void setEnabledListener(MoSelectionHandler selectionHandler) {
		selectionHandler.addListener(idField.getObjectType(), new MoSelectionListener() {

			@Override
			public void moSelected(ManagedObject mo) {
				// A null selection disables the action but keeps the previously tracked MO.
				setEnabled(mo != null);
				if (mo != null) {
					fundInFundSettingsNameMo = mo;
				}
			}

			@Override
			public void mosSelected(ManagedObject[] mos) {
				// A multiple selection always disables the action and leaves the tracked MO
				// unchanged.
				setEnabled(false);
			}
		});

	}

	public void setEnabledShortcut(ManagedObject selectedItem) {
		setEnabled(selectedItem != null);
		if (selectedItem != null) {
			fundInFundSettingsNameMo = selectedItem;
		}
	}

}
