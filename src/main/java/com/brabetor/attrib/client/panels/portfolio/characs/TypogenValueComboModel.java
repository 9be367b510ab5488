/*
 * Combo model that lists the generic typology values of one typology type and writes the id of the
 * chosen value into an integer field of the source object. reloadMos fetches that type's values
 * from the MoSet. updateDisplayedValue rebuilds the list and selects the value matching the
 * source's current field, and selectionChange writes the user's choice back. Without a source
 * object, the list is empty and nothing is written.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class TypogenValueComboModel extends  AbstractMoComboModel {

    /**
     * Field of the source object that holds the selected value's id; it is read to show the
     * selection and written when the selection changes.
     */
    private final IntegerField typoValueIdField;
    private final Integer typogenTypeId;

    TypogenValueComboModel(IntegerField freeTypoValoId, Integer typogenTypeId, MoSet moSet, MoDescriptionHandler descriptionHandler, MoSelectionHandler selectionHandler) {

        super(freeTypoValoId.getObjectType(), moSet, descriptionHandler.getStringifier(TTypogenValueType.INSTANCE),
                descriptionHandler.getTooltipStringifier(TTypogenValueType.INSTANCE), selectionHandler, descriptionHandler.getComparableProvider(TTypogenValueType.INSTANCE),
                descriptionHandler);

        this.typoValueIdField = freeTypoValoId;

        this.typogenTypeId = typogenTypeId;

        // Fills the list once at construction; updateDisplayedValue refills it on every display
        // refresh.
        addMosToModel(reloadMos());
    }

    @Override
    protected void selectionChange() {
        if (sourceMo == null) {
            return;
        }

        Integer typoValueId = null;
        if (selectedMo != null) {
            typoValueId = selectedMo.get(TTypogenValueType.ID);
        }

        // Choosing the blank entry leaves typoValueId null, which clears the field on the source
        // object.
        this.moSet.update(sourceMo.getKey(), this.typoValueIdField, typoValueId);

    }

    @Override
    protected void updateDisplayedValue() {

        clearModelContent();

        addMosToModel(reloadMos());

        // Signals a change over the whole rebuilt range, since the list content may differ
        // entirely.
        fireContentsChanged(this, 0, getSize());

        if (sourceMo == null) {
            setSelectedItem(null);
            return;
        }



        // The key combines this model's typology type id with the id stored on the source object;
        // if the object found is not among the listed values, nothing is selected.
        Key typogenValueKey = KeyBuilder.initUnCheck(TTypogenValueType.INSTANCE).set(TTypogenValueType.TYPOGEN_TYPE_ID, this.typogenTypeId)
                .set(TTypogenValueType.ID, sourceMo.get(this.typoValueIdField)).getKey();
        ManagedObject modelValueMo = this.moSet.findMo(typogenValueKey);

        if (!this.modelContains(modelValueMo)) {
            setSelectedItem(null);
            return;
        }

        setSelectedItem(modelValueMo);

    }

    @Override
    protected List<ManagedObject> reloadMos() {

        if (sourceMo == null) {
            return Collections.emptyList();
        }
        List<ManagedObject> mos = new ArrayList<>();
        
        mos.addAll(moSet.getAll(TTypogenValueType.INSTANCE, new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, this.typogenTypeId)));
        
        // empty entry to allow clearing the selection
        if (!mos.isEmpty()) {
            // The null entry is added only when at least one value exists, so a type with no
            // values yields an empty list with no blank line.
            mos.add(null);
        }

        return mos;

    }

}
