/*
 * Removes the last selected period setting after the user confirms the removal by its name. The
 * deletion runs inside a CheckAndDeleteMoFunctor that is told to ignore the period-setting link of
 * both association types. Its callback deletes every frequency association and every limit
 * association carrying the setting's id, then the setting itself. The action is enabled only while
 * a period setting is selected.
 */
package com.brabetor.client.datamgt.period.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.period.PeriodManagementPanel;
import com.brabetor.client.dialogs.RemoveConfirmationDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.panel.utils.CheckAndDeleteMoFunctor;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingLimitAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class RemovePeriodSettingAction extends MoAction {

	private static final ImageIcon REMOVE_PERIOD = IconsResource.getImageIcon("button-delete");
	private final PeriodManagementPanel periodManagementPanel;
	private final MoSet moSet;
	private final MoAccess moAccess;

	public RemovePeriodSettingAction(PeriodManagementPanel periodManagementPanel, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler,
			boolean isRightReadOnly) {
		super(PeriodSettingType.INSTANCE, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
		this.periodManagementPanel = periodManagementPanel;
		this.moSet = moSet;
		this.moAccess = moAccess;
		String label = ATRResource.getString("period.setting.remove");
		putValue(Action.SHORT_DESCRIPTION, label);
		putValue(Action.LONG_DESCRIPTION, label);
		putValue(Action.NAME, label);
		putValue(Action.SMALL_ICON, REMOVE_PERIOD);
	}

	@Override
	public void actionPerformed() {

		ManagedObject lastSelectedPeriodMo = selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE);

		// Because of the short-circuit, the confirmation dialog appears only when a setting is
		// selected. Declining it leaves everything unchanged.
		if (lastSelectedPeriodMo != null
				&& RemoveConfirmationDialog.requestConfirmation(periodManagementPanel, lastSelectedPeriodMo.get(PeriodSettingType.EXT_NAME))) {

			// The callback ignores its argument and works on lastSelectedPeriodMo captured above.
			// Associations are deleted before the setting, so none is left referring to a deleted
			// id.
			CheckAndDeleteMoFunctor deleteMoFunctor = new CheckAndDeleteMoFunctor(moAccess, mo -> {
				MoList periodAssocMos = moSet.find(PeriodSettingAssocType.INSTANCE, PeriodSettingAssocType.PERIOD_SETTING_ID,
						lastSelectedPeriodMo.get(PeriodSettingType.ID));
				for (ManagedObject periodAssocMo : periodAssocMos) {
					moSet.delete(periodAssocMo.getKey());
				}

				periodAssocMos = moSet.find(PeriodSettingLimitAssocType.INSTANCE, PeriodSettingLimitAssocType.PERIOD_SETTING_ID,
						lastSelectedPeriodMo.get(PeriodSettingType.ID));
				for (ManagedObject periodAssocMo : periodAssocMos) {
					moSet.delete(periodAssocMo.getKey());
				}
				moSet.delete(lastSelectedPeriodMo.getKey());

			}, periodManagementPanel, BrabetorTypesRepository.get());

			// Both ignored links are the association fields whose rows the callback deletes
			// itself. They are registered before accept starts the check-and-delete.
			deleteMoFunctor.ignoreLink(PeriodSettingAssocType.PERIOD_SETTING_ID);
			deleteMoFunctor.ignoreLink(PeriodSettingLimitAssocType.PERIOD_SETTING_ID);
			// accept starts the check-and-delete for the selected setting. The callback then reads
			// lastSelectedPeriodMo directly.
			deleteMoFunctor.accept(lastSelectedPeriodMo);

		}
	}

	protected boolean specificallyEnabled() {
		return selectionHandler.getLastSelectedMo(PeriodSettingType.INSTANCE) != null;
	}

}
