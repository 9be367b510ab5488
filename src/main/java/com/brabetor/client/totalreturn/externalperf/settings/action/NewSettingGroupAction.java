/*
 * Creates a new setting group from a small modal form with a name field and a type combo box that
 * defaults to static. actionPerformed builds the form into instance fields, clears the group table
 * selection and opens the dialog. The dialog's accept check and its dismiss listener both read
 * those same fields. accept refuses a name already held by a setting group in the MoSet. For a
 * confirmed, non-empty name, the listener creates the group under the next id from MoAccess, sets
 * its name and type, commits through the main panel and refreshes its table.
 */
package com.brabetor.client.totalreturn.externalperf.settings.action;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.ATRDialog;
import com.brabetor.client.totalreturn.externalperf.settings.TotalReturnSettingGroupsPanel;
import com.brabetor.core.metamodel.Field;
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
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.typology.internaltypology.TStaticDynamicTypeType;
import com.brabetor.resources.IconsResource;

import java.awt.Frame;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

public class NewSettingGroupAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;

    private final MoSet moSet;

    private final MoAccess moAccess;

    private final TotalReturnSettingGroupsPanel mainPanel;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Rebuilt on each action. The dismiss listener reads it after the dialog closes.
     */
    private JComboBox settingGroupTypeComboBox;

    /**
     * Rebuilt on each action and read by both accept and the dismiss listener, so it must be set
     * before the dialog opens.
     */
    private JTextField settingGroupTextField;

    public NewSettingGroupAction(final MoSelectionHandler selectionHandler, final MoAccess moAccess,
            final MoSet moSet, final boolean isRightReadOnly, final TotalReturnSettingGroupsPanel mainPanel) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.mainPanel = mainPanel;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        String name = ATRResource.getString("settings.group.creation");
        putValue(Action.NAME, name);
        putValue(Action.LONG_DESCRIPTION, name);
        putValue(Action.SHORT_DESCRIPTION, name);

        // Enablement is fixed by the rights at construction and does not depend on any selection.
        setEnabled(!isRightReadOnly);

    }

    @Override
    public void actionPerformed() {
        final JMoEditorFactory editorFactory =
                new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        settingGroupTypeComboBox =
                editorFactory.getSelectionComboBox(TStaticDynamicTypeType.EXT_CODE, MoFilter.ALL,
                        false, new SelectionChange.Default(
                                TStaticDynamicTypeType.INSTANCE, selectionHandler));
        // New groups default to the static type unless the user picks another.
        settingGroupTypeComboBox.setSelectedItem(TStaticDynamicTypeType.MO_STATIC);
        settingGroupTypeComboBox.setName("settingGroupTypeComboBox");

        settingGroupTextField = new JTextField();
        settingGroupTextField.setName("settingGroupTextField");

        JPanel panel =
                GUIGridPanelBuilder
                        .init()
                        .add(descriptionHandler.getName(SettingGroupType.NAME), settingGroupTextField)
                        .newRow()
                        .add(descriptionHandler.getName(SettingGroupType.SETTING_GROUP_TYPE_ID),
                                settingGroupTypeComboBox).getFilledPanel();
        panel.setBorder(new TitledBorder(""));

        // The group table selection is cleared before the dialog opens.
        mainPanel.clearGroupTableSelection();

        createDialog(panel);
    }

    private void createDialog(final JPanel panel) {
        NewSettingGroupDialog dialog =
                new NewSettingGroupDialog((Frame) SwingUtilities.getAncestorOfClass(Frame.class,
                        mainPanel), ATRResource.getString("settings.group.creation"), true,
                        1);
        dialog.addDialogDismissListener(new DialogDismissListener() {

            @Override
            public void dialogDismissed(final DialogDismissEvent evt) {
                // A cancelled dialog leaves the MoSet unchanged.
                if (evt.isCancelled()) {
                    return;
                }
                String name = settingGroupTextField.getText();
                // An empty name closes the dialog without creating anything, because accept only
                // rejects names that already exist.
                if ((name != null) && StringUtils.isNotEmpty(name)) {
                    ManagedObject selectedSettingGroupTypeMo =
                            (ManagedObject) settingGroupTypeComboBox.getSelectedItem();

                    // The id comes from MoAccess, and the key is built from that single id.
                    Integer newSettingGroupId = moAccess.getNextId(SettingGroupType.INSTANCE);
                    Key settingGroupKey =
                            KeyBuilder.createSingle(SettingGroupType.INSTANCE, newSettingGroupId);

                    // Creation mode stays on across the create, both updates and the commit, and
                    // is switched off before the table refresh.
                    mainPanel.setGroupCreationMode(true);
                    moSet.create(settingGroupKey);
                    moSet.update(settingGroupKey, SettingGroupType.NAME, name);
                    moSet.update(settingGroupKey, SettingGroupType.SETTING_GROUP_TYPE_ID,
                            selectedSettingGroupTypeMo.get(TStaticDynamicTypeType.ID));

                    // The commit goes through the main panel, so the new group is saved together
                    // with whatever else that panel commits.
                    mainPanel.commit();
                    mainPanel.setGroupCreationMode(false);
                    mainPanel.refreshGroupTable();
                }
            }
        });
        // The form is added before pack so the dialog is sized to fit it.
        dialog.getMainContainer().add(panel);

        dialog.setResizable(false);
        dialog.pack();
        dialog.centerFrame();
        dialog.setVisible(true);
    }

    public class NewSettingGroupDialog extends ATRDialog {

        public NewSettingGroupDialog(final Frame frame, final String title, final boolean modal,
                final int okCancel) {
            super(frame, title, modal, okCancel);
        }

        @Override
        protected boolean accept() {
            // The name is checked for an exact match against the NAME field of existing setting
            // groups in the MoSet. A match shows a warning over the main panel and returns false.
            if (moSet.hasObjects(SettingGroupType.INSTANCE, SettingGroupType.NAME,
                    settingGroupTextField.getText())) {
                MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), mainPanel);
                return false;
            }
            return true;
        }

    }

}
