/*
 * Maps an instrument's free indicator value to a typology class id. The constructor loads the
 * typology descriptions configured for free indicators and, for each one, resolves its typogen
 * type and then that type's indicator type, caching the indicator type by description.
 * setTypogenTypeId must select a description and a typogen type before getTypoId is called.
 * getTypoId then takes the cached indicator type, asks the subclass for the indicator row, and
 * maps the value through freeTypoBoundClassManager, falling back to the instrument's stored free
 * link when the row or the value is missing. The other contract methods do nothing here: there is
 * no column name, apply is empty, and check and isCoherent return false.
 */
package com.brabetor.segmentation.dynamic;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.functionaltools.InstrumentTypogenManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManager;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.segmentation.bound.FreeTypoBoundClassManager;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.model.segmentation.Segmentable;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class DynamicFreeIndicatorTypologyAccessor implements DynamicTypologyAccessor {

    /**
     * Package-visible so that subclasses can reach other managers.
     */
    final ManagerProvider managerProvider;

    private final FreeTypoBoundClassManager freeTypoBoundClassManager;

    private final List<ManagedObject> typoDescrMosForFreeIndicator;

    /**
     * Keyed by the description ManagedObject itself, so the HashMap lookups rely on
     * ManagedObject's equals and hashCode.
     */
    private final Map<ManagedObject, ManagedObject> indicatorTypeMoByTypoDescr = new HashMap<>();

    private final TypologyManager typologyManager;

    /**
     * Both ids stay null until setTypogenTypeId is called, and getTypoId depends on both of them.
     */
    private Integer typogenTypeId;

    private Integer typoDescrId;

    DynamicFreeIndicatorTypologyAccessor(FreeTypoBoundClassManager freeTypoBoundClassManager,
                                         ManagerProvider managerProvider,
                                         ServicesRepository servicesRepository) {
        this.managerProvider = managerProvider;
        typologyManager = servicesRepository.get(TypologyManager.class);
        typoDescrMosForFreeIndicator = servicesRepository.get(TypogenForFreeIndicatorManager.class).getTypoDescrMosForFreeIndicator();
        this.freeTypoBoundClassManager = freeTypoBoundClassManager;
        // Runs in the constructor, so the cache is complete before any getTypoId call.
        init();
    }

    private void init() {
        for (ManagedObject typoDescrMo : typoDescrMosForFreeIndicator) {
            // Two-step resolution: the description gives a typogen type id, and that typogen type
            // gives the indicator type id.
            Key typogenTypeKey = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, typoDescrMo.get(TypologyDescriptionType.TYPOGEN_TYPE_ID));
            ManagedObject typogenMo = typologyManager.getTypologyMo(typogenTypeKey);
            Key indicatorTypeKey = KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, typogenMo.get(TTypogenTypeType.INDICATOR_TYPE_ID));
            ManagedObject indicatorTypeMo = typologyManager.getTypologyMo(indicatorTypeKey);
            indicatorTypeMoByTypoDescr.put(typoDescrMo, indicatorTypeMo);
        }
    }

    @Override
    public String getColumnName() {
        return null;
    }

    @Override
    public Integer getTypoId(Date currentDate, ManagedObject attrInstrumentMo, ManagedObject ptfMo, Integer configId, ManagedObject indexMo, InstrumentTypogenManager instrumentTypogenManager) {
        Integer instrId = attrInstrumentMo.get(ATTRInstrumentType.ID);

        ManagedObject indicatorTypeMo = getIndicatorTypeMo();
        // The indicator type fixes which double field holds the value; the field's object type is
        // what the optimized subclass uses to choose a data source.
        DoubleField field = TIndicatorTypeType.getIndicatorField(indicatorTypeMo);

        ManagedObject indicatorMo = getIndicatorMo(ptfMo, configId, currentDate, instrId, field, indicatorTypeMo);
        if (indicatorMo == null) {
            // No indicator row, so the stored free-link value for this typogen type is returned.
            return instrumentTypogenManager.getFreeLinkValue(instrId, typogenTypeId, currentDate, attrInstrumentMo);
        }
        Double value = indicatorMo.get(field);

        if (value == null) {
            return instrumentTypogenManager.getFreeLinkValue(instrId, typogenTypeId, currentDate, attrInstrumentMo);
        }

        // For example, a value of 2.5 with typogenTypeId 7 becomes the class id whose bounds
        // registered under 7 contain 2.5.
        return freeTypoBoundClassManager.getTypoBoundClassTypeId(typogenTypeId, value);
    }

    protected abstract ManagedObject getIndicatorMo(ManagedObject ptfMo, Integer configId, Date currentDate, Integer instrId, DoubleField field, ManagedObject indicatorTypeMo);

    private ManagedObject getIndicatorTypeMo() {
        return indicatorTypeMoByTypoDescr.get(getTypoDescrMo());
    }

    private ManagedObject getTypoDescrMo() {
        Set<ManagedObject> typoDescrMos = indicatorTypeMoByTypoDescr.keySet();
        // Filters all cached descriptions on every call. typoDescrId must match one of the loaded
        // descriptions, otherwise get(0) has nothing to return.
        return MoUtils.filter(typoDescrMos, TypologyDescriptionType.TYPOLOGY_DESCR_ID, typoDescrId).get(0);
    }

    @Override
    public void apply(Segmentable segmentable, Date date) {
    }

    @Override
    public boolean check(ManagedObject instrumentMo, Date date, Integer typogenDurationClassId, Integer typogenMaturityClassId) {
        return false;
    }

    @Override
    public Field[] getRequestedFields(ObjectType objectType) {
        return new Field[0];

    }

    @Override
    public boolean isCoherent() {
        return false;
    }

    /**
     * Must be called before getTypoId. The two ids are set together, so a description and its
     * typogen type stay paired.
     */
    public void setTypogenTypeId(Integer typoDescrId, Integer typogenTypeId) {
        this.typoDescrId = typoDescrId;
        this.typogenTypeId = typogenTypeId;
    }
}
