/*
 * Supplies the table cell editor and the display text for the typology value column of
 * classification override rows. Each row's typology description decides the value's object type
 * and key field. So both the stringifier and the editor first build a CategoryDescription from
 * that description, then use it to locate, show or store the value. getEditor prepares the combo
 * and preselects the row's current value. updateValue later writes the selected value's key back
 * as TYPOLOGY_ID, using the description built by the most recent stringify or editor call.
 */
package com.brabetor.client.datamgt.instrument.management.exception.components;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.metamodel.segmentation.CategoryDescription;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Component;

import javax.swing.JComponent;

public class TypologyValueCellEditorProvider extends AbstractCellEditorProvider {

    private final MoPanelContext panelContext;
    private JMoComboBox editor;
    /**
     * Shared between rendering and editing and overwritten by each, so its content reflects
     * whichever row was handled last.
     */
    private CategoryDescription categoryDescription;

    public TypologyValueCellEditorProvider(MoPanelContext moPanelContext) {
        this.panelContext = moPanelContext;
    }

    @Override
    protected JComponent getCurrentEditor() {
        return editor;
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
        // Example: a row with TYPOLOGY_DESCR_ID 4 and TYPOLOGY_ID 12 loads description 4, then
        // takes the first object of that category's type whose key field equals 12. If none
        // matches, null is passed to the stringifier.
        return (currentMo, moSet) -> {
            MoSet localMoSet = panelContext.getMoSet();
            Integer typoDescrId = currentMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
            ManagedObject typoDescrMo = localMoSet.findMo(KeyBuilder.createSingle(TypologyDescriptionType.INSTANCE, typoDescrId));
            categoryDescription = CategoryDescription.initialise(typoDescrMo, localMoSet, panelContext.getMoAccess());

            Integer typoId = currentMo.get(PtfClassificationOverrideType.TYPOLOGY_ID);
            ManagedObject typoMo = localMoSet.find(categoryDescription.getObjectType(), categoryDescription.getTypoKeyField(typoDescrId), typoId).getFirstOrNull();
            return categoryDescription.getStringifier().toString(typoMo, localMoSet);
        };
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
        return getValueStringifier(handler);
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
        // The edited row is taken from the panel context's selection handler, not from the
        // isolated handler passed in.
        ManagedObject currentExceptionMo = panelContext.getSelectionHandler().getLastSelectedMo(PtfClassificationOverrideType.INSTANCE);
        ManagedObject typoCategoryMo = MoLinkUtils.findTargetMo(currentExceptionMo, PtfClassificationOverrideType.TYPOLOGY_DESCR_ID, moSet);
        TypologyValueComboBoxFactory typologyValueComboBoxFactory = new TypologyValueComboBoxFactory(panelContext);

        this.categoryDescription = CategoryDescription.initialise(typoCategoryMo, panelContext.getMoSet(), panelContext.getMoAccess());
        editor = typologyValueComboBoxFactory.create(categoryDescription);
        selectCurrentValue(currentExceptionMo);
        return editor;
    }

    private void selectCurrentValue(ManagedObject currentExceptionMo) {
        MoSet moSet = panelContext.getMoSet();
        ManagedObject currentMo;
        // Generic typology values are matched on their ID field directly, while other category
        // types are reached by following the TYPOLOGY_ID link to the category's object type.
        if(TTypogenValueType.INSTANCE.equals(categoryDescription.getObjectType())) {
            currentMo =  MoUtils.findMo(moSet.getAll(TTypogenValueType.INSTANCE), typoValueMo ->
                    typoValueMo.get(TTypogenValueType.ID).equals(currentExceptionMo.get(PtfClassificationOverrideType.TYPOLOGY_ID)));
        } else {
            currentMo = MoLinkUtils.findTargetMo(currentExceptionMo, PtfClassificationOverrideType.TYPOLOGY_ID, categoryDescription.getObjectType(), moSet);
        }
        editor.setSelectedItem(currentMo);
    }

    @Override
    public void editionStopped(Component editor) {
        // Nothing to do, no listener
    }

    @Override
    public Object getEditorValue() {
        return editor.getSelectedItem();
    }


    @Override
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        // The value argument is not used: the selection is read from the editor, and an empty
        // selection leaves the row unchanged.
        ManagedObject typologyValueMo = (ManagedObject) editor.getSelectedItem();
        if (typologyValueMo != null) {
            Key key = currentMo.getKey();
            Integer typoDescrId = currentMo.get(PtfClassificationOverrideType.TYPOLOGY_DESCR_ID);
            moSet.update(key, PtfClassificationOverrideType.TYPOLOGY_ID, typologyValueMo.get(categoryDescription.getTypoKeyField(typoDescrId)));
        }
    }
}
