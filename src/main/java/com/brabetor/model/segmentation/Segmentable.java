/*
 * Exposes an instrument's typology ids as nullable Integers, along with a dynamic typology.
 * TypologyDescriptionAccessors binds thirteen of these getters to typology description ids, so
 * TypologyDescription.getValue can read them by id.
 */
package com.brabetor.model.segmentation;

import com.brabetor.model.DynamicTypology;

public interface Segmentable {
    Integer getInstrId();

    Integer getInstrTypeId();

    Integer getInstrCategoryTypeId();

    Integer getCurrencyId();

    Integer getCountryId();

    Integer getFaceValueCurId();

    Integer getInstrMarketTypeId();

    Integer getMarketId();

    Integer getPromoterTId();

    Integer getQuoteMethodId();

    Integer getQuoteTypeId();

    Integer getFixedIncomeCategoryId();

    Integer getEmbeddedOptionId();

    Integer getMpalSectorId();

    DynamicTypology retrieveDynamicTypology();
}
