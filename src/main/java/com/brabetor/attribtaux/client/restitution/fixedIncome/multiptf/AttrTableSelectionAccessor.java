/*
 * Gives instrument actions the begin date, end date and instrument id of the result row last
 * selected in the table. Each value is read from that row through the AttrResult's fields. With no
 * selection, every getter returns null, and getDataProviderId always returns null.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.multiptf;

import com.brabetor.client.actions.instrument.InstrDataProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.results.AttrResult;

import java.util.Date;

class AttrTableSelectionAccessor implements InstrDataProvider, OpenInstrumentAction.InstrumentPropertiesProvider {
    private final AttrResult attrResult;
    private final MoSelectionHandler tableHandler;

    AttrTableSelectionAccessor(AttrResult attrResult, MoSelectionHandler tableHandler) {
        this.attrResult = attrResult;
        this.tableHandler = tableHandler;
    }

    public Date getFromDate() {
        return getFieldValue(attrResult.getBeginDateField());
    }

    public Date getToDate() {
        return getFieldValue(attrResult.getEndDateField());
    }

    public Integer getInstrumentId() {
        return getFieldValue(attrResult.getInstrumentField());
    }

    public Integer getDataProviderId() {
        return null;
    }

    @Override
    public Integer getInstrId() {
        // Reuses getInstrumentId, so both interfaces report the same id for the selected row.
        return getInstrumentId();
    }

    /**
     * The return type is inferred from the field's type parameter, so a date field gives a Date
     * and the instrument field gives an Integer.
     */
    private <T, F extends AbstractField<T>> T getFieldValue(F field) {
        ManagedObject effect = getSelectedResultMo();
        if (effect != null) {
            return effect.get(field);
        }
        return null;
    }

    private ManagedObject getSelectedResultMo() {
        // Only the last selected object of the result's own object type counts; selections of
        // other types are ignored.
        return tableHandler.getLastSelectedMo(attrResult.getObjectType());
    }
}
