/*
 * Creates a new calculation setting through a name-and-type dialog. actionPerformed builds a
 * scratch object set holding the existing settings and the non-default setting types. It creates a
 * draft setting there under the next ID from moAccess and selects it so the editors bind to it.
 * createDialog shows the dialog and, on OK, checks that a name is present, a type is chosen and
 * the name is unique, reopening itself after each warning. Only after every check passes is the
 * setting created in the shared moSet, with the typed name used as both name and code.
 */
package com.brabetor.attrib.client.panels.portfolio.calcsetting;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.utils.MoGuiUtils;
import com.brabetor.metamodel.portfolio.CalcSettingType;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class CreateCalcSettingMoAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final JPanel parentPanel;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * These fields are rebuilt on each actionPerformed and read by createDialog, so createDialog
     * must only run after actionPerformed has set them.
     */
    private MoSet localMoset;
    private Key key;
    private MoSelectionHandler localSelectionHandler;

    CreateCalcSettingMoAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, JPanel parentPanel, Access access, MoDescriptionHandler descriptionHandler) {
        super(CalcSettingType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.parentPanel = parentPanel;
        this.descriptionHandler = descriptionHandler;
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.New"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.New"));
    }

    public void actionPerformed() {

        //create a temporary moset containing every calcSetting and the non-default setting types
        localMoset = MoSetBuilder.init(moAccess.getLocale()).addAll(moSet.getAll(CalcSettingType.INSTANCE))
                .addAll(moSet.getAll(TCalcSettingTypeType.INSTANCE, new MoFilter(){
                    @Override
                    public boolean accept(ManagedObject mo) {
                        // Excluding default types here means the type combo, built on this scratch
                        // set, offers only non-default types.
                        return !TCalcSettingTypeType.isDefault(mo);
                    }})).getMoSet();
        localSelectionHandler = new MoSelectionHandler();
        // The editors work against the scratch set and its own selection handler, not the shared
        // moSet, so nothing reaches moSet until every check passes.
        JMoEditorFactory jMoEditorFactory = new JMoEditorFactory(localMoset, localSelectionHandler, descriptionHandler, false);
        final JMoTextField nameTextField = (JMoTextField) jMoEditorFactory.getEditor(CalcSettingType.NAME);
        final JMoComboBox optionTypeCombo = (JMoComboBox) jMoEditorFactory.getEditor(CalcSettingType.SETTING_TYPE, false);
        final JPanel namePanel = GUIGridPanelBuilder.init().add(descriptionHandler.getName(CalcSettingType.NAME), nameTextField)
                .newRow().add(descriptionHandler.getName(CalcSettingType.SETTING_TYPE), optionTypeCombo).getFilledPanel();
        namePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // One ID is requested, and the key built from it is reused for the draft and, on success,
        // for the real setting.
        Integer nextId = moAccess.getNextId(CalcSettingType.INSTANCE, 1);
        key = KeyBuilder.createSingle(CalcSettingType.INSTANCE, nextId);
        final ManagedObject newSettingMo = localMoset.create(key);
        // Selecting the draft in the local handler gives the name and type editors an object to
        // show and edit.
        localSelectionHandler.forceSelect(newSettingMo);
        createDialog(nameTextField, optionTypeCombo, namePanel);
    }

    private void createDialog(final JMoTextField nameTextField, final JMoComboBox optionTypeCombo, final JPanel namePanel) {
        final JOptionPane opt = new JOptionPane(namePanel, JOptionPane.PLAIN_MESSAGE,
                JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parentPanel, ATRResource.getString("calcSetting.name"));
        dialog.setVisible(true);
        // The dialog from JOptionPane.createDialog is modal, so setVisible blocks until it closes;
        // opt.getValue then holds the pressed button.
        dialog.dispose();
        // Any outcome other than OK, including closing the window, clears the local selection and
        // drops the draft's changes.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            localSelectionHandler.clearSelection(CalcSettingType.INSTANCE);
            localMoset.cancelAllChanges(key);
            return;
        }
        // Only the exact empty string is rejected; on a warning the same panel is shown again,
        // with the editors still holding what the user typed.
        if ("".equals(nameTextField.getText())) {
            MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAName"), parentPanel);
            // The return matters: after the reopened dialog finishes, possibly creating the
            // setting, this outer call must not go on and create it a second time.
            createDialog(nameTextField, optionTypeCombo, namePanel);
            return;
        }
        if (optionTypeCombo.getSelectedItem() == null) {
            MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.MustSupplyAType"), parentPanel);;
            createDialog(nameTextField, optionTypeCombo, namePanel);
            return;
        }
        MoGuiUtils.UnicityFilter unicityFilter = new MoGuiUtils.UnicityFilter() {
            public boolean isUnique(String newName) {
                // The draft in localMoset already carries the typed name, so exactly one match is
                // the draft alone; two or more means another setting has the name.
                return localMoset.find(CalcSettingType.INSTANCE, CalcSettingType.NAME, newName).size() ==1;
            }
        };
        if (!unicityFilter.isUnique(nameTextField.getText())) {
            MoGuiUtils.showWarning(GUIResource.getGuiString("moGuiUtils.NameAlreadyExists"), parentPanel);
            createDialog(nameTextField, optionTypeCombo, namePanel);
            return;
        }
        if (Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            // The shared set receives a new object under the draft's key; the stored setting type
            // is the chosen type object's ID, not the object itself.
            moSet.create(key);
            moSet.update(key, CalcSettingType.NAME, nameTextField.getText());
            moSet.update(key, CalcSettingType.CODE, nameTextField.getText());
            moSet.update(key, CalcSettingType.SETTING_TYPE, ((ManagedObject) optionTypeCombo.getSelectedItem()).get(TCalcSettingTypeType.ID));
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        // Returns true unconditionally, so this class adds no enablement condition of its own.
        return true;
    }
}
