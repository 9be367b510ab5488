/*
 * Enumerates the typologies a client can ask for, binding each constant to a Loader that produces
 * its rows. Constants built from an ObjectType get a TypologyLoader over that type, optionally
 * filtered; constants built from a MoTTypoType get a TypologyLoader over TTypogenValueType
 * restricted to that generic type; the language constant carries its own LanguageLoader.
 * TypologiesManager calls load once per key and caches the result, and every loader shown finishes
 * through toArray, which sorts the objects with a stringifier-based comparator and emits one
 * id/name pair per object.
 */
package com.brabetor.client.datamgt.typology.manager;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NoDefaultMoFilter;
import com.brabetor.metamodel.misc.ActorsType;
import com.brabetor.metamodel.misc.ThirdPartyType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.MoTTypoType;
import com.brabetor.metamodel.typology.TCobCategoryTypeType;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEmbeddedOptionType;
import com.brabetor.metamodel.typology.TFixedIncomeCategoryType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TInstrCategoryTypeType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TJuridicalFormTypeType;
import com.brabetor.metamodel.typology.TMarketLocationType;
import com.brabetor.metamodel.typology.TOptionTypeType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TQuoteTypeType;
import com.brabetor.metamodel.typology.TSettlementModeType;
import com.brabetor.metamodel.typology.TTransactionTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.management.TManagementTypeType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

import java.util.List;

/**
 * Enum to manage typology
 */
public enum TypologyKey {

    /**
     * N_TTYPOGEN_TYPE_S_INDUSTRIAL_SECTOR.
     */
    TYPOLOGY_SBF_INDUSTRIAL_SECTORS(TTypogenTypeType.INSTRUMENT_SBF_INDUSTRIAL_SECTOR),

    /**
     * N_TCURRENCIES.
     */
    TYPOLOGY_CURRENCIES(TCurrencyType.INSTANCE),
    /**
     * Attribution periods.
     */
    TYPOLOGY_ATTRIB_PERIOD(TFrequencyType.INSTANCE,
            new AndFilter(new MoFilter[] {TFrequencyUtils::isAttributionPeriod})),
    /**
     * Frequencies: monthly, quarterly, ...
     */
    TYPOLOGY_FREQUENCIES(TFrequencyType.INSTANCE, new MoFieldFilter(TFrequencyType.IS_PERIOD, false)),

    /**
     * N_TMANAGEMENT_TYPE.
     */
    TYPOLOGY_MANAGEMENT_TYPES(TManagementTypeType.INSTANCE),

    /**
     * General COB category.
     */
    TYPOLOGY_COB_CATEGORIES(TCobCategoryTypeType.INSTANCE),
    /**
     * Juridical forms.
     */
    TYPOLOGY_JURIDICAL_FORMS(TJuridicalFormTypeType.INSTANCE),
    /**
     * Country list.
     */
    TYPOLOGY_COUNTRIES(TCountryType.INSTANCE),
    /**
     * N_TINSTRUMENT_TYPES.
     */
    TYPOLOGY_INSTRUMENT_TYPES(TInstrumentTypeType.INSTANCE),
    /**
     * Language: English, French, ...
     */
    TYPOLOGY_LANGUAGES(new LanguageLoader()),

    /**
     * Instrument category types.
     */
    TYPOLOGY_INSTRUMENT_CATEGORY_TYPES(TInstrCategoryTypeType.INSTANCE, new NoDefaultMoFilter(TInstrCategoryTypeType.ID)),

    /**
     * N_tmarket_location.
     */
    TYPOLOGY_MARKET_LOCATIONS(TMarketLocationType.INSTANCE),
    /**
     * N_TQUOTE_TYPES.
     */
    TYPOLOGY_QUOTE_TYPES(TQuoteTypeType.INSTANCE),
    /**
     * Duration classifications.
     */
    TYPOLOGY_DURATION_CLASSES(TTypogenTypeType.INSTRUMENT_DURATION_CLASS_TYPE),
    /**
     * Fixed income categories.
     */
    TYPOLOGY_FI_CATEGORY(TFixedIncomeCategoryType.INSTANCE),
    /**
     * Embedded options list.
     */
    TYPOLOGY_EMBEDDED_OPTION(TEmbeddedOptionType.INSTANCE),
    /**
     * Actors.
     */
    TYPOLOGY_ACTORS(ActorsType.INSTANCE),
    /**
     * Third party entities.
     */
    TYPOLOGY_THIRD_PARTY(ThirdPartyType.INSTANCE),

    /**
     * N_tech_user.
     */
    TYPOLOGY_END_USER(TechUserType.INSTANCE),

    /**
     * Data providers.
     */
    TYPOLOGY_DATA_PROVIDER(TDataProviderType.INSTANCE),

    /**
     * Transaction types.
     */
    TYPOLOGY_TRANSACTION_TYPES(TTransactionTypeType.INSTANCE),

    /**
     * N_TSETTLEMENT_MODES.
     */
    TYPOLOGY_SETTLEMENT_MODE(TSettlementModeType.INSTANCE),

    /**
     * Option types.
     */
    TYPOLOGY_OPTION_TYPES(TOptionTypeType.INSTANCE),

    /**
     * Portfolio configuration.
     */
    TYPOLOGY_PORTF_CONFIG(TPortfConfigType.INSTANCE),

    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_INDUSTRIAL_SECTOR.
     */
    TYPOLOGY_MSCI_INDUSTRIAL_SECTORS(TTypogenTypeType.INSTRUMENT_MSCI_IND_SECTOR),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_MATURITY_CLASSIFICATIONS.
     */
    TYPOLOGY_MATURITY_CLASSES(TTypogenTypeType.INSTRUMENT_MATURITY_CLASS_TYPE),
    /**
     * N_TTYPOGEN_TYPE_UD_INDUSTRIAL_SECTOR_CLASSIFICATION.
     */
    TYPOLOGY_UD_INDUSTRIAL_SECTORS(TTypogenTypeType.INSTRUMENT_UD_INDUSTRIAL_SECTORS),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_FTSE_LEVEL2.
     */
    TYPOLOGY_FOOTSIE_SECTORS(TTypogenTypeType.INSTRUMENT_FTSE_SECTORS),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_STOXX_LEVEL2.
     */
    TYPOLOGY_STOXX_SECTORS(TTypogenTypeType.INSTRUMENT_STOXX_SECTORS),

    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_1.
     */
    TYPOLOGY_UD_CLASSIF1(TTypogenTypeType.INSTR_UD_CLASSIF_01),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_2.
     */
    TYPOLOGY_UD_CLASSIF2(TTypogenTypeType.INSTR_UD_CLASSIF_02),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_3.
     */
    TYPOLOGY_UD_CLASSIF3(TTypogenTypeType.INSTR_UD_CLASSIF_03),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_4.
     */
    TYPOLOGY_UD_CLASSIF4(TTypogenTypeType.INSTR_UD_CLASSIF_04),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_5.
     */
    TYPOLOGY_UD_CLASSIF5(TTypogenTypeType.INSTR_UD_CLASSIF_05),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_6.
     */
    TYPOLOGY_UD_CLASSIF6(TTypogenTypeType.INSTR_UD_CLASSIF_06),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_7.
     */
    TYPOLOGY_UD_CLASSIF7(TTypogenTypeType.INSTR_UD_CLASSIF_07),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_8.
     */
    TYPOLOGY_UD_CLASSIF8(TTypogenTypeType.INSTR_UD_CLASSIF_08),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_9.
     */
    TYPOLOGY_UD_CLASSIF9(TTypogenTypeType.INSTR_UD_CLASSIF_09),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_10.
     */
    TYPOLOGY_UD_CLASSIF10(TTypogenTypeType.INSTR_UD_CLASSIF_10),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_11.
     */
    TYPOLOGY_UD_CLASSIF11(TTypogenTypeType.INSTR_UD_CLASSIF_11),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_12.
     */
    TYPOLOGY_UD_CLASSIF12(TTypogenTypeType.INSTR_UD_CLASSIF_12),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_13.
     */
    TYPOLOGY_UD_CLASSIF13(TTypogenTypeType.INSTR_UD_CLASSIF_13),
    /**
     * N_TTYPOGEN_TYPE_UD_811_CLASSIF_14.
     */
    TYPOLOGY_UD_CLASSIF14(TTypogenTypeType.INSTR_UD_CLASSIF_14),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_MODIF_DURATION_CLASSIFICATION.
     */
    TYPOLOGY_MODIF_DURATION_CLASSES(TTypogenTypeType.INSTRUMENT_MODIF_DURATION_CLASS_TYPE),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_SP_RATING_RATING.
     */
    TYPOLOGY_SP_RATING_ID(TTypogenTypeType.INSTRUMENT_SP_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_MOOD_RATING_RATING.
     */
    TYPOLOGY_MOOD_RATING_ID(TTypogenTypeType.INSTRUMENT_MOOD_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_FITCH_RATING_RATING.
     */
    TYPOLOGY_FITCH_RATING_ID(TTypogenTypeType.INSTRUMENT_FITCH_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_UD_RATING_RATING.
     */
    TYPOLOGY_UD_RATING_ID(TTypogenTypeType.INSTRUMENT_UD_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_UD1_RATING_RATING.
     */
    TYPOLOGY_UD1_RATING_ID(TTypogenTypeType.INSTRUMENT_UD1_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_UD2_RATING_RATING.
     */
    TYPOLOGY_UD2_RATING_ID(TTypogenTypeType.INSTRUMENT_UD2_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_UD3_RATING_RATING.
     */
    TYPOLOGY_UD3_RATING_ID(TTypogenTypeType.INSTRUMENT_UD3_RATING),
    /**
     * N_TTYPOGEN_TYPE_INSTRUMENT_UD4_RATING_RATING.
     */
    TYPOLOGY_UD4_RATING_ID(TTypogenTypeType.INSTRUMENT_UD4_RATING);

    /**
     * Shared by every caller of this constant, since enum constants are singletons; the loaders
     * shown keep only final configuration, so repeated loads start fresh.
     */
    private final Loader loader;

    /**
     * Constructor initializing the loader.
     * @param loader The loader
     */
    TypologyKey(final Loader loader) {
        // Used when a typology needs its own loading logic, as the language constant does with
        // LanguageLoader.
        this.loader = loader;
    }

    /**
     * Constructor initializing the internal loader.
     * @param typologyType The instance of load type.
     */
    TypologyKey(final ObjectType typologyType) {
        // Delegates to TypologyLoader's one-argument constructor, which applies MoFilter.ALL, so
        // every object of the type is kept.
        this.loader = new TypologyLoader(typologyType);
    }

    /**
     * Constructor initializing the internal loader.
     * @param typologyType The instance of load type.
     * @param moFilter the filter to load
     */
    TypologyKey(final ObjectType typologyType, MoFilter moFilter) {
        // The filter narrows one object type to a subset; the frequency constants split the same
        // TFrequencyType into attribution periods (an AndFilter around
        // TFrequencyUtils::isAttributionPeriod) and frequencies (IS_PERIOD equal to false).
        // TypologyLoader applies it when reading objects back from moSet and, on its querying
        // path, also before storing them.
        this.loader = new TypologyLoader(typologyType, moFilter);
    }
    /**
     * Constructor initializing the internal loader.
     * @param typogenTypeId The type ID
     */
    TypologyKey(final MoTTypoType typogenTypeId) {
        // All generic typologies live in the single TTypogenValueType type, so each constant is
        // told apart by a field filter matching TYPOGEN_TYPE_ID against the given MoTTypoType;
        // TypologyLoader always queries the database for TTypogenValueType, so these keys fetch
        // fresh values on first load. For example TYPOLOGY_SP_RATING_ID keeps only the values
        // whose type id matches INSTRUMENT_SP_RATING.
        this.loader = new TypologyLoader(TTypogenValueType.INSTANCE,
                new MoFieldFilter(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId));
    }

    /**
     * Perform the loading.
     *
     * @param moAccess MoAccess instance
     * @param moSet    MoSet instance
     * @return an array containing for each physical row the obj_id and the representation if not null
     */
    public Object[][] load(final MoAccess moAccess, final MoSet moSet) {
        // Each call runs the loader again with no caching here; TypologiesManager keeps the result
        // per key, so this normally happens once per key and manager.
        return this.loader.load(moAccess, moSet);
    }

    /**
     * Shared by all loaders to turn objects into rows. It sorts the caller's list in place, so the
     * list passed in is reordered as a side effect, and the result has one row per object in that
     * sorted order.
     */
    static Object[][] toArray(final MoAccess moAccess, final MoSet moSet, final List<ManagedObject> mos, final ObjectType objectType) {
        // The one stringifier feeds both the comparator and the names below, so sorting and
        // display use the same description rules for objectType.
        final MoStringifier stringifier = moAccess.getDescriptionHandler().getStringifier(objectType);
        mos.sort(new MoStringifierComparator(stringifier, moSet));

        // Exactly one two-column row per object; an empty list yields a zero-length array, never
        // null, which TypologiesManager caches like any other result, so lookups then fall back to
        // the id's own string.
        final Object[][] array = new Object[mos.size()][2];
        // Explicit row counter because the for-each loop gives no index.
        int i = 0;
        for (final ManagedObject mo : mos) {
            // Column 0 holds the raw value of the type's id field; TypologiesManager matches ids
            // with equals, so a caller must pass the same boxed type, e.g. Integer 5 matches but
            // Long 5 does not.
            final Object id = mo.get(objectType.getIdField());
            // Column 1 is the stringified object; the stringifier also receives moSet, into which
            // TypologyLoader has just put the objects of the type returned by
            // TypeStringifiers.getLgType, when there is one.
            final String name = stringifier.toString(mo, moSet);
            array[i][0] = id;
            array[i][1] = name;
            i++;
        }

        // Rows stay in sorted order, ready for TypologiesManager's linear search by id.
        return array;
    }
}
