/*
 * Lists the ways asset-allocation holdings can be valued. Each constant pairs a valuation typology
 * entry with the holding field that holds the amount in portfolio currency. The typology entry
 * gives the resource key and the valuation id, and getHoldingField tells callers which amount to
 * read from a holding.
 */
package com.brabetor.interfaces.assetallocation.settings.type;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationValuationTypeType;
import com.brabetor.resources.EnumWithResourceKey;

public enum ValuationType implements EnumWithResourceKey {
    MARKET_VALUE(TAssetAllocationValuationTypeType.MO_MARKET_VALUE, ATTRHoldingType.VALUE_IN_PORTF_CUR),
    EXPOSURE(TAssetAllocationValuationTypeType.MO_EXPOSURE, ATTRHoldingType.EXP_IN_PORTF_CUR),
    /**
     * Book value is read from the average-cost amount in portfolio currency, not from a separate
     * book-value field.
     */
    BOOK_VALUE(TAssetAllocationValuationTypeType.MO_BOOK_VALUE, ATTRHoldingType.AVRG_COST_PORTF_CUR),
    PNL(TAssetAllocationValuationTypeType.MO_PNL, ATTRHoldingType.PNL_PORTF_CUR)
    ;

    private final MoTInternalTypology valuationType;
    private final DoubleField holdingField;

    ValuationType(MoTInternalTypology valuationType, DoubleField holdingField) {
        this.valuationType = valuationType;
        this.holdingField = holdingField;
    }

    @Override
    public String getKey() {
        // The key is built like the index-weighting keys: the typology's object-type name, a dot,
        // then its code.
        return valuationType.getObjectType().getName() + "." + valuationType.getCode();
    }

    public DoubleField getHoldingField() {
        return holdingField;
    }

    public Integer getValuationTypeId() {
        return valuationType.getId();
    }
}
