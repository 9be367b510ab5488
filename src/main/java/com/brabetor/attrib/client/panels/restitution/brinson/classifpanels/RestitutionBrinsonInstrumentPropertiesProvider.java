/*
 * Supplies the instrument-opening action with the instrument id of the result row last selected in
 * the panel, reading it through the AttrResult field mapping.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels;

import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;

public class RestitutionBrinsonInstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {

    private final AttrResult attrResult;
    private final MoSelectionHandler selectionHandler;

    public RestitutionBrinsonInstrumentPropertiesProvider(AttrResult attrResult, MoSelectionHandler selectionHandler) {
        this.attrResult = attrResult;
        this.selectionHandler = selectionHandler;
    }

    /**
     * Renvoie l'instrument concernant le résultat sélectionné
     *
     * @return id de l'instrument
     */
    @Override
    public Integer getInstrId() {
        // Looks up the last selected object of the result's type only.
        ManagedObject selectedResult = selectionHandler.getLastSelectedMo(attrResult.getObjectType());
        if (selectedResult == null) {
            // Returns null when nothing of that type is selected; a selected row with no
            // instrument also yields null.
            return null;
        }
        return selectedResult.get(attrResult.getInstrumentField());
    }
}
