/*
 * Turns fields of a key-rates audit report into display strings for one instrument, reading from a
 * shared set of managed objects. getValue first picks one object for the field, using a lookup
 * chosen by the field and its object type. Two of those lookups match a date as well as the
 * instrument. It then formats that object, either as a resource string for one special
 * data-provider-source value or through the description handler's stringifier. Absent objects or
 * values come back as an empty string. getLabel takes names straight from the description handler.
 */
package com.brabetor.client.fia.audit.valueproviders;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.html.ValueProvider;
import com.brabetor.metamodel.instrument.KeyRatesType;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;
import com.brabetor.metamodel.results.audit.AttxKeyRatesAuditType;

import java.util.Date;

public class KeyRatesValueProvider implements ValueProvider {
    private final Date beginDate;
    private final MoSet moSet;
    /**
     * Must be non-null whenever the audit or effects filter runs, because those filters call
     * instrId.equals on it.
     */
    private final Integer instrId;
    private final MoDescriptionHandler descriptionHandler;

    public KeyRatesValueProvider(Integer instrId, Date beginDate, MoDescriptionHandler descriptionHandler, MoSet moSet) {
        this.descriptionHandler = descriptionHandler;
        this.beginDate = beginDate;
        this.moSet = moSet;
        this.instrId = instrId;
    }

    @Override
    public String getValue(Field field) {
        ObjectType objectType = field.getObjectType();
        ManagedObject mo;

        // For the two data-provider fields, the record whose BEGIN_DATE equals beginDate is tried
        // first. If none exists, the record whose END_DATE equals beginDate is used instead.
        if (AttxKeyRatesAuditType.BEGIN_DATA_PROVIDER.equals(field)) {
            mo = getDateResultMo(instrId, beginDate, objectType, AttxKeyRatesAuditType.BEGIN_DATE);
            if (mo == null) {
                mo = getDateResultMo(instrId, beginDate, objectType, AttxKeyRatesAuditType.END_DATE);
                // Swapping the field makes both getQuoteValue and the stringifier below read the
                // end-date column of the fallback record rather than the begin-date one.
                field = AttxKeyRatesAuditType.END_DATA_PROVIDER;
            }
        } else if (AttxKeyRatesAuditType.BEGIN_DATA_PROVIDER_SOURCE.equals(field)) {
            mo = getDateResultMo(instrId, beginDate, objectType, AttxKeyRatesAuditType.BEGIN_DATE);
            if (mo == null) {
                mo = getDateResultMo(instrId, beginDate, objectType, AttxKeyRatesAuditType.END_DATE);
                field = AttxKeyRatesAuditType.END_DATA_PROVIDER_SOURCE;
            }
        } else if (AttxKeyRatesAuditType.INSTANCE.equals(objectType)) {
            mo = getResultMo(instrId, objectType);
        } else if (AttxKeyRatesEffectsType.INSTANCE.equals(objectType)) {
            mo = getResultMo(instrId, objectType);
        } else if (KeyRatesType.INSTANCE.equals(objectType)) {
            mo = getKeyRatesMo(beginDate, objectType);
        } else {
            // Any other type yields the first object of that type in the set, whatever its
            // instrument or date.
            mo = moSet.getAll(objectType).getFirstOrNull();
        }

        if (mo == null) {
            return "";
        } else {
            // Each call can succeed only for its own source field, so the pair covers both the
            // begin field and the swapped end field. For example, after the fallback sets
            // END_DATA_PROVIDER_SOURCE with value 34, the first call gives null and the second
            // gives the resource string.
            String value = getQuoteValue(AttxKeyRatesAuditType.BEGIN_DATA_PROVIDER_SOURCE, field, mo);
            if (value == null) {
                value = getQuoteValue(AttxKeyRatesAuditType.END_DATA_PROVIDER_SOURCE, field, mo);
            }
            if (value == null) {
                MoStringifier stringifier = descriptionHandler.getStringifier(field);
                value = stringifier.toString(mo, moSet);
            }

            // A null from the stringifier is mapped to an empty string, so this method never
            // returns null.
            if (value == null) {
                return "";
            } else {
                return value;
            }
        }
    }

    /**
     * Returns the resource string under the key below only when currentField is the given source
     * field and the object holds 34 there; otherwise it returns null.
     */
    private String getQuoteValue(LinkField dataProviderSourceField, Field currentField, ManagedObject mo) {
        String value = null;

        if (dataProviderSourceField.equals(currentField)) {
            // equals against the boxed Integer 34 matches only an Integer value, so a Long or
            // Short 34 would not match.
            if (mo.get(dataProviderSourceField) != null && mo.get(dataProviderSourceField).equals(34)) {
                value = ATRResource.getString("RestitutionTauxFrame.referencePrice");
            }
        }

        return value;
    }

    @Override
    public String getLabel(Field field) {
        return descriptionHandler.getName(field);
    }

    private ManagedObject getKeyRatesMo(Date beginDate, ObjectType objectType) {
        return moSet.getAll(objectType, new MoFieldFilter(KeyRatesType.KEY_RATES_DATE, beginDate)).getFirstOrNull();
    }

    /**
     * Combines the instrument filter with an equality test on the given date field and returns the
     * first match, or null.
     */
    private ManagedObject getDateResultMo(Integer instrId, Date date, ObjectType objectType, DateField filterDate) {
        return moSet.getAll(objectType, new AndFilter(new MoFilter[]{
                getMoInstrFilter(instrId, objectType),
                new MoFieldFilter(filterDate, date)
        })).getFirstOrNull();
    }

    private ManagedObject getResultMo(Integer instrId, ObjectType objectType) {
        return moSet.getAll(objectType, getMoInstrFilter(instrId, objectType)).getFirstOrNull();
    }

    /**
     * Builds the instrument-id test for the two result types. Any other type gets MoFilter.NONE.
     */
    private MoFilter getMoInstrFilter(Integer instrId, ObjectType objectType) {
        if (AttxKeyRatesAuditType.INSTANCE.equals(objectType)) {
            return mo -> {
                return instrId.equals(mo.get(AttxKeyRatesAuditType.ATINS_ID));
            };
        } else if (AttxKeyRatesEffectsType.INSTANCE.equals(objectType)) {
            return mo -> {
                return instrId.equals(mo.get(AttxKeyRatesEffectsType.ATINS_ID));
            };
        } else {
            return MoFilter.NONE;
        }
    }
}
