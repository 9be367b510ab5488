/*
 * Creates a setting group through a modal dialog and saves it with the settings panel's commit.
 * The first constructor fixes the kind to static, takes the selected settings from a shared
 * selection handler and enables the action as settings are selected. The second fixes the kind to
 * dynamic, takes its filter from an ExpertFilterPanel and is enabled once at construction.
 * actionPerformed builds a name field and a locked type combo box. createDialog then settles
 * unsaved edits and shows NewSettingGroupDialog, whose dismiss listener creates the group, writes
 * its composition rows or filter, commits and opens the group's frame.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.TotalReturnSettingFrameType.TotalReturnSettings;
import com.brabetor.client.framemanager.types.TotalReturnSettingGroupsFrameType;
import com.brabetor.client.totalreturn.externalperf.settings.AbstractTotalReturnSettingsPanel;
import com.brabetor.client.totalreturn.externalperf.settings.filter.ExpertFilterPanel;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.event.DialogDismissEvent;
import com.brabetor.gui.event.DialogDismissListener;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnSettingType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class CreateSettingGroupFromSettingsAction extends CustomAbstractAction {
    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Fixed per constructor to the static or dynamic type object; it presets the combo box and
     * picks the branch in the dismiss listener that writes composition rows or a filter.
     */
    private final ManagedObject settingGroupTypeMo;

    private final AbstractTotalReturnSettingsPanel totalReturnSettingsPanel;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * Rebuilt on each actionPerformed and read later by the dismiss listener, so both fields
     * always refer to the most recently opened dialog.
     */
    private JComboBox settingGroupTypeComboBox;
    private JTextField settingGroupTextField;
    private final TotalReturnSettings settingsType;
    /**
     * Set only by the dynamic-group constructor and read only on the dynamic branch, so it stays
     * null for static groups.
     */
    private ExpertFilterPanel expertFilterPanel;

    /**
     * Static-group constructor: enablement follows the selection of total return settings in the
     * given handler. The listener is added only when the user may write and the panel allows group
     * creation; otherwise nothing in this class enables the action.
     */
    public CreateSettingGroupFromSettingsAction(MoSelectionHandler selectionHandler, MoAccess moAccess, MoSet moSet,
            boolean isRightReadOnly, AbstractTotalReturnSettingsPanel totalReturnSettingsPanel,
            TotalReturnSettings settingsType) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        settingGroupTypeMo = TStaticDynamicTypeType.MO_STATIC;
        this.totalReturnSettingsPanel = totalReturnSettingsPanel;
        descriptionHandler = moAccess.getDescriptionHandler();
        this.settingsType = settingsType;
        initAction();

        if (!isRightReadOnly && totalReturnSettingsPanel.getEnableGroupCreation()) {
            selectionHandler.addListener(TotalReturnSettingType.INSTANCE, new MoSelectionListener() {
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

        // Starts disabled even with a listener attached, until the first setting selection
        // arrives.
        setEnabled(false);
    }

    public CreateSettingGroupFromSettingsAction(AbstractTotalReturnSettingsPanel totalReturnSettingsPanel, MoAccess moAccess,
            MoSet moSet, boolean isRightReadOnly, ExpertFilterPanel expertFilterPanel, TotalReturnSettings settingsType) {
        this.totalReturnSettingsPanel = totalReturnSettingsPanel;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.expertFilterPanel = expertFilterPanel;
        settingGroupTypeMo = TStaticDynamicTypeType.MO_DYNAMIC;
        descriptionHandler = moAccess.getDescriptionHandler();
        // A fresh handler with no settings selected in it, so getSelectedSettingMos finds nothing
        // here; this is harmless because the empty-selection check applies only to static groups.
        selectionHandler = new MoSelectionHandler();
        this.settingsType = settingsType;
        initAction();
        setEnabled(!isRightReadOnly && totalReturnSettingsPanel.getEnableGroupCreation());
    }

    private void initAction() {
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("total.return.setting"));
        String name = ATRResource.getString("settings.group.creation.from.settings");
        putValue(Action.NAME, ATRResource.getString("create.group"));
        putValue(Action.LONG_DESCRIPTION, name + "...");
        putValue(Action.SHORT_DESCRIPTION, name + "...");

    }

    @Override
    public void actionPerformed() {
        final JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        // The combo box lists every static/dynamic type; it is disabled below so the kind chosen
        // by the constructor is shown but cannot be changed.
        settingGroupTypeComboBox = editorFactory.getSelectionComboBox(TStaticDynamicTypeType.EXT_CODE, MoFilter.ALL, false,
                new SelectionChange.Default(TStaticDynamicTypeType.INSTANCE, selectionHandler));
        settingGroupTypeComboBox.setSelectedItem(settingGroupTypeMo);
        settingGroupTypeComboBox.setName("settingGroupTypeComboBox");
        settingGroupTypeComboBox.setEnabled(false);

        settingGroupTextField = new JTextField();
        settingGroupTextField.setName("settingGroupTextField");

        final JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(SettingGroupType.NAME), settingGroupTextField).newRow()
                .add(descriptionHandler.getName(SettingGroupType.SETTING_GROUP_TYPE_ID), settingGroupTypeComboBox)
                .getFilledPanel();
        panel.setBorder(new TitledBorder(""));
        createDialog(panel);
    }

    private ManagedObject[] getSelectedSettingMos() {
        return selectionHandler.getLastSelectedMos(TotalReturnSettingType.INSTANCE);
    }

    private void createDialog(JPanel panel) {

        // The new group is saved through the same panel commit, so pending edits are settled
        // first: Yes commits and aborts if that fails, No rolls them back, and Cancel or closing
        // the prompt aborts.
        if (moSet.containsChanges()) {
            int answer = JOptionPane.showConfirmDialog(totalReturnSettingsPanel,
                    ATRResource.getString("answer.message.doYouWantToSaveModif"),
                    ATRResource.getString("answer.message.title"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

            if (JOptionPane.YES_OPTION == answer) {
                if (!totalReturnSettingsPanel.commit()) {
                    return;
                }
            } else if (JOptionPane.NO_OPTION == answer) {
                totalReturnSettingsPanel.rollback();
            } else {
                return;
            }
        }

        // Read before the dialog opens, so the rows created later reflect the selection at this
        // moment, not any later change.
        ManagedObject[] selectedSettingMos = getSelectedSettingMos();

        // A static group is built from the selected settings, so it needs at least one
        if ((null == selectedSettingMos || 0 == selectedSettingMos.length)
                && TStaticDynamicTypeType.MO_STATIC.equals(settingGroupTypeMo)) {
            return;
        }

        final NewSettingGroupDialog dialog = new NewSettingGroupDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                totalReturnSettingsPanel), ATRResource.getString("settings.group.creation"), true, 1);

        dialog.addDialogDismissListener(new DialogDismissListener() {
            @Override
            public void dialogDismissed(DialogDismissEvent evt) {
                // Cancelling leaves moSet untouched, because nothing has been created yet.
                if (evt.isCancelled()) {
                    return;
                }

                final String name = settingGroupTextField.getText();
                // A blank name creates nothing and skips the commit.
                if (null != name && StringUtils.isNotEmpty(name)) {
                    final ManagedObject selectedSettingGroupTypeMo = (ManagedObject) settingGroupTypeComboBox.getSelectedItem();
                    // The id comes from moAccess; for example, id 42 gives group key 42, and
                    // selected settings 3 and 7 then give composition keys (42, 3) and (42, 7).
                    final Integer newSettingGroupId = moAccess.getNextId(SettingGroupType.INSTANCE);
                    final Key settingGroupKey = KeyBuilder.createSingle(SettingGroupType.INSTANCE, newSettingGroupId);
                    moSet.create(settingGroupKey);
                    moSet.update(settingGroupKey, SettingGroupType.NAME, name);
                    moSet.update(settingGroupKey, SettingGroupType.SETTING_GROUP_TYPE_ID,
                            selectedSettingGroupTypeMo.get(TStaticDynamicTypeType.ID));

                    if (TStaticDynamicTypeType.MO_STATIC.equals(settingGroupTypeMo)) {

                        if (null != selectedSettingMos) {
                            for (ManagedObject selectedSettingMo : selectedSettingMos) {
                                final Key compoKey = KeyBuilder.init(SettingGroupCompoType.INSTANCE)
                                        .set(SettingGroupCompoType.SETTING_GROUP_ID, newSettingGroupId)
                                        .set(SettingGroupCompoType.PERF_SETTING_ID, selectedSettingMo.get(TotalReturnSettingType.ID))
                                        .getKey();

                                // The check avoids creating the same composition key twice, for
                                // instance when a setting occurs more than once in the selection.
                                if (!moSet.contains(compoKey)) {
                                    moSet.create(compoKey);
                                }
                            }
                        }
                    } else {
                        // The filter of the SHARES settings type goes into the share column, and
                        // every other type's filter goes into the other column.
                        if (TotalReturnSettings.SHARES == settingsType) {
                            moSet.update(settingGroupKey, SettingGroupType.DYNAMIC_FILTER_XML_SHARE,
                                    expertFilterPanel.getFilterChange());
                        } else {
                            moSet.update(settingGroupKey, SettingGroupType.DYNAMIC_FILTER_XML_OTHER,
                                    expertFilterPanel.getFilterChange());
                        }
                    }
                    // A failed commit discards the pending group and opens no group frame; the
                    // dialog closes on OK either way.
                    if (!totalReturnSettingsPanel.commit()) {
                        totalReturnSettingsPanel.rollback();
                        return;
                    }
                    dialog.setVisible(false);
                    // The group is read back from moSet after the commit, and its frame opens on
                    // the tab matching settingsType.
                    showSettingGroupFrame(moSet.getMo(settingGroupKey), settingsType);
                }
            }
        });

        dialog.getMainContainer().add(panel);

        dialog.setResizable(false);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    /**
     * Builds the frame descriptor from the group id and the tab index of the settings type, then
     * hands it to FrameManager.
     */
    private static void showSettingGroupFrame(final ManagedObject settingGroupMo, TotalReturnSettings settingsType) {
        final ManagedObject frameMo = TotalReturnSettingGroupsFrameType.frameMo(
                settingGroupMo.get(SettingGroupType.ID), settingsType.getTabedIndex());
        FrameManager.open(frameMo);
    }

    /**
     * Inner, not static, so accept can read the outer moSet and name field.
     */
    public class NewSettingGroupDialog extends ATRDialog {
        public NewSettingGroupDialog(Frame frame, String title, boolean isModal, int typeButton) {
            super(frame, title, isModal, typeButton);
        }

        @Override
        protected boolean accept() {
            // Rejects OK when a group in moSet already has the typed name, which keeps the dialog
            // open with a warning; the name is compared as typed.
            if (moSet.hasObjects(SettingGroupType.INSTANCE, SettingGroupType.NAME, settingGroupTextField.getText())) {
                MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), totalReturnSettingsPanel);
                return false;
            }
            return true;
        }

    }
}
