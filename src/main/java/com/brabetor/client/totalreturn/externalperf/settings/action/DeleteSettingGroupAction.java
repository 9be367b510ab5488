/*
 * Deletes the selected setting group after confirmation, together with the rows that reference it.
 * It removes from moSet every group composition, period composition and statistic composition row
 * carrying the group's id. It then calls applyChanges with a lambda, which deletes the group
 * itself and applies again with the default audit comment. The action is enabled while a group is
 * selected, and only for users who may write.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.SettingPeriodCompoType;
import com.brabetor.metamodel.portfolio.SettingStatisticCompoType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class DeleteSettingGroupAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final Component parent;

    public DeleteSettingGroupAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess, final MoSet moSet,
            boolean isRightReadOnly, final Component parent) {
        this.selectionHandler = selectionHandler;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.parent = parent;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        String name = ATRResource.getString("button.delete");
        putValue(Action.NAME, name);
        putValue(Action.LONG_DESCRIPTION, name);
        putValue(Action.SHORT_DESCRIPTION, name);
        // Disabled until the listener below reports a selected group; read-only users never get
        // that listener.
        setEnabled(false);

        if (!isRightReadOnly) {
            selectionHandler.addListener(SettingGroupType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    setEnabled(null != mo);
                }
            });
        }
    }

    @Override
    public void actionPerformed() {
        int ret = JOptionPane.showConfirmDialog(parent, ATRResource.getString("settings.group.deletion.warn"),
                ATRResource.getString("settings.group.deletion"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (JOptionPane.OK_OPTION != ret) {
            return;
        }

        // No null check: this relies on the action being enabled only while a group is selected.
        final ManagedObject settingGroupMo = selectionHandler.getLastSelectedMo(SettingGroupType.INSTANCE);
        final Integer settingGroupId = settingGroupMo.get(SettingGroupType.ID);
        // The three lookups search only moSet, so they remove only rows that are loaded there.
        final MoList settingGroupCompoMos = moSet.find(SettingGroupCompoType.INSTANCE,
                SettingGroupCompoType.SETTING_GROUP_ID, settingGroupId);
        for (ManagedObject settingGroupCompoMo : settingGroupCompoMos) {
            moSet.delete(settingGroupCompoMo.getKey());
        }
        final MoList settingPeriodCompoMos = moSet.find(SettingPeriodCompoType.INSTANCE,
                SettingPeriodCompoType.SETTING_GROUP_ID, settingGroupId);
        for (ManagedObject settingPeriodCompoMo : settingPeriodCompoMos) {
            moSet.delete(settingPeriodCompoMo.getKey());
        }
        final MoList settingStatisticCompoMos = moSet.find(SettingStatisticCompoType.INSTANCE,
                SettingStatisticCompoType.SETTING_GROUP_ID, settingGroupId);
        for (ManagedObject settingStatisticCompoMo : settingStatisticCompoMos) {
            moSet.delete(settingStatisticCompoMo.getKey());
        }

        // The dependent rows are applied here first. The group delete and the second applyChanges
        // run only if applyChanges invokes the lambda, which is passed in the same position as
        // AuditCommentFunctor.DEFAULT in the inner call.
        moAccess.applyChanges(moSet, () -> {
            moSet.delete(settingGroupMo.getKey());
            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT);
        });

    }

}
