/*
 * Combo-box model whose choices are a fixed list of typogen value objects given at construction.
 * The constructor passes that list to the base model through reloadMos. Each selection change is
 * forwarded to an optional callback, and the displayed value is never updated.
 */
package com.brabetor.client.components.typologies;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.AbstractMoComboModel;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.List;

class StaticTypogenValueComboModel extends AbstractMoComboModel {
    private final SelectionChange selectionChange;
    private final List<ManagedObject> values;

    StaticTypogenValueComboModel(List<ManagedObject> values, MoSet moSet, SelectionChange selectionChange, MoDescriptionHandler descriptionHandler) {
        super(TTypogenValueType.INSTANCE, moSet, descriptionHandler.getStringifier(TTypogenValueType.INSTANCE), descriptionHandler.getTooltipStringifier(TTypogenValueType.INSTANCE),
                null, descriptionHandler.getComparableProvider(TTypogenValueType.INSTANCE),
                descriptionHandler);
        this.selectionChange = selectionChange;
        // values must be assigned before the reloadMos call below, because reloadMos simply
        // returns this field.
        this.values = values;

        addMosToModel(reloadMos());

    }

    @Override
    protected void selectionChange() {
        if(selectionChange != null){
            // selectedMo comes from the base model; with a null callback, selections are not
            // reported anywhere.
            selectionChange.selected(selectedMo);
        }
    }

    @Override
    protected void updateDisplayedValue() {
        //nothing to do
    }

    @Override
    protected List<ManagedObject> reloadMos() {
        return values;
    }
}
