/*
 * Builds the loading side of the typogen typology screens from a MoAccess handed in on each call.
 * One method returns server queries, and the others read tables already held in the cache, two of
 * them through in-memory filters. Every method is static and keeps no state, so the methods can be
 * called in any order. The two filtered cache reads mirror the constraints of the class and type
 * queries, so a screen gets the same classes and types from either source.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.mo.utils.filter.OrFilter;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechModuleLangType;
import com.brabetor.metamodel.typology.TEntityTypeLgType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TLanguageLgType;
import com.brabetor.metamodel.typology.TLanguageType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeLgType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers that hold the loading queries and cache filters for the typogen typology screens. Each
 * server query has a cache counterpart with the same exclusions, and the two must be changed
 * together.
 */
public class TypogenTypologiesUtils implements Serializable {
    /**
     * The array holds seven queries in a fixed order: classes, types, type language rows, module
     * language rows for B_ONE only, values, value language rows, and typology descriptions.
     * Reordering the entries changes the position at which each table's query sits, so the order
     * is part of what callers receive.
     */
    public static MoQuery[] getQueries(MoAccess moAccess) {
        // The class constraint is false only when both the ID equals MO_INSTRUMENT and the entity
        // type equals INSTRUMENT. A class with MO_INSTRUMENT's ID under another entity type still
        // loads. The last query selects only TYPOGEN_TYPE_ID from the typology descriptions.
        return new MoQuery[]{
                moAccess
                        .startQuery(TTypogenClassType.INSTANCE,
                                Constraints.or(
                                        Constraints.notEqual(TTypogenClassType.ID, TTypogenClassType.MO_INSTRUMENT.getId()),
                                        Constraints.notEqual(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT)
                                )
                        )
                        .selectAll(),

                //On enleve les typologies
                moAccess
                        .startQuery(TTypogenTypeType.INSTANCE,
                                Constraints.notIn(
                                        TTypogenTypeType.ID,
                                        Arrays.asList(
                                                TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(),
                                                TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(),
                                                TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()
                                        )
                                )
                        )
                        .selectAll(),
                moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TechModuleLangType.INSTANCE, Constraints.equal(TechModuleLangType.TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE)).selectAll(),
                moAccess.startQuery(TTypogenValueType.INSTANCE).selectAll(),
                moAccess.startQuery(TTypogenValueLgType.INSTANCE).selectAll(),
                moAccess.startQuery(TypologyDescriptionType.INSTANCE).select(TypologyDescriptionType.TYPOGEN_TYPE_ID)
        };
    }

    /**
     * This reads reference tables from the cache. The typologies panel variant also adds the type
     * language, value and value language tables.
     */
    public static List<ManagedObject> getFromCache(MoAccess moAccess) {
        // No filter is passed, so every cached row of each of the six listed tables is returned
        // together in one list.
        return moAccess.getFromCache(TEntityTypeType.INSTANCE,
                TEntityTypeLgType.INSTANCE,
                TLanguageType.INSTANCE,
                TLanguageLgType.INSTANCE,
                TIndicatorTypeType.INSTANCE,
                TIndicatorTypeLgType.INSTANCE);
    }

    /**
     * The three tables added here are also loaded with no constraint by getQueries, so reading
     * them unfiltered from the cache matches the server load.
     */
    public static List<ManagedObject> getFromCacheForTypologiesPanel(MoAccess moAccess) {
        return moAccess.getFromCache(TEntityTypeType.INSTANCE,
                TEntityTypeLgType.INSTANCE,
                TLanguageType.INSTANCE,
                TLanguageLgType.INSTANCE,
                TIndicatorTypeType.INSTANCE,
                TIndicatorTypeLgType.INSTANCE,
                TTypogenTypeLgType.INSTANCE,
                TTypogenValueType.INSTANCE,
                TTypogenValueLgType.INSTANCE);
    }

    /**
     * The cache-side copy of the type query's exclusion list. The same three ids must be kept in
     * both places.
     */
    public static List<ManagedObject> getFromCacheTypogenTypeForTypologiesPanel(MoAccess moAccess) {
        // A cached type is dropped when its ID equals one of the three listed IDs. Every other
        // type is returned, including the other instrument types.
        return moAccess.getFromCache(TTypogenTypeType.INSTANCE,
                new NotInMoFilter(TTypogenTypeType.ID,
                        Arrays.asList(
                                TTypogenTypeType.INSTRUMENT_COUPON_FREQUENCY.getId(),
                                TTypogenTypeType.INSTRUMENT_FIRST_CALL_DATE.getId(),
                                TTypogenTypeType.INSTRUMENT_FIXED_INTEREST_RATE.getId()
                        )
                )
        );
    }

    /**
     * The cache-side form of the class query: NOT(id match) OR NOT(entity type 3). It drops only
     * MO_INSTRUMENT on entity type 3.
     */
    public static List<ManagedObject> getFromCacheTypogenClassForTypologiesPanel(MoAccess moAccess) {
        // Each NotFilter wraps one equality test, and the OrFilter keeps a class when either test
        // fails. A class with MO_INSTRUMENT's ID but another entity type passes the first
        // NotFilter and is kept. An INSTRUMENT class with any other ID passes the second NotFilter
        // and is kept.
        return moAccess.getFromCache(TTypogenClassType.INSTANCE,
                new OrFilter(
                        new NotFilter(new MoFieldFilter(TTypogenClassType.ID, TTypogenClassType.MO_INSTRUMENT.getId())),
                        new NotFilter(new MoFieldFilter(TTypogenClassType.ENTITY_TYPE_ID, TEntityTypeType.INSTRUMENT))
                )
        );
    }

}
