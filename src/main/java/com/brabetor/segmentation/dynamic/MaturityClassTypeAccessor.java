/*
 * Computes and checks an instrument's maturity-class typology id. The effective maturity date is
 * the first call date from the instrument manager when one exists, otherwise the MATURITY_DATE
 * field. When that date exists and the bound class manager does not mark the instrument type as a
 * future, the class is derived from the dates; otherwise the stored maturity-class link value is
 * used. apply always throws, so only getTypoId and check are usable.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.bound.TypoBoundClassManager;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.segmentation.Segmentable;

import java.util.Date;

public class MaturityClassTypeAccessor implements DynamicTypologyAccessor {

    private final TypoBoundClassManager boundClassManager;
    private final InstrumentManager instrumentManager;

    MaturityClassTypeAccessor(TypoBoundClassManager boundClassManager,
                              InstrumentManager instrumentManager) {
        this.boundClassManager = boundClassManager;
        this.instrumentManager = instrumentManager;
    }

    @Override
    public String getColumnName() {
        // Returns the typology description id as a decimal string, which is the key the repository
        // registers it under and the form findDynamicAlgo matches through typoDescrId.toString().
        return TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_MATURITY_CLASS_TYPE.getId().toString();
    }

    @Override
    public void apply(Segmentable segmentable, Date date) {
        throw new UnsupportedOperationException("Apply should not be called");
    }

    @Override
    public boolean isCoherent() {
        return boundClassManager.isCoherent();
    }

    @Override
    public Integer getTypoId(Date currentDate,
                             ManagedObject instrumentMo,
                             ManagedObject ptfMo,
                             Integer configId,
                             ManagedObject indexMo,
                             InstrumentTypogenManager instrumentTypogenManager) {

        // The stored free link value is fetched first even on paths that end up ignoring it.
        Integer typogenMaturityClassId = instrumentTypogenManager.getFreeLinkValue(instrumentMo.get(ATTRInstrumentType.ID),
                TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE.getId(), currentDate, instrumentMo);

        Date maturityDate = getMaturityDate(instrumentMo, currentDate);
        if (maturityDate == null) {
            return typogenMaturityClassId;
        }
        if (boundClassManager.isFuture(instrumentMo.<Integer>get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return typogenMaturityClassId;
        } else {
            // For a non-future with an effective maturity date, the class comes from the bound
            // class manager applied to currentDate and that date, not from the stored link.
            return boundClassManager.computeBoundTypoClassIdFromDates(currentDate, maturityDate);
        }
    }

    @Override
    public boolean check(ManagedObject instrumentMo,
                         Date date,
                         Integer typogenDurationClassId,
                         Integer typogenMaturityClassId) {
        Date maturityDate = getMaturityDate(instrumentMo, date);
        boolean error;
        // check passes whenever the class can be derived from dates. Otherwise it needs a supplied
        // maturity class id that is neither null nor -1: for a future, 7 gives true and -1 gives
        // false. The duration class id is ignored.
        if (maturityDate != null && !boundClassManager.isFuture(instrumentMo.<Integer>get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            error = false;
        } else {
            error = typogenMaturityClassId == null || Integer.valueOf(-1).equals(typogenMaturityClassId);
        }
        return !error;
    }

    @Override
    public Field[] getRequestedFields(ObjectType objectType) {
        // ATTRInstrumentType objects get their own fields; any other object type gets the
        // InstrumentType equivalents.
        if (ATTRInstrumentType.INSTANCE.equals(objectType)) {
            return new Field[]{ATTRInstrumentType.INSTR_TYPE_ID, ATTRInstrumentType.MATURITY_DATE};
        } else {
            return new Field[]{InstrumentType.INSTR_TYPE_ID, InstrumentType.MATURITY_DATE};
        }
    }

    /**
     * A first call date takes precedence over the contractual maturity even when MATURITY_DATE is
     * later. The result is null only when both are absent.
     */
    private Date getMaturityDate(ManagedObject instrumentMo, Date currentDate) {
        Date firstCallDate =
                instrumentManager.getTypogenDateValue(instrumentMo.get(ATTRInstrumentType.ID),
                        TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(), currentDate);
        if (firstCallDate != null) {
            return firstCallDate;
        } else {
            return instrumentMo.get(ATTRInstrumentType.MATURITY_DATE);
        }
    }

}
