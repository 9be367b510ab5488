/*
 * Builds the header label for a gross-return or fees result field. The constructor tries the NAV,
 * then the Dietz, then the fees mapping of GrossReturnResultsTableMapping and keeps the first
 * indicator id found. toString finds that indicator in the MO set and joins a translated
 * performance-type label to the indicator's own description.
 */
package com.brabetor.tablemodel.restitution.totalreturn;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.SimpleStringifier;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.typology.TIndicatorType;

/**
 * Un stringifier "d'entête" utilisé pour les champs de cette table (performance brute NAV, Dietz, et champs de coût).<br>
 */
class GrossReturnHeaderSimpleStringifier implements SimpleStringifier {
    /**
     * Not final because each constructor branch reassigns it; it stays null when the field appears
     * in none of the three mappings.
     */
    private Integer indicatorId;
    private final Type type;

    private enum Type {
        NAV,
        DIETZ,
        FEES
    }

    GrossReturnHeaderSimpleStringifier(Field grossReturnField) {
        indicatorId = GrossReturnResultsTableMapping.getIndicatorIdFromGrossReturn(grossReturnField);
        if (indicatorId != null) {
            type = Type.NAV;
        } else {
            indicatorId = GrossReturnResultsTableMapping.getIndicatorIdFromDietzGrossReturn(grossReturnField);
            if (indicatorId != null) {
                type = Type.DIETZ;
            } else {
                // Any field missing from both the NAV and Dietz mappings is typed FEES, even if
                // this lookup also returns null.
                indicatorId = GrossReturnResultsTableMapping.getIndicatorIdFromFeesAmount(grossReturnField);
                type = Type.FEES;
            }
        }
    }

    @Override
    public String toString(ReadOnlyMoSet moSet) {
        // A null indicatorId or an indicator missing from the set yields a null header.
        ManagedObject indicatorMo = moSet.findMo(KeyBuilder.createSingle(TIndicatorType.INSTANCE, indicatorId));
        if (indicatorMo == null) {
            return null;
        }

        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale());
        MoStringifier moStringifier = descriptionHandler.getStringifier(TIndicatorType.INSTANCE);

        ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
        String detailedKey = "";

        switch (type) {
        case NAV:
            detailedKey = "nav";
            break;
        case DIETZ:
            detailedKey = "dietz";
            break;
        case FEES:
            detailedKey = "fees";
            break;
        default:
            break;
        }
        // For example, FREE_PTF_PERF_GROSS_DIETZ_3 gives id 118 and the key "dietz", so the header
        // is the translated Dietz label, " - ", then indicator 118's description.
        String perfType = resource.translate("grossReturn", detailedKey);

        // Format : "<type de performance> - <indicateur>"
        return perfType + " - " + moStringifier.toString(indicatorMo, moSet);
    }
}
