/*
 * Caches typology objects in a MoSetBuilder that loadDefault fills from DEFAULT_TYPOLOGIES on
 * first need, and refills only after resetCache() drops it. Both read methods call loadDefault
 * first, then serve currencies through loadCurrencies and other cached types from the builder's
 * set. getFromCache also queries, live and unstored, uncached types whose name starts with "T".
 * resetCache(types) followed by load(types) refreshes chosen types inside an existing builder.
 */
package com.brabetor.client.access.cacheimpl;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_BRABETOR_MODULE_ID;
import static com.brabetor.metamodel.tech.TechUserPreferenceType.TECH_GUID;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;
import com.brabetor.metamodel.tech.TechUserPreferenceType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.MainCurrencyMoFilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class MoTypologyHandler {
    private static final Log log = LogFactory.getLog(MoTypologyHandler.class);

    /**
     * Built once at class load: every typology and Lg type from the repository, plus the user
     * preference type.
     */
    private static final List<ObjectType> DEFAULT_TYPOLOGIES = new ArrayList<>();

    static {
        DEFAULT_TYPOLOGIES.addAll(BrabetorTypesRepository.get().getTypologiesAndLgs());
        DEFAULT_TYPOLOGIES.add(TechUserPreferenceType.INSTANCE);
    }

    private final MoAccess moAccess;
    private MoSetBuilder cacheBuilder;

    MoTypologyHandler(MoAccess moAccess) {
        super();
        this.moAccess = moAccess;
    }

    void resetCache() {
        cacheBuilder = null;
    }

    public void resetCache(ObjectType[] changedTypes) {
        // Resets the given types in the existing set with an empty object list before load adds
        // their new rows. It needs loadDefault to have created the builder.
        cacheBuilder.getMoSet().reset(changedTypes, Collections.emptyList());
    }

    /**
     * Adds the rows of each type, filtered as in getQueriesFromTypes. Errors are logged, not
     * thrown, so the cache can be left partly filled.
     */
    void load(ObjectType [] changedTypes) {
        try {
            ArrayList<MoQuery> queries = new ArrayList<>();
            for (ObjectType objectType : changedTypes) {
                Collections.addAll(queries, getQueriesFromTypes(Collections.singletonList(objectType), moAccess));
            }
            // All per-type queries run in a single runQueries call.
            cacheBuilder.addAll(moAccess.runQueries(queries.toArray(new MoQuery[] {})));
        } catch (Exception e) {
            log.error("Error while loading typologies", e);
        }
    }



    void loadDefault() {
        if (cacheBuilder != null) {
            return;
        }
        // The builder is set before querying, so a failed query leaves it empty or partly filled.
        // loadDefault will not retry until resetCache() drops it.
        cacheBuilder = MoSetBuilder.init(moAccess.getLocale());
        try {
            cacheBuilder.addAll(moAccess.runQueries(getQueriesFromTypes(DEFAULT_TYPOLOGIES, moAccess)));
        } catch (Exception e) {
            log.error("Error while loading typologies", e);
        }
    }

    public MoList getAllTypologiesFromCache(ObjectTypesRepository repository, boolean loadCurrenciesWithValuationPoint) {
        loadDefault();
        MoList result = new MoList();
        // Takes the types from the given repository rather than DEFAULT_TYPOLOGIES. The currency
        // type goes through loadCurrencies, so the valuation-point flag applies.
        Collection<ObjectType> typologies = repository.getTypologies();
        for(ObjectType typology : typologies ) {
            if (TCurrencyType.INSTANCE.equals(typology)) {
                loadCurrencies(loadCurrenciesWithValuationPoint, result);
            } else {
                result.addAll(cacheBuilder.getMoSet().getAll(typology));
            }
        }
        return result;
    }

    public MoList getFromCache(ObjectType [] objectTypes, boolean loadCurrenciesWithValuationPoint) {
        loadDefault();
        Set<ObjectType> typosNotInCache = new HashSet<>();
        MoList result = new MoList();
        for(ObjectType objectType : objectTypes) {
            // For [TCurrencyType, a non-default "T" type, a type not starting with "T"], the
            // result holds cached currencies first, then rows queried for the second type, and
            // only a log line for the third.
            if (DEFAULT_TYPOLOGIES.contains(objectType)) {
                if (TCurrencyType.INSTANCE.equals(objectType)) {
                    loadCurrencies(loadCurrenciesWithValuationPoint, result);
                } else {
                    result.addAll(cacheBuilder.getMoSet().getAll(objectType));
                }
            } else if(objectType.getName().startsWith("T") ) {
                // The set drops duplicates, so a repeated uncached type is queried once; a
                // repeated default type is added twice.
                typosNotInCache.add(objectType);
            } else {
                log.info("Data not stored in cache for " + objectType );
            }
        }

        // These rows are fetched on every call, never added to the builder, and always follow the
        // cached rows.
        result.addAll(moAccess.runQueries(getQueriesFromTypes(typosNotInCache, moAccess)));
        return result;
    }

    private void loadCurrencies(boolean loadCurrenciesWithValuationPoint, List<ManagedObject> result) {
        // True returns every cached currency; false keeps those
        // MainCurrencyMoFilter.onlyMainCurrencies accepts, judged against the whole cached set.
        if (loadCurrenciesWithValuationPoint) {
            result.addAll(cacheBuilder.getMoSet().getAll(TCurrencyType.INSTANCE));
        } else {
            result.addAll(cacheBuilder.getMoSet().getAll(TCurrencyType.INSTANCE, MainCurrencyMoFilter.onlyMainCurrencies(cacheBuilder.getMoSet())));
        }
    }

    private static MoQuery[] getQueriesFromTypes(Collection<ObjectType> objectTypes, MoAccess moAccess) {
        ArrayList<MoQuery> queries = new ArrayList<>();
        for (ObjectType objectType : objectTypes) {
            // Preference rows are limited to the current user and the B_ONE module. Lg typologies
            // are limited to rows whose LANGUAGE_ISO_CODE equals the locale's language, such as
            // "fr" for a French locale. Any other type loads all rows.
            if (objectType.equals(TechUserPreferenceType.INSTANCE)) {
                queries.add(moAccess.startQuery(objectType,
                        and(equal(TECH_GUID, moAccess.getUserId()),
                                equal(TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE))).selectAll());
            } else if (objectType.isLgTypology()) {
                Field<String> languageIsoCode = objectType.findFieldForColumn("LANGUAGE_ISO_CODE");
                queries.add(moAccess.startQuery(objectType, equal(languageIsoCode, moAccess.getLocale().getLanguage())).selectAll());
            } else {
                queries.add(moAccess.startQuery(objectType).selectAll());
            }
        }
        return queries.toArray(new MoQuery[] {});
    }

}
