/*
 * Supplies stringifiers for table-model columns whose values belong to an instrument rather than
 * to the row itself. Each row holds an instrument id in instrIdField. The stringifier looks that
 * instrument up in a cache built from the MoSet, then formats either the instrument's ID or the
 * mapped table field through the description handler. The cache is filled on the first lookup and
 * kept until clearCache, so callers clear it when the MoSet's instruments change.
 */
package com.brabetor.tablemodel.data;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.operators.Operation;
import com.brabetor.core.mo.utils.operators.Ops;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.misc.TAttrStatutType;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class InstrumentStringifierProvider implements TableModels.FieldStringifierProvider {

    private final MoDescriptionHandler descriptionHandler;
    private final Map<String, Field> tableFieldByModelField;
    /**
     * Holds the instruments that are not disabled, keyed by ID; createCache fills it on first use.
     */
    private final TreeMap<Integer, ManagedObject> cacheInstrMos = new TreeMap<>();
    private final LinkField instrIdField;
    /**
     * Names the model field whose column shows the instrument ID itself rather than a mapped
     * field.
     */
    private final Field modelInstrIdField;

    public InstrumentStringifierProvider(final MoDescriptionHandler descriptionHandler,
            final Map<String, Field> tableFieldByModelField,
            final LinkField instrIdField,
            final Field modelInstrIdField) {
        this.descriptionHandler = descriptionHandler;
        this.tableFieldByModelField = tableFieldByModelField;
        this.instrIdField = instrIdField;
        this.modelInstrIdField = modelInstrIdField;
    }

    /**
     * Every field gets Ops.NULL, so columns from this provider carry no operation.
     */
    @Override
    public Operation getOperation(Field modelField) {
        return Ops.NULL;
    }

    @Override
    public MoStringifier getStringifier(Field modelField, Locale locale, OpStringifierProperties.Floor floor,
            OpStringifierProperties.ExternalPrecision externalPrecision) {
        // Resolved once here, so a missing mapping throws InvalidCodeException when the
        // stringifier is requested, not while a row is rendered.
        var instrFieldStringifier = getInstrFieldStringifier(modelField);

        return (mo, moSet) -> {
            final Integer instrId = mo.get(instrIdField);
            // A row without an instrument shows an empty string and never touches the cache.
            if (instrId == null) {
                return "";
            }
            var instrMo = getAttrInstrMoFromCache(instrId, moSet);
            return instrFieldStringifier.toString(instrMo, moSet);
        };
    }

    public void clearCache() {
        this.cacheInstrMos.clear();
    }

    private MoStringifier getInstrFieldStringifier(Field modelField) {

        // Compared by name, so any field named like modelInstrIdField gets the ID stringifier.
        if (modelInstrIdField.getName().equals(modelField.getName())) {
            // instr id field are defined in the table model field directly (not in model)
            return (instrMo, moSet) -> {
                // Null when the id is not in the cache, for example a disabled instrument.
                if (instrMo == null) {
                    return "";
                }
                return instrMo.get(ATTRInstrumentType.ID).toString();
            };
        }

        // Looked up by the model field's name; the map holds the instrument-side field to format.
        Field tableField = tableFieldByModelField.get(modelField.getName());
        if (tableField == null) {
            throw new InvalidCodeException("Missing mapping for " + modelField.getObjectType().getName() + "." + modelField.getName());
        }
        return descriptionHandler.getStringifier(tableField);
    }

    ManagedObject getAttrInstrMoFromCache(Integer instrId, final ReadOnlyMoSet moSet) {
        // An empty cache is built from this moSet. If the set has no enabled instruments, the
        // cache stays empty and is rebuilt on every lookup.
        if (cacheInstrMos.isEmpty()) {
            createCache(moSet);
        }
        return cacheInstrMos.get(instrId.intValue());
    }

    /**
     * Adds each instrument in moSet whose status is not DISABLED, keyed by its ID; a later entry
     * with the same ID replaces an earlier one.
     */
    void createCache(final ReadOnlyMoSet moSet) {

        List<ManagedObject> attrInstrMos = moSet.getAll(ATTRInstrumentType.INSTANCE);
        for (ManagedObject attrInstrMo : attrInstrMos) {
            if (TAttrStatutType.DISABLED.equals(attrInstrMo.get(ATTRInstrumentType.AT_STATUT_ID))) {
                continue;
            }

            int instrId = attrInstrMo.get(ATTRInstrumentType.ID);
            cacheInstrMos.put(instrId, attrInstrMo);
        }
    }

}
