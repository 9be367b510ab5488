/*
 * Simple stringifier built with a typogen type. On each call it gets the description handler for
 * the MoSet's current locale, builds a DrimHandler over the instrument type, and returns a fixed
 * text.
 */
package com.brabetor.tablemodel.data;

import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.typology.MoTTypoType;

public class UdClassifDrimColumnStringifier implements SimpleStringifier {

    private final MoTTypoType attrInstrUdClassifField;

    public UdClassifDrimColumnStringifier(MoTTypoType attrInstrUdClassifField) {
        this.attrInstrUdClassifField = attrInstrUdClassifField;
    }

    @Override
    public String toString(ReadOnlyMoSet moSet) {
        // Looked up on each call from the MoSet's current locale, so no handler is kept between
        // calls.
        final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
        DrimHandler udClassifDataProvider = new DrimHandler(moSet, descriptionHandler, ATTRInstrumentType.INSTANCE);

        return "TODO in UdClassifDrimColumnStringifier.class";
    }
}
