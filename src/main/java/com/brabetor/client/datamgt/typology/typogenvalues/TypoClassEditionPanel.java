package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

class TypoClassEditionPanel {
    /** ManagedObject set */
    private final MoSet moSet;
    /** Description handler : used to get field and type names */
    private final MoDescriptionHandler descriptionHandler;
    /** Indicates if only a Read Only access is wanted or not */
    private final boolean rightReadOnly;

    TypoClassEditionPanel(MoSet moSet, MoDescriptionHandler descriptionHandler, boolean rightReadOnly) {
        this.moSet = moSet;
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
    }

    /**
     * Constructs the panel used for the edition of a class.
     *
     * @param typogenClassMo contains the selected typogenClass
     * @return Panel for the edition of the class
     */
    JPanel createTypoClassEditionPanel(ManagedObject typogenClassMo) {
        //Handler specific to this panel.
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        // Read only editor factory, used for the entity type field
        JMoEditorFactory readOnlyEditorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, true);
        // The rightReadOnly flag controls the code and name editors. The entity type always uses
        // the read-only factory.
        JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, localSelectionHandler, descriptionHandler, rightReadOnly);
        // Id and order are shown in plain read-only fields, filled once below and not bound to the
        // selection.
        JTextField typogenClassIdTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("typogenClassIdTextField");
        JTextField typogenClassOrderTextField = JMoEditorFactory.getJFormattedTextFieldReadOnly("typogenClassOrderTextField");

        // Constructs the panel with the previously needed elements
        JPanel freeTypoClassEditionPanel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(TTypogenClassType.ID), typogenClassIdTextField)
                .add(readOnlyEditorFactory, TTypogenClassType.ENTITY_TYPE_ID)
                .newRow()
                .setMinSizeForTextBox(new Dimension(250, 20))
                .add(editorFactory, TTypogenClassType.CODE)
                .add(descriptionHandler.getName(TTypogenClassType.ORDER), typogenClassOrderTextField)
                .newRow()
                .add(editorFactory, TTypogenClassType.NAME_EN, true, 3)
                .newRow()
                .add(editorFactory, TTypogenClassType.NAME_FR, true, 3)
                .newRow()
                .getFilledPanel();
        // Sets the name for this panel
        freeTypoClassEditionPanel.setName("groupEditionPanel");
        // Build the proper border decoration
        TitledBorder titledBorder = BorderFactory.createTitledBorder(descriptionHandler.getName(TTypogenClassType.INSTANCE));
        freeTypoClassEditionPanel.setBorder(titledBorder);

        // Selects the class so the editors show its values
        localSelectionHandler.forceSelect(typogenClassMo);
        // Both values are unboxed, so a class without an id or order fails here. The fields are
        // not refreshed if the order changes later.
        typogenClassIdTextField.setText(typogenClassMo.get(TTypogenClassType.ID).toString());
        typogenClassOrderTextField.setText(typogenClassMo.get(TTypogenClassType.ORDER).toString());
        return freeTypoClassEditionPanel;
    }
}
