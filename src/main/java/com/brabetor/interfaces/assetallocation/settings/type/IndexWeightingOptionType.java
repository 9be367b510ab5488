/*
 * Maps each index-weighting option to an internal typology entry and to the double field on the
 * index row that holds the instrument weight. The typology entry supplies both the resource key
 * and the option id, so the two constants differ only in which typology entry and which weight
 * field they carry.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.metamodel.assetAllocation.setting.TIndexWeightingOptionType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.resources.EnumWithResourceKey;

public enum IndexWeightingOptionType implements EnumWithResourceKey {
    WEIGHT(TIndexWeightingOptionType.MO_WEIGHT, IndexWeightingsType.IDXW_INSTR_WEIGHT),
    WEIGHT_REPORTING(TIndexWeightingOptionType.MO_WEIGHT_REPORTING, IndexWeightingsType.IDXW_INSTR_PUBLISHED_WEIGHT)
    ;

    private final MoTInternalTypology optionType;
    private final DoubleField indexWeightingField;

    IndexWeightingOptionType(MoTInternalTypology optionType, DoubleField indexWeightingField) {
        this.optionType = optionType;
        this.indexWeightingField = indexWeightingField;
    }

    @Override
    public String getKey() {
        // The key is the typology's object-type name, a dot, then its code, so equal codes under
        // different object types still give distinct keys.
        return optionType.getObjectType().getName() + "." + optionType.getCode();
    }

    public Integer getOptionTypeId() {
        return optionType.getId();
    }

    /**
     * WEIGHT selects the instrument weight field, and WEIGHT_REPORTING selects the published
     * weight.
     */
    public DoubleField getIndexWeightingField() {
        return indexWeightingField;
    }
}
