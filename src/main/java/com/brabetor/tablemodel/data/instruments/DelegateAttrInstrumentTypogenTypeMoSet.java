/*
 * Serves an in-memory object set for instrument typogen tables, built from lists of loaded managed
 * objects and answered from maps keyed by type. resetAll must run before lookups: it empties every
 * map, sorts each object by type, and sets typogen values aside. Once every list is sorted, it
 * indexes those values by a composite key. That key uses dates taken from objects of the source
 * type. getMo and getAll read only these maps, except that the instrument map is filled lazily
 * from the shared cached instrument set when it is empty.
 */
package com.brabetor.tablemodel.data.instruments;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.CustomDelegateMoSet;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class DelegateAttrInstrumentTypogenTypeMoSet extends CustomDelegateMoSet {
    /**
     * Instrument objects by InstrumentType.ID, filled either from the loaded lists or later by
     * reloadIfNecessaryInstrMoCache.
     */
    private final Map<Integer, ManagedObject> instrMosByKey = new HashMap<>();
    private final Map<Integer, ManagedObject> attrInstrumentByID = new HashMap<>();
    /**
     * Typogen values keyed by ATINS_ID, SOURCE_ID and TYPOGEN_TYPE_ID, with RELEASE_NUMBER forced
     * to null. BEGIN_DATE holds a date taken from a source object, not the value's own begin date.
     */
    private final Map<Key, ManagedObject> attrTypoValueByID = new HashMap<>();
    private final LinkField instrumentIdField;
    private final DateField instrumentTypogenDateField;
    /**
     * For each instrument id read through instrumentIdField on source objects, every date recorded
     * for it; an entry may be null.
     */
    private final MultiValuesHashMap<Integer, Date> dateByInstId = new MultiValuesHashMap<>();

    @NotNull
    private final ObjectType sourceMoType;
    private final ReadOnlyMoSet cachedInstrMoSet;

    public DelegateAttrInstrumentTypogenTypeMoSet(ObjectType sourceMoType, MoAccess moAccess) {
        this.sourceMoType = sourceMoType;
        cachedInstrMoSet = moAccess.getCachedMoSet(InstrumentType.INSTANCE);
        // Both fields come from additional data registered on the source type; the date field can
        // be null, which resetAll handles.
        instrumentIdField = sourceMoType.getAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_ID_FIELD);
        instrumentTypogenDateField = sourceMoType.getAdditionalData(ATTRInstrumentTableColumnsProvider.INSTRUMENT_TYPOGEN_DATE_FIELD);
    }

    @Override
    public void resetAll(MoList... listOfMos) {
        // Maps are emptied first so that no entry from an earlier reset survives alongside the new
        // data.
        clearAll();

        MoList attrInstrTypoMos = new MoList();
        for (MoList mos : listOfMos) {
            attrInstrTypoMos.addAll(initMapByIdAndReturnAttrTypoMos(mos));
        }

        // Runs only after every list has been sorted, so dates from source objects in one list
        // apply to typogen values in any other list.
        initCache(attrInstrTypoMos);
    }

    private void clearAll() {
        dateByInstId.clear();
        attrInstrumentByID.clear();
        instrMosByKey.clear();
        attrTypoValueByID.clear();
    }

    /**
     * Objects whose type matches none of the four branches are ignored.
     */
    private MoList initMapByIdAndReturnAttrTypoMos(MoList mos) {
        MoList instrumentTypoMos = new MoList();
        for (ManagedObject mo : mos) {
            ObjectType type = mo.getObjectType();
            if (ATTRInstrumentType.INSTANCE.equals(type)) {
                attrInstrumentByID.put(mo.get(ATTRInstrumentType.ID), mo);
            } else if (AttrInstrumentTypogenType.INSTANCE.equals(type)) {
                instrumentTypoMos.add(mo);
            } else if (InstrumentType.INSTANCE.equals(type)) {
                instrMosByKey.put(mo.get(InstrumentType.ID), mo);
            } else if (sourceMoType.equals(type)) {
                // Without a date field, a null date is stored so that initCache accepts every
                // typogen value of that instrument regardless of its validity range.
                if (instrumentTypogenDateField == null) {
                    dateByInstId.add(mo.get(instrumentIdField), null);
                } else {
                    dateByInstId.add(mo.get(instrumentIdField), mo.get(instrumentTypogenDateField));
                }
            }
        }
        return instrumentTypoMos;
    }

    private void initCache(MoList attrInstrTypoMos) {
        for (ManagedObject attrTypoValue : attrInstrTypoMos) {
            // Each date recorded for the value's ATINS_ID can produce its own cache entry, so one
            // value may be stored under several keys.
            for (Date date : dateByInstId.get(attrTypoValue.get(AttrInstrumentTypogenType.ATINS_ID))) {
                // A null date matches unconditionally. Otherwise the date must fall between the
                // value's BEGIN_DATE and END_DATE. Example: for a value valid from day 10 to day
                // 20 and source dates day 15 and day 25, only day 15 yields an entry.
                if (date == null || DateUtils.isBetween(date, attrTypoValue.get(AttrInstrumentTypogenType.BEGIN_DATE), attrTypoValue.get(AttrInstrumentTypogenType.END_DATE))) {
                    // Two values that produce an equal key share one slot, and the one processed
                    // later replaces the earlier.
                    Key cacheKey = KeyBuilder.init(AttrInstrumentTypogenType.INSTANCE)
                            .set(AttrInstrumentTypogenType.ATINS_ID, attrTypoValue.get(AttrInstrumentTypogenType.ATINS_ID))
                            .set(AttrInstrumentTypogenType.RELEASE_NUMBER, null)
                            .set(AttrInstrumentTypogenType.SOURCE_ID, attrTypoValue.get(AttrInstrumentTypogenType.SOURCE_ID))
                            .set(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID, attrTypoValue.get(AttrInstrumentTypogenType.TYPOGEN_TYPE_ID))
                            .set(AttrInstrumentTypogenType.BEGIN_DATE, date)
                            .getKey();
                    attrTypoValueByID.put(cacheKey, attrTypoValue);
                }
            }
        }
    }

    @Override
    public ManagedObject getMo(Key key) throws InvalidCodeException {
        ManagedObject mo = null;
        // ATTR instrument lookups use only the ID value of the key.
        if (ATTRInstrumentType.INSTANCE.equals(key.getObjectType())) {
            mo = attrInstrumentByID.get(key.getValue(ATTRInstrumentType.ID));
        } else if (AttrInstrumentTypogenType.INSTANCE.equals(key.getObjectType())) {
            // Typogen lookups need the whole key to be equal, including the null release number
            // and the source date as BEGIN_DATE.
            mo = attrTypoValueByID.get(key);
        } else if (InstrumentType.INSTANCE.equals(key.getObjectType())) {
            reloadIfNecessaryInstrMoCache();
            mo = instrMosByKey.get(key.getValue(InstrumentType.ID));
        }
        // A miss, or a key of any other type, yields ManagedObject.NULL rather than null.
        if (mo == null) {
            return ManagedObject.NULL;
        }
        return mo;
    }

    private void reloadIfNecessaryInstrMoCache() {
        // Refills only when the map is empty; if no cached instrument matches, the scan repeats on
        // each call.
        if (instrMosByKey.isEmpty()) {
            MoList allInstrMos = cachedInstrMoSet.getAll(InstrumentType.INSTANCE);
            for (ManagedObject instrMo : allInstrMos) {
                Integer instrId = instrMo.get(InstrumentType.ID);
                // Keeps only instruments whose ID is also the ID of a loaded ATTR instrument.
                if (attrInstrumentByID.containsKey(instrId)) {
                    instrMosByKey.put(instrId, instrMo);
                }
            }
        }
    }

    @Override
    public MoList getAll(ObjectType type) {
        if (ATTRInstrumentType.INSTANCE.equals(type)) {
            return new MoList(attrInstrumentByID.values());
        } else if (InstrumentType.INSTANCE.equals(type)) {
            reloadIfNecessaryInstrMoCache();
            return new MoList(instrMosByKey.values());
        } else {
            // Every type other than the two above, including unrelated ones, gets the typogen
            // values; each call returns a new MoList.
            return new MoList(attrTypoValueByID.values());
        }
    }
}
