/*
 * Keeps three maps that link a typogen type id, an indicator type id or an indicator field to a
 * specific source id. InstrumentGroupDefinition checks these before falling back to its defaults.
 * The maps are created once and handed out live, so changes made through the add methods and
 * through the getters land in the same maps. The no-argument constructor starts with all maps
 * empty, while the package-private one may preset typogen entries.
 */
package com.brabetor.metamodel.source.rules;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Bean like class that encapsulates the Typogen - and Indicator sources.
 */
public class TypogenAndIndicatorContainer {
    private final Map<Integer, Integer> specificSourceByTypogen;
    private final Map<Integer, Integer> specificSourceByIndicatorType;
    private final Map<DoubleField, Integer> specificSourceByIndicatorField;

    public TypogenAndIndicatorContainer() {
        specificSourceByTypogen = new HashMap<>();
        specificSourceByIndicatorType = new HashMap<>();
        specificSourceByIndicatorField = new HashMap<>();
    }

    /**
     * Presets the typogen sources from the main source and the known typogen types.
     *
     * @param mainSourceMo      the main source
     * @param allTypogenTypeMos all typogen type MOs
     */
    TypogenAndIndicatorContainer(ManagedObject mainSourceMo, MoList allTypogenTypeMos) {
        // Only the typogen map is preset; both indicator maps start empty and fill through the add
        // methods.
        this.specificSourceByTypogen = initSpecificSourceByTypogen(mainSourceMo, allTypogenTypeMos);
        this.specificSourceByIndicatorType = new HashMap<>();
        this.specificSourceByIndicatorField = new HashMap<>();
    }

    public Map<Integer, Integer> getSpecificSourceByTypogen() {
        return specificSourceByTypogen;
    }

    public Map<Integer, Integer> getSpecificSourceByIndicatorType() {
        return specificSourceByIndicatorType;
    }

    Map<DoubleField, Integer> getSpecificSourceByIndicatorField() {
        return specificSourceByIndicatorField;
    }

    /**
     * A later call for the same type overwrites the earlier source, including a -1 preset.
     */
    public void addSpecificSourceByTypogen(int typogenTypeId, int sourceId) {
        specificSourceByTypogen.put(typogenTypeId, sourceId);
    }

    // For a source setting, every non-multi-sourced typogen type is mapped to -1
    @NotNull
    private HashMap<Integer, Integer> initSpecificSourceByTypogen(ManagedObject mainSourceMo, MoList allTypogenTypeMos) {
        // When the main source is not a source setting the map stays empty; otherwise the preset
        // entries make isDefaultTypogen false for those types, and isSpecificTypogen true only for
        // source -1.
        HashMap<Integer, Integer> map = new HashMap<>();
        if (TDataProviderType.isSourceSetting(mainSourceMo)) {
            for (Integer typogenTypeId : TTypogenTypeType.getNonMultiSourcedTypogenTypeIds(allTypogenTypeMos)) {
                map.put(typogenTypeId, -1);
            }
        }
        return map;
    }

    public void addSpecificSourceByIndicatorType(int indicatorTypeId, int specificSourceId) {
        specificSourceByIndicatorType.put(indicatorTypeId, specificSourceId);
    }

    void addSpecificSourceByIndicatorField(DoubleField field, int specificSourceId) {
        specificSourceByIndicatorField.put(field, specificSourceId);
    }
}
