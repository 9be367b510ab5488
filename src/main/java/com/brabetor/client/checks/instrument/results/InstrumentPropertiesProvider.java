/*
 * Supplies OpenInstrumentAction with an instrument id taken from the selection. getInstrId reads
 * the configured link field from the last selected MO of that field's object type.
 */
package com.brabetor.client.checks.instrument.results;

import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class InstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {
    private final MoSelectionHandler selectionHandler;
    private final LinkField instrumentIdField;

    public InstrumentPropertiesProvider(MoSelectionHandler selectionHandler, LinkField instrumentIdField){
        this.selectionHandler = selectionHandler;
        this.instrumentIdField = instrumentIdField;
    }

    @Override
    public Integer getInstrId() {
        // Taking the object type from the link field itself lets one provider class serve any row
        // type that carries an instrument link.
        ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(instrumentIdField.getObjectType());
        return lastSelectedMo.get(instrumentIdField);
    }
}
