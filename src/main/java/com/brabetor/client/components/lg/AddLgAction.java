/*
 * Swing action that adds a translation for the managed object currently selected in the
 * TranslationManager. Its enabled state is recomputed by refreshState, which the owning panel
 * calls after selection changes and after translation objects are created or deleted. When
 * triggered, it shows a modal dialog with a language combo and a text field. On OK it passes the
 * chosen language ISO code, the object and the text to TranslationManager.addTranslation.
 */
package com.brabetor.client.components.lg;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.action.ActionInfoBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.resources.IconsResource;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AddLgAction extends CustomAbstractAction {

    private final TranslationManager translationManager;
    /**
     * When true the action stays disabled whatever the selection, so no translation can be added.
     */
    private final boolean            isRightReadOnly;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Owner component passed to createDialog, so the dialog is placed relative to it.
     */
    private final Component parent;

    AddLgAction(TranslationManager translationManager, MoDescriptionHandler descriptionHandler, boolean isRightReadOnly, Component parent) {
        super(ActionInfoBuilder.init()
            .withIcon(IconsResource.getImageIcon("button-new"))
            .withLabel(ATRResource.getString("button.New"))
            .get());
        this.descriptionHandler = descriptionHandler;
        this.parent = parent;
        this.translationManager = translationManager;
        this.isRightReadOnly = isRightReadOnly;
        // Starts disabled until a refreshState call finds a selected object for which a language
        // is still untranslated.
        this.setEnabled(false);
    }

    /**
     * Enabled only when editing rights are granted, an object is selected, and
     * hasNotTranslatedLanguage returns true for it; an object already translated in every offered
     * language leaves the button greyed out.
     */
    void refreshState() {
        if (isRightReadOnly) {
            setEnabled(false);
            return;
        }

        ManagedObject selectedMo = this.translationManager.getSelectedMo();
        if (selectedMo == null) {
            this.setEnabled(false);
            return;
        }
        this.setEnabled(this.translationManager.hasNotTranslatedLanguage(selectedMo));
    }

    @Override
    public void actionPerformed() {
        // The selection is read again here because it may have changed since the last refresh;
        // with no selection, no dialog is shown.
        ManagedObject selectedMo = this.translationManager.getSelectedMo();
        if (selectedMo == null) {
            return;
        }

        JTextField textField = new JTextField();
        textField.setName("lgTextValue");
        String title = ATRResource.getString("translation_panel.title");
        // Private selection handler: the combo records its choice in it and the choice is read
        // back after the dialog closes, so no other selection handler sees the dialog's pick.
        MoSelectionHandler lgSelectionHandler = new MoSelectionHandler();
        // The combo's choices come from the set built for the selected object, so only the
        // languages that set holds for it can be picked.
        JMoEditorFactory editorFactory = new JMoEditorFactory(translationManager.getMoSetWithAvailableLanguage(selectedMo),
                                                              lgSelectionHandler,
                                                              descriptionHandler,
                                                              false);
        // Each language entry is labelled by the stringifier registered for the language type.
        JMoComboBox lgComboBox = editorFactory.getSelectionComboBox(TechModuleLangType.LANGUAGE_ISO_CODE,
                                                                    MoFilter.ALL,
                                                                    false,
                                                                    new SelectionChange.Default(TechModuleLangType.INSTANCE, lgSelectionHandler),
                                                                    new MoStringifier() {
                                                                        @Override
                                                                        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                                                                            return TypeStringifiers.getStringifier(TechModuleLangType.INSTANCE)
                                                                                .toString(mo, moSet);
                                                                        }
                                                                    });
        JPanel panel = GUIGridPanelBuilder.init().add(ATRResource.getString("label.text.language"), lgComboBox).newRow()
            .add(title, textField).getFilledPanel();

        textField.setMinimumSize(new Dimension(180, 20));
        textField.setPreferredSize(new Dimension(250, 20));

        // OK and Cancel buttons; the pressed button is read back from opt once the dialog has
        // closed.
        JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(this.parent, title);

        // Hands initial focus to the pane's initial value before the dialog is shown.
        opt.selectInitialValue();

        // The dialog from createDialog is modal, so this call blocks until the user closes it;
        // dispose then releases its resources.
        dialog.setVisible(true);
        dialog.dispose();
        // getValue equals Integer OK_OPTION only when OK was pressed; Cancel, closing the window
        // or a null value all fail this check and abort.
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            return;
        }
        ManagedObject selectedLgMo = lgSelectionHandler.getLastSelectedMo(TechModuleLangType.INSTANCE);
        // If no language was picked in the combo, pressing OK adds nothing.
        if (selectedLgMo == null) {
            return;
        }
        // The text is passed as typed, keyed by the language ISO code of the chosen entry.
        translationManager.addTranslation(selectedLgMo.get(TechModuleLangType.LANGUAGE_ISO_CODE), selectedMo,
                                          textField.getText());
    }
}
