/*
 * Maps each typology description id to an instrument getter name and a function that reads that
 * getter from a Segmentable. The static block fills the map once at class load. After that,
 * getInfo serves lookups and caches a placeholder for each unknown id seen without a typogen type.
 * TypologyDescription calls getInfo for both the method name and the value accessor.
 */
package com.brabetor.model.segmentation;

import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class TypologyDescriptionAccessors {
    private static final Log LOG = LogFactory.getLog(TypologyDescriptionAccessors.class);
    /**
     * Keyed by typology description id. addAccessor writes it during class initialization, and
     * getInfo writes it under the class lock.
     */
    private static final Map<Integer, Info> infoByDescId = new HashMap<Integer, Info>();

    static {
        // A repeated id in this block makes addAccessor throw during class initialization. That
        // surfaces as ExceptionInInitializerError and leaves the class unusable, so every id here
        // must be distinct, including those taken from TypologyDescriptionType below.
        addAccessor(49, "getEmbeddedOptionId", Segmentable::getEmbeddedOptionId);
        addAccessor(48, "getFixedIncomeCategoryId", Segmentable::getFixedIncomeCategoryId);
        addAccessor(25, "getInstrCategoryTypeId", Segmentable::getInstrCategoryTypeId);
        addAccessor(23, "getFaceValueCurId", Segmentable::getFaceValueCurId);
        addAccessor(22, "getPromoterTId", Segmentable::getPromoterTId);
        addAccessor(14, "getQuoteTypeId", Segmentable::getQuoteTypeId);
        addAccessor(13, "getQuoteMethodId", Segmentable::getQuoteMethodId);
        addAccessor(11, "getMpalSectorId", Segmentable::getMpalSectorId);
        addAccessor(8, "getMarketId", Segmentable::getMarketId);
        addAccessor(7, "getInstrMarketTypeId", Segmentable::getInstrMarketTypeId);
        addAccessor(6, "getInstrTypeId", Segmentable::getInstrTypeId);
        addAccessor(3, "getCurrencyId", Segmentable::getCurrencyId);
        addAccessor(2, "getCountryId", Segmentable::getCountryId);
        // The shared typologies get a name but the NULL accessor, so getInstrumentMethodName
        // returns "shared1" and the like while getValue returns null. Because they are registered,
        // they are never logged as unknown.
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_1.getId(),
                "shared1",
                TypologyDescription.SegmentableValue.NULL);
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_2.getId(),
                "shared2",
                TypologyDescription.SegmentableValue.NULL);
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_3.getId(),
                "shared3",
                TypologyDescription.SegmentableValue.NULL);
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_4.getId(),
                "shared4",
                TypologyDescription.SegmentableValue.NULL);
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_5.getId(),
                "shared5",
                TypologyDescription.SegmentableValue.NULL);
        addAccessor(
                TypologyDescriptionType.MO_INSTR_SHARED_CURRENCY.getId(),
                "sharedCurrency",
                TypologyDescription.SegmentableValue.NULL);
    }

    /**
     * Returns the registered Info, or else one with an empty method name and the NULL accessor. A
     * null id is a valid HashMap key and follows the same path.
     */
    static synchronized Info getInfo(Integer typologyDescrId, Integer typogenTypeId) {
        if (infoByDescId.containsKey(typologyDescrId)) {
            return infoByDescId.get(typologyDescrId);
        }
        // Only unknown ids without a typogen type are cached and warned about, so the warning
        // appears once per id. Ids with a typogen type get a fresh Info on every call. Lookups are
        // synchronised on the class because the HashMap itself is not thread-safe.
        if (typogenTypeId == null) {
            LOG.warn("Unknown Typology Description " + typologyDescrId);
            Info info = new Info("", TypologyDescription.SegmentableValue.NULL);
            infoByDescId.put(typologyDescrId, info);
            return info;
        }

        return new Info("", TypologyDescription.SegmentableValue.NULL);
    }

    /**
     * Holds a getter name and its accessor, both final. The private constructor means only code in
     * TypologyDescriptionAccessors creates instances.
     */
    static class Info {
        private final String instrumentMethodName;
        private final TypologyDescription.SegmentableValue segmentableValue;

        private Info(String methodeName, TypologyDescription.SegmentableValue value) {
            this.instrumentMethodName = methodeName;
            this.segmentableValue = value;
        }

        String getInstrumentMethodName() {
            return instrumentMethodName;
        }

        TypologyDescription.SegmentableValue getSegmentableValue() {
            return segmentableValue;
        }
    }

    /**
     * Called only from the static block, which the JVM runs once during class initialization. A
     * repeated id throws instead of overwriting the first entry.
     */
    private static void addAccessor(int typoDescrId,
                                    String methodeName,
                                    TypologyDescription.SegmentableValue value) {
        if (infoByDescId.containsKey(typoDescrId)) {
            throw new RuntimeException("Duplicate registration for Typology Description Id = " + typoDescrId);
        }
        infoByDescId.put(typoDescrId, new Info(methodeName, value));
    }
}
