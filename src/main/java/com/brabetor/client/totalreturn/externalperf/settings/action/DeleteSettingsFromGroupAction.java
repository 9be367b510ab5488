/*
 * Removes the link between the selected group and each selected total-return setting, then redraws
 * the settings table. The constructor starts the action disabled and, unless rights are read-only,
 * ties its enabled state to the setting selection. actionPerformed reads the last group and
 * setting selections from the two handlers, deletes one SettingGroupCompoType record per setting
 * from the shared MoSet, and refreshes the table.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingsTablePanel;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.resources.IconsResource;

public class DeleteSettingsFromGroupAction extends CustomAbstractAction {
    /**
     * Supplies the group whose links are removed; it is only read when the action runs.
     */
    private final MoSelectionHandler groupSelectionHandler;
    /**
     * Supplies the settings to unlink and, through the listener registered in the constructor,
     * decides whether the action is enabled.
     */
    private final MoSelectionHandler settingSelectionHandler;
    private final MoSet moSet;
    private final TotalReturnSettingsTablePanel settingsTable;

    public DeleteSettingsFromGroupAction(
            MoSelectionHandler groupSelectionHandler,
            MoSelectionHandler settingSelectionHandler, MoSet moSet,
            boolean isRightReadOnly,
            TotalReturnSettingsTablePanel settingsTable) {
        super();
        this.groupSelectionHandler = groupSelectionHandler;
        this.settingSelectionHandler = settingSelectionHandler;
        this.moSet = moSet;
        this.settingsTable = settingsTable;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        final String name = ATRResource.getString("button.delete"); //$NON-NLS-1$
        putValue(NAME, name);
        putValue(LONG_DESCRIPTION, name);
        putValue(SHORT_DESCRIPTION, name);

        // Disabled until a setting is selected; with read-only rights no listener is added, so the
        // action stays disabled.
        setEnabled(false);

        if (!isRightReadOnly) {
            settingSelectionHandler.addListener(TotalReturnSettingType.INSTANCE,
                    new MoSelectionListener() {
                        @Override
                        public void moSelected(ManagedObject mo) {
                            setEnabled(mo != null);
                        }

                        @Override
                        public void mosSelected(ManagedObject[] mos) {
                            // An empty multi-selection counts as nothing selected.
                            setEnabled(mos != null && mos.length > 0);
                        }
                    });
        }
    }

    @Override
    public void actionPerformed() {
        final ManagedObject[] settingMos = settingSelectionHandler
                .getLastSelectedMos(TotalReturnSettingType.INSTANCE);
        final ManagedObject groupMo = groupSelectionHandler
                .getLastSelectedMo(SettingGroupType.INSTANCE);

        // Deletes only the group-setting link keyed by both ids, not the setting record itself;
        // e.g. group 5 with settings 8 and 9 selected deletes the keys (5, 8) and (5, 9). An empty
        // selection deletes nothing, but the table is still refreshed.
        for (ManagedObject settingMo : settingMos) {
            final Key compoKey = KeyBuilder
                    .init(SettingGroupCompoType.INSTANCE)
                    .set(SettingGroupCompoType.SETTING_GROUP_ID,
                            groupMo.get(SettingGroupType.ID))
                    .set(SettingGroupCompoType.PERF_SETTING_ID,
                            settingMo.get(TotalReturnSettingType.ID)).getKey();
            moSet.delete(compoKey);
        }

        // Refreshing after the loop redraws the table once for all deletions.
        settingsTable.refresh();
    }

}
