/*
 * Swing action that renames the setting group last selected in a shared selection handler. It
 * starts disabled. Unless isRightReadOnly is set, a selection listener enables it whenever a
 * setting group is selected and disables it when the selection clears. When run, it asks the user
 * for a new name and writes it to the group's NAME field in the MoSet.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.Action;

public class RenameSettingGroupAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final Component parent;

    /**
     * parent is kept as the component that the rename prompt is shown over.
     */
    public RenameSettingGroupAction(final MoSelectionHandler selectionHandler, final MoSet moSet, final boolean isRightReadOnly, final Component parent) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.parent = parent;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        final String name = ATRResource.getString("button.Rename");
        putValue(Action.NAME, name);
        putValue(Action.LONG_DESCRIPTION, name + "...");
        putValue(Action.SHORT_DESCRIPTION, name + "...");
        setEnabled(false);
        // With read-only rights no listener is registered, so the action stays disabled for good.
        if (!isRightReadOnly) {
            selectionHandler.addListener(SettingGroupType.INSTANCE, new MoSingleSelectionListener() {

                @Override
                public void moSelected(final ManagedObject mo) {
                    RenameSettingGroupAction.this.setEnabled(mo != null);
                }

            });
        }
    }

    public void actionPerformed() {
        // Relies on the enabled state: settingGroupMo is used without a null check, so this
        // expects a group to be selected.
        final ManagedObject settingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
        // The prompt is given the current name together with the set, type and field that the name
        // belongs to.
        final String name = MoGuiUtils.askForANewName(parent, ATRResource.getString("ExternalPerfPanel.SettingGroupName"),
                settingGroupMo.get(SettingGroupType.NAME), moSet, SettingGroupType.INSTANCE, SettingGroupType.NAME);
        // A null result leaves the group's name unchanged.
        if (name != null) {
            moSet.update(settingGroupMo.getKey(), SettingGroupType.NAME, name);
        }
    }
}
