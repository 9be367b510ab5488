/*
 * Deletes the selected total return settings from the shared MoSet, first warning when setting
 * groups still use them. actionPerformed takes the settings last selected in the external handler
 * and queries the groups linked to them through composition rows. If any groups are found,
 * GroupPanel lists them in an OK/Cancel dialog. The settings are deleted only when no group uses
 * them or the user confirms, and the selection in the second handler is cleared first.
 * postModificationFunctor is notified with false whether or not anything was deleted.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.in;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class DeleteSettingAction extends CustomAbstractAction {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final Component parent;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler externalSelectionHandler;
    private final PostModificationFunctor postModificationFunctor;
    private final MoSelectionHandler selectionHandler;

    /**
     * Uses two handlers: the external one drives enablement and supplies the settings to delete,
     * while selectionHandler is only cleared before deletion.
     */
    public DeleteSettingAction(final Component parent, final MoSet moSet, final MoAccess moAccess,
            final MoSelectionHandler externalSelectionHandler, boolean isRightReadOnly,
            PostModificationFunctor postModificationFunctor, MoSelectionHandler selectionHandler) {
        this.postModificationFunctor = postModificationFunctor;
        this.selectionHandler = selectionHandler;
        descriptionHandler = moAccess.getDescriptionHandler();
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        String name = ATRResource.getString("setting.deletion");
        putValue(Action.NAME, name);
        putValue(Action.SHORT_DESCRIPTION, name);
        putValue(Action.LONG_DESCRIPTION, name);

        this.externalSelectionHandler = externalSelectionHandler;
        this.parent = parent;
        this.moAccess = moAccess;
        this.moSet = moSet;

        // For read-only users no listener is added, so the setEnabled(false) below leaves the
        // action disabled.
        if (!isRightReadOnly) {
            externalSelectionHandler.addListener(TotalReturnSettingType.INSTANCE, new MoSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    setEnabled(null != mo);
                }

                @Override
                public void mosSelected(ManagedObject[] mos) {
                    setEnabled(null != mos && 0 < mos.length);
                }
            });
        }
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        MoList settingMosToDelete = new MoList(externalSelectionHandler.getLastSelectedMos(TotalReturnSettingType.INSTANCE));

        List<Integer> settingIds = settingMosToDelete.getValues(TotalReturnSettingType.ID);
        // Joins groups to composition rows on the group id, keeping rows whose setting id is in
        // the selection. For example, selecting settings 3 and 7, where only 3 belongs to group A,
        // yields group A's name.
        MoList groupMos = moAccess
                .startQuery(
                        SettingGroupType.INSTANCE,
                        and(equal(SettingGroupCompoType.SETTING_GROUP_ID, SettingGroupType.ID),
                                in(SettingGroupCompoType.PERF_SETTING_ID, settingIds))).select(SettingGroupType.NAME).execute();

        boolean allowDeletion = groupMos.isEmpty();

        if (groupMos.isNotEmpty()) {
            // Singular wording is used when exactly one setting id was selected.
            GroupPanel panel = new GroupPanel(groupMos, settingIds.size() == 1);
            JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = optionPane.createDialog(parent, getTitle(settingMosToDelete));
            dialog.setVisible(true);
            dialog.dispose();

            // OK gives the Integer OK_OPTION value 0; Cancel or closing the window gives another
            // value or null, and no deletion follows.
            allowDeletion = Integer.valueOf(0).equals(optionPane.getValue());
        }

        if (allowDeletion) {
            selectionHandler.clearSelection(TotalReturnSettingType.INSTANCE);
            for (ManagedObject settingMoToDelete : settingMosToDelete) {
                // Deletes only in moSet; composition rows are left alone, and nothing here applies
                // the changes to storage.
                moSet.delete(settingMoToDelete.getKey());
            }
        }

        // Runs on every path, including a cancelled deletion.
        postModificationFunctor.modificationFinished(false);
    }

    private String getTitle(MoList settingMosToDelete) {
        return settingMosToDelete.size() == 1 ? ATRResource.getString("setting.deletion") : ATRResource
                .getString("settings.deletion");
    }

    private class GroupPanel extends JPanel {
        /**
         * A separate set built from the query result, so the table shows only the found groups and
         * does not touch the action's moSet.
         */
        private final MoSet moSet;

        private GroupPanel(MoList groupMos, boolean onlyOneSetting) {
            super();
            setLayout(new BorderLayout());
            moSet = MoSetBuilder.init().addAll(groupMos).getMoSet();
            JLabel msgLabel = new JLabel(onlyOneSetting ? ATRResource.getString("setting.is.used") : ATRResource
                    .getString("settings.are.used"));
            msgLabel.setName("title");
            add(msgLabel, BorderLayout.NORTH);
            add(createGroupTable(), BorderLayout.CENTER);
            JLabel questionLabel = new JLabel(onlyOneSetting ? ATRResource.getString("do.you.really.want.to.delete.it")
                    : ATRResource.getString("do.you.really.want.to.delete.them"));
            questionLabel.setName("question");
            add(questionLabel, BorderLayout.SOUTH);
        }

        private JScrollPane createGroupTable() {
            return JMoTableBuilder.init(SettingGroupType.INSTANCE, moSet, new MoSelectionHandler(), descriptionHandler,
                    MoStatusProvider.NULL, false).addColumn(SettingGroupType.NAME).getScrollTablePanel();
        }
    }
}
