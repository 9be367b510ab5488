/*
 * Gives an instrument's duration class id for a date. Futures always get the duration class stored
 * as a free link on the instrument. Other instruments look up their OAD key rate through a
 * KeyRatesManager tied to the portfolio and config, and map that OAD to a bound class; the stored
 * link is the fallback when there is no rate or no OAD. check verifies that the stored link is
 * usable whenever that fallback would be taken, and apply is not supported, so this accessor is
 * only used through getTypoId.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.instrument.KeyRatesManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.segmentation.bound.TypoBoundClassManager;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.segmentation.Segmentable;
import com.brabetor.segmentation.KeyRatesDataProviderManager;

import java.util.Date;

public class DurationDynamicTypologyAccessor implements DynamicTypologyAccessor {

    /**
     * Decides whether an instrument type counts as a future, maps an OAD to a bound class id, and
     * supplies this accessor's coherence.
     */
    private final TypoBoundClassManager classManager;

    private final ServicesRepository servicesRepository;

    private final ManagerProvider managerProvider;

    public DurationDynamicTypologyAccessor(ManagerProvider managerProvider, TypoBoundClassManager classManager, ServicesRepository servicesRepository) {
        this.managerProvider = managerProvider;
        this.classManager = classManager;
        this.servicesRepository = servicesRepository;
    }

    @Override
    public String getColumnName() {
        // The column name is the id of the duration-class typology description, rendered as a
        // string.
        return TypologyDescriptionType.MO_INSTRUMENT_TYPOGEN_DURATION_CLASS_TYPE.getId().toString();
    }

    @Override
    public Integer getTypoId(Date currentDate, ManagedObject instrMo, ManagedObject ptfMo, Integer configId, ManagedObject indexMo, InstrumentTypogenManager instrumentTypogenManager) {
        Integer instrumentId = instrMo.get(ATTRInstrumentType.ID);
        // Read before branching because it is the answer on every path that does not end with a
        // usable OAD.
        Integer typogenDurationClassId = instrumentTypogenManager.getFreeLinkValue(instrumentId, TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE.getId(),  currentDate, instrMo);
        // Futures skip the key-rate lookup entirely, even when an OAD exists.
        if (classManager.isFuture(instrMo.get(ATTRInstrumentType.INSTR_TYPE_ID))) {
            return typogenDurationClassId;
        } else {
            KeyRatesManager keyRatesManager = managerProvider.getKeyRatesManager();
            // The data provider is replaced on each call, before findKeyRate, so the lookup reads
            // data for this call's portfolio and config id.
            keyRatesManager.setDataProviderManager(new KeyRatesDataProviderManager(ptfMo, configId, servicesRepository));
            ManagedObject keyRateMo = keyRatesManager.findKeyRate(instrumentId, currentDate, 0, KeyRatesType.OAD, InstrumentGroupParameters.NULL);
            if (keyRateMo == null) {
                return typogenDurationClassId;
            }
            Double oad = keyRateMo.get(KeyRatesType.OAD);
            if (oad == null) {
                return typogenDurationClassId;
            }
            // The OAD, say 4.2, becomes a class id through the bounds held by classManager; the
            // stored free link is ignored on this path.
            return classManager.getTypoBoundClassTypeId(oad);
        }
    }

    @Override
    public void apply(Segmentable segmentable, Date date) {
        // Any call throws UnsupportedOperationException, so this accessor must not be driven
        // through apply.
        throw new UnsupportedOperationException("Apply should not be called");
    }

    @Override
    public boolean check(ManagedObject instrumentMo, Date date, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
        KeyRatesManager keyRatesManager = managerProvider.getKeyRatesManager();
        // Uses the three-argument lookup, and no portfolio-specific data provider is set in this
        // method.
        ManagedObject keyRateMo = keyRatesManager.findKeyRate(instrumentMo.get(ATTRInstrumentType.ID), date, 0);
        Double oad = null;
        if (keyRateMo != null) {
            oad = keyRateMo.get(KeyRatesType.OAD);
        }
        boolean error = false;
        // The stored id matters only where getTypoId would fall back to it, that is when there is
        // no OAD or the instrument is a future. In those cases null or -1 counts as missing: a
        // future whose stored id is -1 gives false, while a non-future with an OAD of 3.1 gives
        // true whatever its stored id is.
        if ((oad == null || classManager.isFuture(instrumentMo.get(ATTRInstrumentType.INSTR_TYPE_ID)))
        ) {
            error = typogenDurationClassId == null || Integer.valueOf(-1).equals(typogenDurationClassId);
        }
        return !error;
    }

    @Override
    public Field[] getRequestedFields(ObjectType objectType) {
        // ATTR instrument rows request their own INSTR_TYPE_ID, and every other object type gets
        // InstrumentType's field; isFuture needs this value.
        if (ATTRInstrumentType.INSTANCE.equals(objectType)) {
            return new Field[]{ATTRInstrumentType.INSTR_TYPE_ID};
        } else {
            return new Field[]{InstrumentType.INSTR_TYPE_ID};
        }
    }

    @Override
    public boolean isCoherent() {
        return classManager.isCoherent();
    }

}
