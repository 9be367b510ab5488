/*
 * Asks for a name and a type in a modal dialog. On OK it creates an external transco with the next
 * id from MoAccess and sets its name and type; for the lookup-table type it also creates a dynamic
 * transco with the same id plus a first input at order 0. The callback runs after every OK, even
 * when the name is empty or no type is chosen and nothing is created. Cancelling or closing skips
 * the callback. The action is enabled exactly when rights are not read-only.
 */
package com.brabetor.client.di.transco;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUITextField;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.di.DIDynamicTranscoInputType;
import com.brabetor.metamodel.di.DIDynamicTranscoType;
import com.brabetor.metamodel.di.DIExternalTranscoType;
import com.brabetor.metamodel.di.TExternalTranscoTypeType;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

class CreateNewTranscoAction extends AbstractAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final Callback callback;
    private final MoDescriptionHandler descriptionHandler;
    private final JPanel parent;
    private final boolean rightReadOnly;

    CreateNewTranscoAction(
            MoSet moSet,
            MoAccess moAccess,
            boolean rightReadOnly,
            JPanel parent,
            Callback callback) {
        this.rightReadOnly = rightReadOnly;
        this.parent = parent;
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.callback = callback;
        this.descriptionHandler = moAccess.getDescriptionHandler();
    }

    @Override
    public void actionPerformed(ActionEvent e) {


        // dialog
        GUITextField textField = new GUITextField();
        // Input is capped at the NAME field's maximum length so the stored name fits that field.
        textField.setMaxCharacters(DIExternalTranscoType.NAME.getMaxLength());
        textField.setName("nameField");

        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, new MoSelectionHandler(), descriptionHandler, rightReadOnly);
        // The editor factory gets a fresh selection handler, so the dialog shares no selection
        // with other panels. The combo lists only types whose ID is zero or more.
        JMoComboBox streamCombo = editorFactory.getSelectionComboBox(
                TExternalTranscoTypeType.EXT_NAME,
                mo -> mo.get(TExternalTranscoTypeType.ID) >= 0,
                false,
                SelectionChange.NULL);
        streamCombo.setName("typeCombo");

        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(DIExternalTranscoType.NAME), textField)
                .newRow()
                .add(descriptionHandler.getName(DIExternalTranscoType.TYPE), streamCombo)
                .getPanel();

        JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog dialog = opt.createDialog(parent, ATRResource.getString("transco.create"));
        opt.selectInitialValue();
        textField.requestFocus();
        // JOptionPane.createDialog builds a modal dialog, so this call blocks until the user
        // closes it and the value read below is final.
        dialog.setVisible(true);

        dialog.dispose();

        // analyze result: only OK creates a transco, cancel and closing the dialog do nothing
        if (!Integer.valueOf(JOptionPane.OK_OPTION).equals(opt.getValue())) {
            return;
        }

        String name = textField.getText();
        ManagedObject typeMo = (ManagedObject) streamCombo.getSelectedItem();

        // An empty name or no chosen type skips creation, but the callback below still runs.
        if (!StringUtils.isEmptyString(name) && typeMo != null) {
            // One new id is requested; the same id keys the transco and, for lookup tables, its
            // dynamic transco.
            Integer newId = moAccess.getNextId(DIExternalTranscoType.INSTANCE, 1);
            Key newTranscoKey = KeyBuilder.createSingle(DIExternalTranscoType.INSTANCE, newId);

            moSet.create(newTranscoKey);
            moSet.update(
                    newTranscoKey,
                    DIExternalTranscoType.NAME, name);
            Integer type  = typeMo.get(TExternalTranscoTypeType.ID);
            moSet.update(newTranscoKey, DIExternalTranscoType.TYPE, type);

            final boolean isLookupTableTranscoActive = TExternalTranscoTypeType.LOOKUP_TABLE_TYPE_ID.equals(type);
            if (isLookupTableTranscoActive) {
                // a lookup table transco needs a dynamic transco with a first input
                moSet.create(KeyBuilder.createSingle(DIDynamicTranscoType.INSTANCE, newId));
                // The first input is keyed by ORDER 0 and the new id, which gives a lookup table
                // its starting input.
                moSet.create(
                    KeyBuilder.init(DIDynamicTranscoInputType.INSTANCE)
                            .set(DIDynamicTranscoInputType.ORDER, 0)
                            .set(DIDynamicTranscoInputType.DYNAMIC_TRANSCO_ID, newId)
                            .getKey()
                );
            }
        }
        callback.call();
    }

    @Override
    public void setEnabled(boolean newValue) {   // enabled state depends only on the access right
        super.setEnabled(!rightReadOnly);
    }

    interface Callback {
        void call();
    }
}
