/*
 * Builds, while the class initialises, a metadata type for technical unit rights that is flagged
 * as system and as not stored in the database, then fills it with one managed object per right.
 * One shared builder is created first. Fields and the key are added to it, a naming field and
 * three display stringifiers are registered, and then each constant's constructor sets id, name,
 * group and access level and adds itself to that builder. The text order of the static
 * declarations therefore matters: builder, then fields and key, then constants. The stringifiers
 * turn the stored name and group into locale-specific labels, and callers read a right's key value
 * through getId.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.resources.ModelContentResource;

/**
 * liste de tous les droits unitaires existant afin de les réutiliser facilement depuis le code source Keys
 */
public class TechUnitRightType {

    /**
     * Static fields initialise in textual order, so this builder must stay the first static field.
     * Every MoTechUnitRight constructor calls builder.add(this), so any constant declared above
     * this line would find the builder still null.
     */
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TechUnitRight").setNotInDatabase().setAsSystem();

    /**
     * The type comes from the builder before any field or key is added. Fields, the key and the
     * rows added later all go through the same builder, so this reference sees them once class
     * initialisation has finished.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    /**
     * These are the two values stored in ACCESS_LEVEL. Every constant below passes one of them
     * explicitly, so the field default only applies to rows built some other way.
     */
    public static final Integer SINGLE_ACCESS = 1;
    /**
     * BOTH_ACCESS is a boxed Integer and not a compile-time constant, so it has to be declared
     * above ACCESS_LEVEL, whose default uses it. Moved below that field, it would still be null
     * when the default is set.
     */
    public static final Integer BOTH_ACCESS = 2;

    /**
     * This field is the key column, added in the static block below, and it must not be null. The
     * constructor always sets it from a primitive int, so every constant carries a non-null id.
     */
    public static final IntegerField ID = FieldFactory.init(builder, "id", "TECH_UNIT_RIGHT_ID").setNullAllowed(false).asInteger();
    /**
     * The name is the naming field and also the suffix of the translation keys built in the
     * stringifiers. Renaming a constant's name string changes which translations it resolves to.
     */
    public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString();
    /**
     * The description is never set by the constructor. Its displayed text comes only from the DESC
     * stringifier below, which derives it from NAME; the 2048 is the declared maximum length of
     * the field.
     */
    public static final StringField DESC = FieldFactory.init(builder, "desc", "DESC").asString(2048);
    /**
     * The group holds one of the private group constants below. Its display text is translated
     * through the GROUP stringifier from the key "group." followed by the stored value.
     */
    public static final StringField GROUP = FieldFactory.init(builder, "group", "GROUP").asString();
    /**
     * This field defaults to BOTH_ACCESS and rejects null. The constructor takes a boxed Integer,
     * so the value a caller passes must be non-null to meet that rule.
     */
    public static final IntegerField ACCESS_LEVEL = FieldFactory.init(builder, "accessLevel", "ACCESS_LEVEL").setDefaultValue(BOTH_ACCESS)
            .setNullAllowed(false).asInteger();

    static {
        // The key is registered before any constant is built, because the static block runs before
        // the constant declarations that follow it.
        builder.addKey(ID);

        // Set name used to identify the MO
        TypeStringifiers.setNamingField(builder, NAME);

        // Type Stringifier
        TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> {
            // The type label is looked up per call with the locale of the set being displayed, so
            // one object renders in each viewer's language. The lookup uses the type name
            // "TechUnitRight" as the resource section and the raw NAME as the key.
            ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
            // For example, SQL_CLIENT is translated with the key "SQL_CLIENT" in the
            // "TechUnitRight" section.
            return resource.translate(INSTANCE.getName(), mo.get(NAME));
        });

        // Field Stringifiers
        FieldStringifiers.registerStringifier(DESC, (mo, moSet) -> {
            // The stored DESC value is ignored here. The text is always derived from NAME, so a
            // description exists only if the resource holds the matching "desc." key.
            ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
            // For example, USER_MANAGEMENT is looked up as "desc.USER_MANAGEMENT" in the
            // "TechUnitRight" section.
            return resource.translate(INSTANCE.getName(), "desc." + mo.get(NAME));
        });
        // This stringifier reads GROUP from whichever object is being rendered, not from the
        // private constants. A right built with any group string still gets a label looked up as
        // "group." followed by that string.
        FieldStringifiers.registerStringifier(GROUP, (mo, moSet) -> {
            // The group label is resolved at display time from the stored GROUP string, in the
            // same locale-dependent way as the type label.
            ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
            // For example, a right in the FOLLOW group is looked up as "group.FOLLOW".
            return resource.translate(INSTANCE.getName(), "group." + mo.get(GROUP));
        });

    }

    /**
     * This constant is declared after the static block, so the key and stringifiers are already
     * registered when it is added to the builder. Its id of -1 sits outside the positive range
     * used by every real right below.
     */
    public static final MoTechUnitRight NO_RIGHT_DEFINED = new MoTechUnitRight(-1, "NO_RIGHT_DEFINED", "", SINGLE_ACCESS);

    // =========================================================================
    // Groupes
    // =========================================================================
    private static final String LAUNCH = "LAUNCH";
    /**
     * Group strings are stored in GROUP and used as translation-key suffixes, so their exact
     * spelling must match the "group." entries in the resource.
     */
    private static final String OTHERS = "OTHERS";
    /**
     * Rights stored with this group have their group label looked up under "group.FOLLOW".
     */
    private static final String FOLLOW = "FOLLOW";
    /**
     * Rights in this group get their group label from "group.MANAGEMENT". This string is also a
     * translation key suffix, so its exact spelling matters.
     */
    private static final String MANAGEMENT = "MANAGEMENT";
    /**
     * Rights in this group, such as AUDIT_SMS and AUDIT_LOG, get their group label from
     * "group.AUDIT".
     */
    private static final String AUDIT = "AUDIT";
    /**
     * Rights stored with this value get their group label from "group.RESULTS", whatever banner
     * they appear under.
     */
    private static final String RESULTS = "RESULTS";

    // =========================================================================
    // LAUNCH (f)
    // =========================================================================

    public static final MoTechUnitRight SQL_CLIENT = new MoTechUnitRight(1010, "SQL_CLIENT", LAUNCH, BOTH_ACCESS);

    /**
     * Each constant both defines a right and registers it in the builder through its constructor.
     * Declaring a new public static final constant here is enough to add the right to the type.
     */
    public static final MoTechUnitRight ADDITIONAL_PROCESS = new MoTechUnitRight(1011, "ADDITIONAL_PROCESS", LAUNCH, SINGLE_ACCESS);

    // =========================================================================
    // OTHERS (g)
    // =========================================================================

    public static final MoTechUnitRight INSTRUMENT_SYNCHRO = new MoTechUnitRight(1020, "INSTRUMENT_SYNCHRO", OTHERS, SINGLE_ACCESS);

    /**
     * Ids only need to be distinct because ID is the key. They are neither contiguous nor ordered
     * within the file, so a new right should take an id not used anywhere in this class.
     */
    public static final MoTechUnitRight ALL_SYNCHRO = new MoTechUnitRight(1024, "ALL_SYNCHRO", OTHERS, SINGLE_ACCESS);

    // =========================================================================
    // FOLLOW (h)
    // =========================================================================

    public static final MoTechUnitRight BATCH_CONTROL = new MoTechUnitRight(1030, "BATCH_CONTROL", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 1031 follows BATCH_CONTROL's 1030 in the FOLLOW group. Its description is looked up under
     * "desc.BATCH_HISTORY".
     */
    public static final MoTechUnitRight BATCH_HISTORY = new MoTechUnitRight(1031, "BATCH_HISTORY", FOLLOW, SINGLE_ACCESS);

    /**
     * This right closes the 1030 run. Like the other two batch rights, it stores access level 1
     * (SINGLE_ACCESS).
     */
    public static final MoTechUnitRight BATCH_NOTIFICATION = new MoTechUnitRight(1032, "BATCH_NOTIFICATION", FOLLOW, SINGLE_ACCESS);

    // =========================================================================
    // MANAGEMENT (p)
    // =========================================================================
    public static final MoTechUnitRight USER_MANAGEMENT = new MoTechUnitRight(1040, "USER_MANAGEMENT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1041, access level 1. The type label for this object is translated from the key
     * "USER_ACCOUNT".
     */
    public static final MoTechUnitRight USER_ACCOUNT = new MoTechUnitRight(1041, "USER_ACCOUNT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * A short stored name such as "PROFILE" is used as the translation key unchanged. Two rights
     * with the same name would therefore share their labels and descriptions.
     */
    public static final MoTechUnitRight PROFILE = new MoTechUnitRight(1042, "PROFILE", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1043. The group label comes from "group.MANAGEMENT" and the description from
     * "desc.ENTITY".
     */
    public static final MoTechUnitRight ENTITY = new MoTechUnitRight(1043, "ENTITY", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1044, access level 1. The stored name is the abbreviated "PTF_BY_ENTITY", and its
     * translation keys use that abbreviation.
     */
    public static final MoTechUnitRight PTF_BY_ENTITY = new MoTechUnitRight(1044, "PTF_BY_ENTITY", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1045 closes the 1040–1045 run. The next right jumps to 1050, and no constant here uses
     * 1046–1049.
     */
    public static final MoTechUnitRight ENTITY_SET_BY_ENTITY = new MoTechUnitRight(1045, "ENTITY_SET_BY_ENTITY", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1050 starts a second run in the same MANAGEMENT group. Ids need not be contiguous within
     * a group.
     */
    public static final MoTechUnitRight SESSION_ADMIN = new MoTechUnitRight(1050, "SESSION_ADMIN", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 1051 with access level 1. The next constant leaps to 2000, which begins the
     * portfolio-related rights.
     */
    public static final MoTechUnitRight KILL_PROCESSES = new MoTechUnitRight(1051, "KILL_PROCESSES", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Rights built with BOTH_ACCESS and those built with SINGLE_ACCESS sit side by side within the
     * same group. The access level is chosen per right and does not follow from the group.
     */
    public static final MoTechUnitRight PORTFOLIO_DASHBOARD = new MoTechUnitRight(2000, "PORTFOLIO_DASHBOARD", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2001 with access level 2 (BOTH_ACCESS), the same as the dashboard right just above.
     */
    public static final MoTechUnitRight PORTFOLIO_DATA = new MoTechUnitRight(2001, "PORTFOLIO_DATA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2002, stored with access level 2 and group MANAGEMENT.
     */
    public static final MoTechUnitRight AGGREGATED_PORTFOLIO = new MoTechUnitRight(2002, "AGGREGATED_PORTFOLIO", MANAGEMENT, BOTH_ACCESS);

    /**
     * This id lies in the 13000 range although the constant is listed among the 2000-range rights.
     * Position in the file carries no meaning; only the id value identifies the right.
     */
    public static final MoTechUnitRight LINKED_FUND = new MoTechUnitRight(13081, "LINKED_FUND", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2003 resumes the 2000 run after LINKED_FUND's 13081. Only the id value counts, not where
     * the constant sits.
     */
    public static final MoTechUnitRight PORTFOLIO_SHARE = new MoTechUnitRight(2003, "PORTFOLIO_SHARE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2004. Its description is looked up under "desc.PORTFOLIO_CONFIG".
     */
    public static final MoTechUnitRight PORTFOLIO_CONFIG = new MoTechUnitRight(2004, "PORTFOLIO_CONFIG", MANAGEMENT, BOTH_ACCESS);

    /**
     * The constant name and the stored NAME differ here. Translations and the type label follow
     * the stored NAME "PORTFOLIO_HOLDINGS", not the Java identifier.
     */
    public static final MoTechUnitRight VL_HOLDINGS = new MoTechUnitRight(2005, "PORTFOLIO_HOLDINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2006. Id 2005 belongs to VL_HOLDINGS, whose stored name differs from its Java identifier.
     */
    public static final MoTechUnitRight PORTFOLIO_TRANSACTION = new MoTechUnitRight(2006, "PORTFOLIO_TRANSACTION", MANAGEMENT, BOTH_ACCESS);

    /**
     * The right still registers in the builder when the class loads, like every other constant,
     * whatever the deprecation marker says.
     */
    @Deprecated
    public static final MoTechUnitRight PORTFOLIO_SHARE_TER = new MoTechUnitRight(2007, "PORTFOLIO_SHARE_TER", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2010. No constant in this class uses 2008 or 2009.
     */
    public static final MoTechUnitRight PORTFOLIO_ACTORS = new MoTechUnitRight(2010, "PORTFOLIO_ACTORS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2011, access level 2. The label key is "PORTFOLIO_COUNTRY".
     */
    public static final MoTechUnitRight PORTFOLIO_COUNTRY = new MoTechUnitRight(2011, "PORTFOLIO_COUNTRY", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2012. The abbreviated stored name "PORTFOLIO_LANG" is the exact translation key.
     */
    public static final MoTechUnitRight PORTFOLIO_LANG = new MoTechUnitRight(2012, "PORTFOLIO_LANG", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2013, group MANAGEMENT, access level 2.
     */
    public static final MoTechUnitRight FUND_IN_FUND_SETTINGS = new MoTechUnitRight(2013, "FUND_IN_FUND_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2014. The settings right sits in MANAGEMENT, while the matching launch, follow-up and
     * purge rights in the 5053–5055 range use LAUNCH and FOLLOW.
     */
    public static final MoTechUnitRight RISK_AMPERE_SETTINGS = new MoTechUnitRight(2014, "RISK_AMPERE_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2015, access level 2.
     */
    public static final MoTechUnitRight PORTFOLIO_LIFE_PERIOD = new MoTechUnitRight(2015, "PORTFOLIO_LIFE_PERIOD", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 2016. Id 2017 is not used by any constant, and the next right takes 2018.
     */
    public static final MoTechUnitRight PORTFOLIO_PARTIAL_PERIOD = new MoTechUnitRight(2016, "PORTFOLIO_PARTIAL_PERIOD", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2018 opens the instrument-related run, which continues up to 2029.
     */
    public static final MoTechUnitRight INSTRUMENT_EXCEPTIONS = new MoTechUnitRight(2018, "INSTRUMENT_EXCEPTIONS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2019. The call wraps onto the next line, and BOTH_ACCESS there is still the fourth
     * constructor argument.
     */
    public static final MoTechUnitRight INSTRUMENT_CORPORATE_ACTIONS = new MoTechUnitRight(2019, "INSTRUMENT_CORPORATE_ACTIONS", MANAGEMENT,
            BOTH_ACCESS);

    /**
     * Id 2020, access level 2. Its description key is "desc.INSTRUMENT_DATA".
     */
    public static final MoTechUnitRight INSTRUMENT_DATA = new MoTechUnitRight(2020, "INSTRUMENT_DATA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2021 stores access level 1, unlike most of its instrument neighbours, which store 2.
     */
    public static final MoTechUnitRight INSTRUMENT_AGGREGATION = new MoTechUnitRight(2021, "INSTRUMENT_AGGREGATION", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 2023. Id 2022 is not taken by any constant in this class.
     */
    public static final MoTechUnitRight INSTRUMENT_BASKET = new MoTechUnitRight(2023, "INSTRUMENT_BASKET", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2024, group MANAGEMENT, access level 2.
     */
    public static final MoTechUnitRight INSTRUMENT_PROXY = new MoTechUnitRight(2024, "INSTRUMENT_PROXY", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2025. The type label is translated from "INSTRUMENT_QUOTE".
     */
    public static final MoTechUnitRight INSTRUMENT_QUOTE = new MoTechUnitRight(2025, "INSTRUMENT_QUOTE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2026, access level 2.
     */
    public static final MoTechUnitRight INSTRUMENT_INDICATORS = new MoTechUnitRight(2026, "INSTRUMENT_INDICATORS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2027. The description is looked up under "desc.INSTRUMENT_KEYRATES".
     */
    public static final MoTechUnitRight INSTRUMENT_KEYRATES = new MoTechUnitRight(2027, "INSTRUMENT_KEYRATES", MANAGEMENT, BOTH_ACCESS);

    /**
     * This right uses id 13047 although it is listed among the 2020s. The arguments wrap onto the
     * next line.
     */
    public static final MoTechUnitRight INSTRUMENT_EXTERNAL_INDICATOR = new MoTechUnitRight(13047, "INSTRUMENT_EXTERNAL_INDICATOR", MANAGEMENT,
            BOTH_ACCESS);

    /**
     * Id 2028 stores access level 1, like INSTRUMENT_AGGREGATION.
     */
    public static final MoTechUnitRight INSTRUMENT_HOLDINGS = new MoTechUnitRight(2028, "INSTRUMENT_HOLDINGS", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 2029, the last of the 2020 run, with access level 2.
     */
    public static final MoTechUnitRight INSTRUMENT_CODES = new MoTechUnitRight(2029, "INSTRUMENT_CODES", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored name "INDEX" is a prefix of INDEX_VALO and INDEX_RETURNS, but translation keys
     * are whole strings, so "desc.INDEX" stays a separate entry.
     */
    public static final MoTechUnitRight INDEX = new MoTechUnitRight(2030, "INDEX", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2032. Id 2031 is not used in this class.
     */
    public static final MoTechUnitRight INDEX_VALO = new MoTechUnitRight(2032, "INDEX_VALO", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2033, access level 2, group MANAGEMENT.
     */
    public static final MoTechUnitRight INDEX_RETURNS = new MoTechUnitRight(2033, "INDEX_RETURNS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2040 opens a run that mixes MANAGEMENT, LAUNCH, FOLLOW and RESULTS groups under one
     * banner.
     */
    public static final MoTechUnitRight BENCHMARK_DATA = new MoTechUnitRight(2040, "BENCHMARK_DATA", MANAGEMENT, BOTH_ACCESS);

    /**
     * The group passed to the constructor, not the banner the constant appears under, decides how
     * the right is grouped and labelled. This one is stored as LAUNCH although it is listed in a
     * MANAGEMENT block.
     */
    public static final MoTechUnitRight LAUNCH_BENCHMARK_VALO = new MoTechUnitRight(2041, "LAUNCH_BENCHMARK_VALO", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 2042 is stored in FOLLOW and pairs with the launch right at 2041. Its group label comes
     * from "group.FOLLOW".
     */
    public static final MoTechUnitRight BENCHMARK_VALO_FOLLOW_UP = new MoTechUnitRight(2042, "BENCHMARK_VALO_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 2043 in LAUNCH with access level 1, the usual pairing for launch rights in this class.
     */
    public static final MoTechUnitRight LAUNCH_YIELD_CURVE = new MoTechUnitRight(2043, "LAUNCH_YIELD_CURVE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 2044, the follow-up paired with the launch right at 2043.
     */
    public static final MoTechUnitRight YIELD_CURVE_FOLLOW_UP = new MoTechUnitRight(2044, "YIELD_CURVE_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 2045 returns to MANAGEMENT with access level 2.
     */
    public static final MoTechUnitRight YIELD_CURVE_SIMULATION = new MoTechUnitRight(2045, "YIELD_CURVE_SIMULATION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2046. Its description key is "desc.YIELD_CURVE_ADMINISTRATION".
     */
    public static final MoTechUnitRight YIELD_CURVE_ADMINISTRATION = new MoTechUnitRight(2046, "YIELD_CURVE_ADMINISTRATION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2047 is stored in RESULTS with access level 1. Its group label resolves through
     * "group.RESULTS".
     */
    public static final MoTechUnitRight YIELD_CURVE_VIEW = new MoTechUnitRight(2047, "YIELD_CURVE_VIEW", RESULTS, SINGLE_ACCESS);

    /**
     * Id 2050. The stored name "CURRENCY" is also the start of CURRENCY_SCHEMA, but the two keys
     * are separate.
     */
    public static final MoTechUnitRight CURRENCY = new MoTechUnitRight(2050, "CURRENCY", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2060 starts the comment and disclosure rights. The "ADMIN" variants store level 2, and
     * the create variants at 2064–2066 store level 1.
     */
    public static final MoTechUnitRight MANAGEMENT_ADMIN_COMMENT = new MoTechUnitRight(2060, "MANAGEMENT_ADMIN_COMMENT", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2061, access level 2.
     */
    public static final MoTechUnitRight GENERIC_ADMIN_DISCLOSURE = new MoTechUnitRight(2061, "GENERIC_ADMIN_DISCLOSURE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2062, access level 2. The stored name matches the identifier.
     */
    public static final MoTechUnitRight PORTFOLIO_ADMIN_DISCLOSURE = new MoTechUnitRight(2062, "PORTFOLIO_ADMIN_DISCLOSURE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2063. The description is looked up under "desc.STATIC_LABELS".
     */
    public static final MoTechUnitRight STATIC_LABELS = new MoTechUnitRight(2063, "STATIC_LABELS", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored NAME drops the "CREATE" part of the identifier. Lookups and translations use
     * "MANAGEMENT_COMMENT", which differs from MANAGEMENT_COMMENTS below by its final letter only.
     */
    public static final MoTechUnitRight MANAGEMENT_CREATE_COMMENT = new MoTechUnitRight(2064, "MANAGEMENT_COMMENT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * The stored name is "GENERIC_DISCLOSURE", without "CREATE", so its keys are
     * "GENERIC_DISCLOSURE" and "desc.GENERIC_DISCLOSURE".
     */
    public static final MoTechUnitRight GENERIC_CREATE_DISCLOSURE = new MoTechUnitRight(2065, "GENERIC_DISCLOSURE", MANAGEMENT, SINGLE_ACCESS);

    /**
     * The stored name is "PORTFOLIO_DISCLOSURE". Translations follow that string and not the
     * identifier.
     */
    public static final MoTechUnitRight PORTFOLIO_CREATE_DISCLOSURE = new MoTechUnitRight(2066, "PORTFOLIO_DISCLOSURE", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 2067. The arguments wrap, and BOTH_ACCESS sits on the next line.
     */
    public static final MoTechUnitRight DISCLOSURES_FOOTNOTES_MANAGEMENT = new MoTechUnitRight(2067, "DISCLOSURES_FOOTNOTES_MANAGEMENT", MANAGEMENT,
            BOTH_ACCESS);

    /**
     * Id 2068 stores level 2. The similarly named right at 2064 stores level 1, so the two names
     * must stay distinct in the resource.
     */
    public static final MoTechUnitRight MANAGEMENT_COMMENTS = new MoTechUnitRight(2068, "MANAGEMENT_COMMENTS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2070, group MANAGEMENT, access level 2.
     */
    public static final MoTechUnitRight REPORTING_RULES = new MoTechUnitRight(2070, "REPORTING_RULES", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored name "ACTORS" differs from PORTFOLIO_ACTORS, so each has its own translation
     * entries.
     */
    public static final MoTechUnitRight ACTORS = new MoTechUnitRight(2071, "ACTORS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2072, access level 2.
     */
    public static final MoTechUnitRight THIRD_PARTIES = new MoTechUnitRight(2072, "THIRD_PARTIES", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored name "CLIENT" is distinct from "SQL_CLIENT". Keys are whole names, so the two do
     * not share translations.
     */
    public static final MoTechUnitRight CLIENT = new MoTechUnitRight(2073, "CLIENT", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2080. Its description key is "desc.TYPOLOGIES".
     */
    public static final MoTechUnitRight TYPOLOGIES = new MoTechUnitRight(2080, "TYPOLOGIES", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2081, access level 2.
     */
    public static final MoTechUnitRight GENERIC_TYPOLOGIES = new MoTechUnitRight(2081, "GENERIC_TYPOLOGIES", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2090 starts a run that ends at 2094, all in MANAGEMENT with level 2.
     */
    public static final MoTechUnitRight CASH_FLOW = new MoTechUnitRight(2090, "CASH_FLOW", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored name "YIELD_CURVE" is a prefix of several other names. "desc.YIELD_CURVE" and
     * "desc.YIELD_CURVE_VIEW" are still different keys.
     */
    public static final MoTechUnitRight YIELD_CURVE = new MoTechUnitRight(2091, "YIELD_CURVE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2092, access level 2.
     */
    public static final MoTechUnitRight CALENDAR = new MoTechUnitRight(2092, "CALENDAR", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2093. The label key is "FEES_DASHBOARD".
     */
    public static final MoTechUnitRight FEES_DASHBOARD = new MoTechUnitRight(2093, "FEES_DASHBOARD", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2094, the last of the 2090 run.
     */
    public static final MoTechUnitRight FEES_ASSOCIATION = new MoTechUnitRight(2094, "FEES_ASSOCIATION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 2100 is stored in LAUNCH with level 1 although it sits among management rights.
     */
    public static final MoTechUnitRight INFO_CENTRE = new MoTechUnitRight(2100, "INFO_CENTRE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 2120 with access level 1. No constant here uses the ids between 2100 and 2120.
     */
    public static final MoTechUnitRight LOCK_CODE_EDITION = new MoTechUnitRight(2120, "LOCK_CODE_EDITION", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 3001 in LAUNCH. Its group label resolves through "group.LAUNCH".
     */
    public static final MoTechUnitRight SMS = new MoTechUnitRight(3001, "SMS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 3002 is stored in AUDIT with level 2. Its group label is "group.AUDIT".
     */
    public static final MoTechUnitRight AUDIT_SMS = new MoTechUnitRight(3002, "AUDIT_SMS", AUDIT, BOTH_ACCESS);

    /**
     * Id 4000 opens the 4000 range, all MANAGEMENT rights with level 2 until the purge rights at
     * 4023.
     */
    public static final MoTechUnitRight YIELD_CURVE_LINK = new MoTechUnitRight(4000, "YIELD_CURVE_LINK", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4001. The description key is "desc.CARVE_OUT_FIA".
     */
    public static final MoTechUnitRight CARVE_OUT_FIA = new MoTechUnitRight(4001, "CARVE_OUT_FIA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4031 is listed between 4001 and 4004. File position does not follow the id.
     */
    public static final MoTechUnitRight CARVE_OUT_EQA = new MoTechUnitRight(4031, "CARVE_OUT_EQA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4004, access level 2.
     */
    public static final MoTechUnitRight EFFECT_OVERRIDE = new MoTechUnitRight(4004, "EFFECT_OVERRIDE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4005. Its name is the settings counterpart of the data-control launch right at 6041.
     */
    public static final MoTechUnitRight FIA_DATA_CONTROL_SETTING = new MoTechUnitRight(4005, "FIA_DATA_CONTROL_SETTING", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 4010, group MANAGEMENT.
     */
    public static final MoTechUnitRight CLASSIFICATION = new MoTechUnitRight(4010, "CLASSIFICATION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4011. The abbreviated stored name "CLASSIF_PARAM" is the exact translation key.
     */
    public static final MoTechUnitRight CLASSIF_PARAM = new MoTechUnitRight(4011, "CLASSIF_PARAM", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored name "GROUPS_SETTINGS" has no link to the GROUP field. It is translated like any
     * other name.
     */
    public static final MoTechUnitRight GROUPS_SETTINGS = new MoTechUnitRight(4021, "GROUPS_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4022. The launch and purge counterparts use LAUNCH and FOLLOW groups with level 1.
     */
    public static final MoTechUnitRight TOTAL_RETURN_SETTINGS = new MoTechUnitRight(4022, "TOTAL_RETURN_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * The stored NAME is "PURGE_TORAL_RETURN", and translation keys are built from that exact
     * string. Changing either the name or the resource entry without the other breaks the lookup.
     */
    public static final MoTechUnitRight PURGE_TOTAL_RETURN = new MoTechUnitRight(4023, "PURGE_TORAL_RETURN", LAUNCH, SINGLE_ACCESS);

    /**
     * Like the launch right just above, this follow-up stores a name that differs from its
     * identifier, so its keys follow the stored string.
     */
    public static final MoTechUnitRight PURGE_TOTAL_RETURN_FOLLOW_UP = new MoTechUnitRight(4024, "PURGE_TORAL_RETURN_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 4025, access level 2.
     */
    public static final MoTechUnitRight GROSS_RETURN_SETTINGS = new MoTechUnitRight(4025, "GROSS_RETURN_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4027. Id 4026 is not used by any constant here.
     */
    public static final MoTechUnitRight TAX = new MoTechUnitRight(4027, "TAX", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4028. The description key is "desc.FEES_SALES_CHARGES".
     */
    public static final MoTechUnitRight FEES_SALES_CHARGES = new MoTechUnitRight(4028, "FEES_SALES_CHARGES", MANAGEMENT, BOTH_ACCESS);

    /** Droit d'accès aux options de calculs à partir d'un contexte parent (client/ spécialisation) */
    public static final MoTechUnitRight CALCULATION_OPTIONS = new MoTechUnitRight(4029, "CALCULATION_OPTIONS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 4030. The next id, 4031, is held by CARVE_OUT_EQA further up.
     */
    public static final MoTechUnitRight OUTPUT_DEFINITION = new MoTechUnitRight(4030, "OUTPUT_DEFINITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 5001 is a follow-up right stored with level 2, unlike most FOLLOW rights, which store 1.
     */
    public static final MoTechUnitRight INTERNAL_PERF_FOLLOW_UP = new MoTechUnitRight(5001, "INTERNAL_PERF_FOLLOW_UP", FOLLOW, BOTH_ACCESS);

    /**
     * Id 5010 in LAUNCH. The follow-up at 5011 and the results right at 6010 belong with it.
     */
    public static final MoTechUnitRight LAUNCH_EQUITY_ATTRIBUTION = new MoTechUnitRight(5010, "LAUNCH_EQUITY_ATTRIBUTION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5011. The arguments wrap, and SINGLE_ACCESS is on the next line.
     */
    public static final MoTechUnitRight EQUITY_ATTRIBUTION_FOLLOW_UP = new MoTechUnitRight(5011, "EQUITY_ATTRIBUTION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5012, a second launch right beside the one at 5010.
     */
    public static final MoTechUnitRight LAUNCH_EQUITY_SIMULATION = new MoTechUnitRight(5012, "LAUNCH_EQUITY_SIMULATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5013. This purge right is stored in LAUNCH and not in FOLLOW.
     */
    public static final MoTechUnitRight PURGE_EQUITY_RESULTS = new MoTechUnitRight(5013, "PURGE_EQUITY_RESULTS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5015. Id 5014 is not taken by any constant in this class.
     */
    public static final MoTechUnitRight PURGE_EQUITY_RESULTS_FOLLOW_UP = new MoTechUnitRight(5015, "PURGE_EQUITY_RESULTS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5020. The follow-up is at 5021 and the results at 6020.
     */
    public static final MoTechUnitRight LAUNCH_FIA = new MoTechUnitRight(5020, "LAUNCH_FIA", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5021, FOLLOW, access level 1.
     */
    public static final MoTechUnitRight FIA_FOLLOW_UP = new MoTechUnitRight(5021, "FIA_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5030 is declared before 5022–5029, which come next in the file.
     */
    public static final MoTechUnitRight LAUNCH_FIA_SIMULATION = new MoTechUnitRight(5030, "LAUNCH_FIA_SIMULATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Ids in this run are interleaved rather than listed in numeric order; 5022 follows 5030 in
     * the file.
     */
    public static final MoTechUnitRight PURGE_FIA_RESULTS = new MoTechUnitRight(5022, "PURGE_FIA_RESULTS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5024, the follow-up of the purge right at 5022.
     */
    public static final MoTechUnitRight PURGE_FIA_RESULTS_FOLLOW_UP = new MoTechUnitRight(5024, "PURGE_FIA_RESULTS_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5023 sits between the purge ids. It is stored in AUDIT with level 1.
     */
    public static final MoTechUnitRight AUDIT_FIA = new MoTechUnitRight(5023, "AUDIT_FIA", AUDIT, SINGLE_ACCESS);

    /**
     * Id 5025. The follow-up at 5026 and results at 5027 belong with it.
     */
    public static final MoTechUnitRight LAUNCH_IRR = new MoTechUnitRight(5025, "LAUNCH_IRR", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5026. The group label comes from "group.FOLLOW".
     */
    public static final MoTechUnitRight IRR_FOLLOW_UP = new MoTechUnitRight(5026, "IRR_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5027 is stored in LAUNCH. Its group label therefore comes from "group.LAUNCH".
     */
    public static final MoTechUnitRight IRR_RESULTS = new MoTechUnitRight(5027, "IRR_RESULTS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5028, stored in FOLLOW with level 1.
     */
    public static final MoTechUnitRight REVIEW_PURGE_IRR_RESULTS = new MoTechUnitRight(5028, "REVIEW_PURGE_IRR_RESULTS", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5029, stored in FOLLOW. Each right keeps exactly the group argument it is given.
     */
    public static final MoTechUnitRight PURGE_IRR_RESULTS = new MoTechUnitRight(5029, "PURGE_IRR_RESULTS", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5031. The related results right is at 6000.
     */
    public static final MoTechUnitRight LAUNCH_TOTAL_RETURN = new MoTechUnitRight(5031, "LAUNCH_TOTAL_RETURN", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5035 is listed before 5032–5034. Ordering in the file is not significant.
     */
    public static final MoTechUnitRight TOTAL_RETURN_SIMULATION = new MoTechUnitRight(5035, "TOTAL_RETURN_SIMULATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5032, follow-up for the launch right at 5031.
     */
    public static final MoTechUnitRight TOTAL_RETURN_FOLLOW_UP = new MoTechUnitRight(5032, "TOTAL_RETURN_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5033. The results right is at 6001.
     */
    public static final MoTechUnitRight LAUNCH_GUISE = new MoTechUnitRight(5033, "LAUNCH_GUISE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5034, FOLLOW, level 1.
     */
    public static final MoTechUnitRight GUISE_FOLLOW_UP = new MoTechUnitRight(5034, "GUISE_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5040 opens the 5040–5044 run. Its results right is at 6030.
     */
    public static final MoTechUnitRight LAUNCH_RISK_EX_ANTE = new MoTechUnitRight(5040, "LAUNCH_RISK_EX_ANTE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5041. The description is looked up under "desc.RISK_EX_ANTE_FOLLOW_UP".
     */
    public static final MoTechUnitRight RISK_EX_ANTE_FOLLOW_UP = new MoTechUnitRight(5041, "RISK_EX_ANTE_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5042. This purge right is stored in LAUNCH.
     */
    public static final MoTechUnitRight PURGE_RISK_EX_ANTE = new MoTechUnitRight(5042, "PURGE_RISK_EX_ANTE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5043. The stored name is the long form, used as the key unchanged.
     */
    public static final MoTechUnitRight LAUNCH_RISK_SIMULATION_EX_ANTE = new MoTechUnitRight(5043, "LAUNCH_RISK_SIMULATION_EX_ANTE", LAUNCH, SINGLE_ACCESS);

    /*
     * PARTIE DE RISQUE EX ANTE "What if" dans la partie Launch
     */
    public static final MoTechUnitRight RISK_EX_ANTE_WHAT_IF = new MoTechUnitRight(5044, "RISK_EX_ANTE_WHAT_IF", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5050 starts a run similar to the one at 5040. Its results right is at 6031.
     */
    public static final MoTechUnitRight LAUNCH_RISK_EX_POST = new MoTechUnitRight(5050, "LAUNCH_RISK_EX_POST", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5051, FOLLOW, level 1.
     */
    public static final MoTechUnitRight RISK_EX_POST_FOLLOW_UP = new MoTechUnitRight(5051, "RISK_EX_POST_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5052, stored in LAUNCH like the other purge rights around it.
     */
    public static final MoTechUnitRight PURGE_RISK_EX_POST = new MoTechUnitRight(5052, "PURGE_RISK_EX_POST", LAUNCH, SINGLE_ACCESS);
    
    /**
     * Id 5053 continues the 5050 run. Its results right at 6032 is also stored in LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_RISK_AMPERE = new MoTechUnitRight(5053, "LAUNCH_RISK_AMPERE", LAUNCH, SINGLE_ACCESS);
    
    /**
     * Id 5054. The group label comes from "group.FOLLOW".
     */
    public static final MoTechUnitRight RISK_AMPERE_FOLLOW_UP = new MoTechUnitRight(5054, "RISK_AMPERE_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);
    
    /**
     * Id 5055, stored in LAUNCH with level 1.
     */
    public static final MoTechUnitRight PURGE_RISK_AMPERE = new MoTechUnitRight(5055, "PURGE_RISK_AMPERE", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5056. The matching results, follow-up and purge rights are at 6033, 6034 and 6044.
     */
    public static final MoTechUnitRight LAUNCH_RISK_EX_ANTE_MULTI_FACTOR = new MoTechUnitRight(5056, "LAUNCH_RISK_EX_ANTE_MULTI_FACTOR", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 5060. The follow-up is at 5061.
     */
    public static final MoTechUnitRight LAUNCH_DERIVATIVES = new MoTechUnitRight(5060, "LAUNCH_DERIVATIVES", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5061, FOLLOW, access level 1.
     */
    public static final MoTechUnitRight DERIVATIVES_FOLLOW_UP = new MoTechUnitRight(5061, "DERIVATIVES_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * The stored name "LAUNCH_CASH" is separate from "CASH_FLOW", and each has its own keys.
     */
    public static final MoTechUnitRight LAUNCH_CASH = new MoTechUnitRight(5070, "LAUNCH_CASH", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5071, FOLLOW.
     */
    public static final MoTechUnitRight CASH_FOLLOW_UP = new MoTechUnitRight(5071, "CASH_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5080 opens a run of launch and follow-up pairs that ends at 5087.
     */
    public static final MoTechUnitRight LAUNCH_VALO_ADJUST = new MoTechUnitRight(5080, "LAUNCH_VALO_ADJUST", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5081, the follow-up for the launch right at 5080.
     */
    public static final MoTechUnitRight VALO_ADJUST_FOLLOW_UP = new MoTechUnitRight(5081, "VALO_ADJUST_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5082 in LAUNCH, although its stored name has no "LAUNCH_" prefix.
     */
    public static final MoTechUnitRight PTF_VALO_ADJUST = new MoTechUnitRight(5082, "PTF_VALO_ADJUST", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5083, the follow-up for the right at 5082.
     */
    public static final MoTechUnitRight PTF_VALO_ADJUST_FOLLOW_UP = new MoTechUnitRight(5083, "PTF_VALO_ADJUST_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5084. The group label key is "group.LAUNCH".
     */
    public static final MoTechUnitRight LAUNCH_BACKFILL = new MoTechUnitRight(5084, "LAUNCH_BACKFILL", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5085, FOLLOW, level 1.
     */
    public static final MoTechUnitRight BACKFILL_FOLLOW_UP = new MoTechUnitRight(5085, "BACKFILL_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5086. The stored name begins like LINKED_FUND at 13081, but the keys do not overlap.
     */
    public static final MoTechUnitRight LINKED_FUND_VALUATION = new MoTechUnitRight(5086, "LINKED_FUND_VALUATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5087. The arguments wrap onto the next line.
     */
    public static final MoTechUnitRight LINKED_FUND_VALUATION_FOLLOW_UP = new MoTechUnitRight(5087, "LINKED_FUND_VALUATION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5090, with its follow-up at 5091.
     */
    public static final MoTechUnitRight LAUNCH_INDEX_ADJUST = new MoTechUnitRight(5090, "LAUNCH_INDEX_ADJUST", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5091, FOLLOW.
     */
    public static final MoTechUnitRight INDEX_ADJUST_FOLLOW_UP = new MoTechUnitRight(5091, "INDEX_ADJUST_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5100. The follow-up is at 5101.
     */
    public static final MoTechUnitRight LAUNCH_PURGE_TREATMENT = new MoTechUnitRight(5100, "LAUNCH_PURGE_TREATMENT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5101, access level 1.
     */
    public static final MoTechUnitRight PURGE_TREATMENT_FOLLOW_UP = new MoTechUnitRight(5101, "PURGE_TREATMENT_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5120. No constant here uses the 5110s.
     */
    public static final MoTechUnitRight LAUNCH_CLASSIFICATION_CHECK = new MoTechUnitRight(5120, "LAUNCH_CLASSIFICATION_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5121. The related results right, CHECK_CLASSIFICATION_RESULTS, is at 6040.
     */
    public static final MoTechUnitRight CHECK_CLASSIFICATION_FOLLOW_UP = new MoTechUnitRight(5121, "CHECK_CLASSIFICATION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5130. The arguments wrap, and SINGLE_ACCESS is on the next line.
     */
    public static final MoTechUnitRight LAUNCH_PURGE_INSPECTION_RESULTS = new MoTechUnitRight(5130, "LAUNCH_PURGE_INSPECTION_RESULTS", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 5131, the follow-up for the right at 5130.
     */
    public static final MoTechUnitRight PURGE_INSPECTION_RESULTS_FOLLOW_UP = new MoTechUnitRight(5131, "PURGE_INSPECTION_RESULTS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5140, LAUNCH, level 1.
     */
    public static final MoTechUnitRight LAUNCH_PURGE_CHECKS_RESULTS = new MoTechUnitRight(5140, "LAUNCH_PURGE_CHECKS_RESULTS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5141, the follow-up for the right at 5140.
     */
    public static final MoTechUnitRight PURGE_CHECKS_RESULTS_FOLLOW_UP = new MoTechUnitRight(5141, "PURGE_CHECKS_RESULTS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5150. Its description key is "desc.LAUNCH_PURGE_FIA_DATA_CONTROL".
     */
    public static final MoTechUnitRight LAUNCH_PURGE_FIA_DATA_CONTROL = new MoTechUnitRight(5150, "LAUNCH_PURGE_FIA_DATA_CONTROL", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5151, FOLLOW.
     */
    public static final MoTechUnitRight PURGE_FIA_DATA_CONTROL_FOLLOW_UP = new MoTechUnitRight(5151, "PURGE_FIA_DATA_CONTROL_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5200 starts a run of three launch and follow-up pairs up to 5213.
     */
    public static final MoTechUnitRight LAUNCH_PTF_REVALUATION = new MoTechUnitRight(5200, "LAUNCH_PTF_REVALUATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5201, FOLLOW.
     */
    public static final MoTechUnitRight PTF_REVALUATION_FOLLOW_UP = new MoTechUnitRight(5201, "PTF_REVALUATION_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5202, LAUNCH, level 1.
     */
    public static final MoTechUnitRight LAUNCH_HOLDINGS_SIMULATION = new MoTechUnitRight(5202, "LAUNCH_HOLDINGS_SIMULATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5203, the follow-up for the right at 5202.
     */
    public static final MoTechUnitRight HOLDINGS_SIMULATION_FOLLOW_UP = new MoTechUnitRight(5203, "HOLDINGS_SIMULATION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5210. The stored name is the exact translation key.
     */
    public static final MoTechUnitRight LAUNCH_PTF_DOUBLE_COUNTING = new MoTechUnitRight(5210, "LAUNCH_PTF_DOUBLE_COUNTING", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5211, FOLLOW.
     */
    public static final MoTechUnitRight PTF_DOUBLE_COUNTING_FOLLOW_UP = new MoTechUnitRight(5211, "PTF_DOUBLE_COUNTING_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5212, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_PURGE_CROSS_HOLDINGS = new MoTechUnitRight(5212, "LAUNCH_PURGE_CROSS_HOLDINGS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 5213, the follow-up for the right at 5212.
     */
    public static final MoTechUnitRight PURGE_CROSS_HOLDINGS_FOLLOW_UP = new MoTechUnitRight(5213, "PURGE_CROSS_HOLDINGS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 5300. The name is long, and NAME was declared without an explicit length.
     */
    public static final MoTechUnitRight LAUNCH_PRICE_REVALUATION_PREPARATION = new MoTechUnitRight(5300, "LAUNCH_PRICE_REVALUATION_PREPARATION", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 5301. The name is passed on the first line and the group on the next.
     */
    public static final MoTechUnitRight PRICE_REVALUATION_PREPARATION_FOLLOW_UP = new MoTechUnitRight(5301, "PRICE_REVALUATION_PREPARATION_FOLLOW_UP",
            FOLLOW, SINGLE_ACCESS);

    /**
     * Id 5412 is the launch side of the pair. The check launch at 10100 uses a separate key.
     */
    public static final MoTechUnitRight LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS = new MoTechUnitRight(5412, "LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 5413, FOLLOW, level 1.
     */
    public static final MoTechUnitRight PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP = new MoTechUnitRight(5413, "PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP",
            FOLLOW, SINGLE_ACCESS);

    // =========================================================================
    // RESULTS (q)
    // =========================================================================
    public static final MoTechUnitRight TOTAL_RETURN_RESULTS = new MoTechUnitRight(6000, "TOTAL_RETURN_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6001. The group label comes from "group.RESULTS".
     */
    public static final MoTechUnitRight GUISE_RESULTS = new MoTechUnitRight(6001, "GUISE_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6010, the results counterpart of the launch right at 5010.
     */
    public static final MoTechUnitRight EQUITY_ATTRIBUTION_RESULTS = new MoTechUnitRight(6010, "EQUITY_ATTRIBUTION_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6011. The "MULTI_PTF" suffix is part of the stored key.
     */
    public static final MoTechUnitRight EQUITY_ATTRIBUTION_MULTI_PTF = new MoTechUnitRight(6011, "EQUITY_ATTRIBUTION_MULTI_PTF", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6020, the results counterpart of LAUNCH_FIA at 5020.
     */
    public static final MoTechUnitRight FIA_RESULTS = new MoTechUnitRight(6020, "FIA_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6021, RESULTS, level 1.
     */
    public static final MoTechUnitRight FIA_RESULTS_MULTI_PTF = new MoTechUnitRight(6021, "FIA_RESULTS_MULTI_PTF", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6030, paired with the launch right at 5040.
     */
    public static final MoTechUnitRight RISK_EX_ANTE_RESULTS = new MoTechUnitRight(6030, "RISK_EX_ANTE_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6031, paired with the launch right at 5050.
     */
    public static final MoTechUnitRight RISK_EX_POST_RESULTS = new MoTechUnitRight(6031, "RISK_EX_POST_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * The group is LAUNCH even though the section banner reads RESULTS. Group labels come from
     * this argument.
     */
    public static final MoTechUnitRight RISK_AMPERE_RESULTS = new MoTechUnitRight(6032, "RISK_AMPERE_RESULTS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 6033 is stored in LAUNCH, like the results right at 6032.
     */
    public static final MoTechUnitRight RISK_EX_ANTE_MULTI_FACTOR_RESULTS = new MoTechUnitRight(6033, "RISK_EX_ANTE_MULTI_FACTOR_RESULTS", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 6034, stored in FOLLOW.
     */
    public static final MoTechUnitRight RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP = new MoTechUnitRight(6034, "RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 6044 is listed before 6040–6043. Only the value matters.
     */
    public static final MoTechUnitRight PURGE_RISK_EX_ANTE_MULTI_FACTOR = new MoTechUnitRight(6044, "PURGE_RISK_EX_ANTE_MULTI_FACTOR", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 6045. The stored name "MULTIFACTOR" has no underscore, unlike "MULTI_FACTOR" in the names
     * above.
     */
    public static final MoTechUnitRight LAUNCH_RISK_MULTIFACTOR_CHECK = new MoTechUnitRight(6045, "LAUNCH_RISK_MULTIFACTOR_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 6046, the follow-up for the check launch at 6045.
     */
    public static final MoTechUnitRight CHECK_RISK_MULTIFACTOR_FOLLOW_UP = new MoTechUnitRight(6046, "CHECK_RISK_MULTIFACTOR_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 6047, stored in RESULTS.
     */
    public static final MoTechUnitRight CHECK_RISK_MULTIFACTOR_RESULTS = new MoTechUnitRight(6047, "CHECK_RISK_MULTIFACTOR_RESULTS", RESULTS,
            SINGLE_ACCESS);

    /**
     * Id 6040 appears after 6047. The id is the only key, so order is free.
     */
    public static final MoTechUnitRight CHECK_CLASSIFICATION_RESULTS = new MoTechUnitRight(6040, "CHECK_CLASSIFICATION_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 6041, LAUNCH. The settings right is at 4005.
     */
    public static final MoTechUnitRight LAUNCH_FIA_DATA_CONTROL = new MoTechUnitRight(6041, "LAUNCH_FIA_DATA_CONTROL", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 6042, RESULTS, level 1.
     */
    public static final MoTechUnitRight FIA_DATA_CONTROL_RESULTS = new MoTechUnitRight(6042, "FIA_DATA_CONTROL_RESULTS", RESULTS, SINGLE_ACCESS);
    
    /**
     * Id 6043, FOLLOW. The banner just below starts a new MANAGEMENT block.
     */
    public static final MoTechUnitRight FIA_DATA_CONTROL_FOLLOW_UP = new MoTechUnitRight(6043, "FIA_DATA_CONTROL_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);
    // =========================================================================
    // MANAGEMENT (r)
    // =========================================================================
    public static final MoTechUnitRight ASSET_BREAKDOWN_SETTINGS = new MoTechUnitRight(7000, "ASSET_BREAKDOWN_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7001, the launch side of the run that starts at 7000.
     */
    public static final MoTechUnitRight LAUNCH_ASSET_BREAKDOWN = new MoTechUnitRight(7001, "LAUNCH_ASSET_BREAKDOWN", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7002, FOLLOW.
     */
    public static final MoTechUnitRight ASSET_BREAKDOWN_FOLLOW_UP = new MoTechUnitRight(7002, "ASSET_BREAKDOWN_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 7003, stored in RESULTS.
     */
    public static final MoTechUnitRight ASSET_BREAKDOWN_RESULT = new MoTechUnitRight(7003, "ASSET_BREAKDOWN_RESULT", RESULTS, SINGLE_ACCESS);

    /**
     * Id 7004, a purge right stored in LAUNCH.
     */
    public static final MoTechUnitRight PURGE_ASSET_BREAKDOWN_RESULT = new MoTechUnitRight(7004, "PURGE_ASSET_BREAKDOWN_RESULT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7011 stores level 2. The report rights around it mostly store level 1.
     */
    public static final MoTechUnitRight TEMPLATE_EDITION = new MoTechUnitRight(7011, "TEMPLATE_EDITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * REPORT_MANAGEMENT (7010) is listed after TEMPLATE_EDITION (7011). The file order does not
     * follow the ids.
     */
    public static final MoTechUnitRight REPORT_MANAGEMENT = new MoTechUnitRight(7010, "REPORT_MANAGEMENT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7012. It starts a group of three (management, launch, audit) mirrored by the expert
     * rights at 7016–7018.
     */
    public static final MoTechUnitRight GENERATION_STANDARD = new MoTechUnitRight(7012, "GENERATION_STANDARD", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7013, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_GENERATION_STANDARD = new MoTechUnitRight(7013, "LAUNCH_GENERATION_STANDARD", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7014, AUDIT, level 1.
     */
    public static final MoTechUnitRight AUDIT_GENERATION_STANDARD = new MoTechUnitRight(7014, "AUDIT_GENERATION_STANDARD", AUDIT, SINGLE_ACCESS);

    /**
     * Id 7016. Id 7015 is held by GLOBAL_AUDIT_GENERATIONS, declared a few lines below.
     */
    public static final MoTechUnitRight GENERATION_EXPERT = new MoTechUnitRight(7016, "GENERATION_EXPERT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7017, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_GENERATION_EXPERT = new MoTechUnitRight(7017, "LAUNCH_GENERATION_EXPERT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7018, AUDIT.
     */
    public static final MoTechUnitRight AUDIT_GENERATION_EXPERT = new MoTechUnitRight(7018, "AUDIT_GENERATION_EXPERT", AUDIT, SINGLE_ACCESS);

    /**
     * Id 7015 is stored in AUDIT with level 2, unlike the two per-kind audit rights, which store
     * 1.
     */
    public static final MoTechUnitRight GLOBAL_AUDIT_GENERATIONS = new MoTechUnitRight(7015, "GLOBAL_AUDIT_GENERATIONS", AUDIT, BOTH_ACCESS);

    /**
     * Id 7019, LAUNCH.
     */
    public static final MoTechUnitRight GENERATION_REPLAY = new MoTechUnitRight(7019, "GENERATION_REPLAY", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7020 starts the 7020–7024 reporting run, all stored with level 2.
     */
    public static final MoTechUnitRight REPORTING_DELIVERIES = new MoTechUnitRight(7020, "REPORTING_DELIVERIES", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7021. The description is looked up under "desc.REPORTING_OUTPUT_FORMAT".
     */
    public static final MoTechUnitRight REPORTING_OUTPUT_FORMAT = new MoTechUnitRight(7021, "REPORTING_OUTPUT_FORMAT", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7022, MANAGEMENT.
     */
    public static final MoTechUnitRight REPORTING_QUERIES = new MoTechUnitRight(7022, "REPORTING_QUERIES", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7023, access level 2.
     */
    public static final MoTechUnitRight REPORTING_MAILING_LIST = new MoTechUnitRight(7023, "REPORTING_MAILING_LIST", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7024, the last of the 7020 run.
     */
    public static final MoTechUnitRight REPORTING_MAIL_TEMPLATE = new MoTechUnitRight(7024, "REPORTING_MAIL_TEMPLATE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7030, MANAGEMENT with level 1.
     */
    public static final MoTechUnitRight REPORTING_EXPERT_MERGING = new MoTechUnitRight(7030, "REPORTING_EXPERT_MERGING", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7031 starts the book rights, which repeat the management, launch and audit pattern of the
     * generation rights.
     */
    public static final MoTechUnitRight BOOK_STANDARD = new MoTechUnitRight(7031, "BOOK_STANDARD", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7032, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_BOOK_STANDARD = new MoTechUnitRight(7032, "LAUNCH_BOOK_STANDARD", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7033, AUDIT, level 1.
     */
    public static final MoTechUnitRight AUDIT_BOOK_STANDARD = new MoTechUnitRight(7033, "AUDIT_BOOK_STANDARD", AUDIT, SINGLE_ACCESS);

    /**
     * Id 7034, MANAGEMENT.
     */
    public static final MoTechUnitRight BOOK_EXPERT = new MoTechUnitRight(7034, "BOOK_EXPERT", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7035, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_BOOK_EXPERT = new MoTechUnitRight(7035, "LAUNCH_BOOK_EXPERT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7036, AUDIT.
     */
    public static final MoTechUnitRight AUDIT_BOOK_EXPERT = new MoTechUnitRight(7036, "AUDIT_BOOK_EXPERT", AUDIT, SINGLE_ACCESS);

    /**
     * Id 7040 opens the workflow rights, which run to 7046 and resume at 7070.
     */
    public static final MoTechUnitRight WORKFLOW_MANAGEMENT = new MoTechUnitRight(7040, "WORKFLOW_MANAGEMENT", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7041, stored in AUDIT with level 2.
     */
    public static final MoTechUnitRight AUDIT_WORKFLOW = new MoTechUnitRight(7041, "AUDIT_WORKFLOW", AUDIT, BOTH_ACCESS);

    /**
     * Id 7042, a purge right in LAUNCH.
     */
    public static final MoTechUnitRight PURGE_WORKFLOW = new MoTechUnitRight(7042, "PURGE_WORKFLOW", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7043, MANAGEMENT, level 1.
     */
    public static final MoTechUnitRight USER_TASK_LIST_WORKFLOW = new MoTechUnitRight(7043, "USER_TASK_LIST_WORKFLOW", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7044. The arguments wrap onto the next line.
     */
    public static final MoTechUnitRight USER_TASK_LIST_WORKFLOW_EDITION = new MoTechUnitRight(7044, "USER_TASK_LIST_WORKFLOW_EDITION", MANAGEMENT,
            SINGLE_ACCESS);

    /**
     * Id 7045 stores level 2.
     */
    public static final MoTechUnitRight KPI_WORKFLOW = new MoTechUnitRight(7045, "KPI_WORKFLOW", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7046, level 1.
     */
    public static final MoTechUnitRight PRODUCTION_WORKFLOW = new MoTechUnitRight(7046, "PRODUCTION_WORKFLOW", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 7050. The stored name "REPORTER" is the exact translation key.
     */
    public static final MoTechUnitRight REPORTER = new MoTechUnitRight(7050, "REPORTER", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7060, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight REPORTING_LIST_OF_VALUES = new MoTechUnitRight(7060, "REPORTING_LIST_OF_VALUES", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7061. The abbreviated stored name is the key.
     */
    public static final MoTechUnitRight AGGREGATED_PTF_WEIGHT_DEF = new MoTechUnitRight(7061, "AGGREGATED_PTF_WEIGHT_DEF", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7064. No constant here uses 7062 or 7063.
     */
    public static final MoTechUnitRight LAUNCH_ASSET_ALLOCATION_SIMULATION = new MoTechUnitRight(7064, "LAUNCH_ASSET_ALLOCATION_SIMULATION", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 7065, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight ASSET_ALLOCATION_SETTINGS = new MoTechUnitRight(7065, "ASSET_ALLOCATION_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7066, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_ASSET_ALLOCATION = new MoTechUnitRight(7066, "LAUNCH_ASSET_ALLOCATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7067, FOLLOW.
     */
    public static final MoTechUnitRight ASSET_ALLOCATION_FOLLOW_UP = new MoTechUnitRight(7067, "ASSET_ALLOCATION_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 7068, RESULTS.
     */
    public static final MoTechUnitRight ASSET_ALLOCATION_RESULT = new MoTechUnitRight(7068, "ASSET_ALLOCATION_RESULT", RESULTS, SINGLE_ACCESS);

    /**
     * Id 7069, a purge right in LAUNCH.
     */
    public static final MoTechUnitRight PURGE_ASSET_ALLOCATION_RESULT = new MoTechUnitRight(7069, "PURGE_ASSET_ALLOCATION_RESULT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7070 resumes the workflow rights. It is stored in LAUNCH.
     */
    public static final MoTechUnitRight WORKFLOW_PROCESS_RUN = new MoTechUnitRight(7070, "WORKFLOW_PROCESS_RUN", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 7071. The deadline, role and priority rights each come as a pair, one plain and one
     * association right.
     */
    public static final MoTechUnitRight WORKFLOW_DEADLINE = new MoTechUnitRight(7071, "WORKFLOW_DEADLINE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7072. The arguments wrap onto the next line.
     */
    public static final MoTechUnitRight WORKFLOW_DEADLINE_ASSOCIATIONS = new MoTechUnitRight(7072, "WORKFLOW_DEADLINE_ASSOCIATIONS", MANAGEMENT,
            BOTH_ACCESS);

    /**
     * Id 7073, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight WORKFLOW_ROLE = new MoTechUnitRight(7073, "WORKFLOW_ROLE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7074, the association right for the one at 7073.
     */
    public static final MoTechUnitRight WORKFLOW_ROLE_ASSOCIATIONS = new MoTechUnitRight(7074, "WORKFLOW_ROLE_ASSOCIATIONS", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7075, MANAGEMENT.
     */
    public static final MoTechUnitRight WORKFLOW_PRIORITY = new MoTechUnitRight(7075, "WORKFLOW_PRIORITY", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 7076. It closes the workflow run.
     */
    public static final MoTechUnitRight WORKFLOW_PRIORITY_ASSOCIATIONS = new MoTechUnitRight(7076, "WORKFLOW_PRIORITY_ASSOCIATIONS", MANAGEMENT,
            BOTH_ACCESS);

    // =========================================================================
    // OTHERS (s)
    // =========================================================================
    public static final MoTechUnitRight OPTIONS_LANGUAGES = new MoTechUnitRight(8000, "OPTIONS_LANGUAGES", OTHERS, SINGLE_ACCESS);

    /**
     * Id 8001, OTHERS, level 1. Its group label is "group.OTHERS".
     */
    public static final MoTechUnitRight TOOLS_VIEW_SYSTEM_PARAMETERS = new MoTechUnitRight(8001, "TOOLS_VIEW_SYSTEM_PARAMETERS", OTHERS, SINGLE_ACCESS);

    // =========================================================================
    // MANAGEMENT (t)
    // =========================================================================
    public static final MoTechUnitRight IMPORT_STREAM_DEFINITION = new MoTechUnitRight(9000, "IMPORT_STREAM_DEFINITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 9001, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight TRANSCO_DEFINITION = new MoTechUnitRight(9001, "TRANSCO_DEFINITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 9002, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_DATA_IMPORT = new MoTechUnitRight(9002, "LAUNCH_DATA_IMPORT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 9003, stored in AUDIT with level 2.
     */
    public static final MoTechUnitRight AUDIT_FORMATED_DATA = new MoTechUnitRight(9003, "AUDIT_FORMATED_DATA", AUDIT, BOTH_ACCESS);

    /**
     * Id 9005. Id 9004 is not used by any constant in this class.
     */
    public static final MoTechUnitRight PURGE_DATA_IMPORT = new MoTechUnitRight(9005, "PURGE_DATA_IMPORT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 9006. The abbreviated stored name is the key.
     */
    public static final MoTechUnitRight DI_TREATMENT_MGT = new MoTechUnitRight(9006, "DI_TREATMENT_MGT", MANAGEMENT, SINGLE_ACCESS);

    // =========================================================================
    // RESULTS (u)
    // =========================================================================
    public static final MoTechUnitRight LAUNCH_INDEX_CHECK = new MoTechUnitRight(10000, "LAUNCH_INDEX_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 10001, LAUNCH. Its review counterpart is at 10003.
     */
    public static final MoTechUnitRight LAUNCH_PTF_CHECK = new MoTechUnitRight(10001, "LAUNCH_PTF_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * The ids in this section mix the 10000 and 13000 ranges. Rights are matched by id value only.
     */
    public static final MoTechUnitRight LAUNCH_BENCHMARK_CHECK = new MoTechUnitRight(13062, "LAUNCH_BENCHMARK_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 10004. The review right is at 10005.
     */
    public static final MoTechUnitRight LAUNCH_CURRENCY_CHECK = new MoTechUnitRight(10004, "LAUNCH_CURRENCY_CHECK", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13064, paired with the review right at 13065.
     */
    public static final MoTechUnitRight LAUNCH_BENCHMARK_CONSISTENCY_CHECK = new MoTechUnitRight(13064, "LAUNCH_BENCHMARK_CONSISTENCY_CHECK", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 10002, stored in RESULTS.
     */
    public static final MoTechUnitRight REVIEW_INDEX_CHECK = new MoTechUnitRight(10002, "REVIEW_INDEX_CHECK", RESULTS, SINGLE_ACCESS);

    /**
     * Id 13063, paired with the launch right at 13062.
     */
    public static final MoTechUnitRight REVIEW_BENCHMARK_CHECK = new MoTechUnitRight(13063, "REVIEW_BENCHMARK_CHECK", RESULTS, SINGLE_ACCESS);

    /**
     * Id 13065. The arguments wrap onto the next line.
     */
    public static final MoTechUnitRight REVIEW_BENCHMARK_CONSISTENCY_CHECK = new MoTechUnitRight(13065, "REVIEW_BENCHMARK_CONSISTENCY_CHECK", RESULTS,
            SINGLE_ACCESS);

    /**
     * Id 10003, RESULTS.
     */
    public static final MoTechUnitRight REVIEW_PTF_CHECK = new MoTechUnitRight(10003, "REVIEW_PTF_CHECK", RESULTS, SINGLE_ACCESS);

    /**
     * Id 10005, RESULTS, level 1.
     */
    public static final MoTechUnitRight REVIEW_CURRENCY_CHECK = new MoTechUnitRight(10005, "REVIEW_CURRENCY_CHECK", RESULTS, SINGLE_ACCESS);

    // =========================================================================
    // LAUNCH (v)
    // =========================================================================
    public static final MoTechUnitRight LAUNCH_INSTRUMENT_DATA_CHECKS = new MoTechUnitRight(10100, "LAUNCH_INSTRUMENT_DATA_CHECKS", LAUNCH, SINGLE_ACCESS);

    // =========================================================================
    // MANAGEMENT (w)
    // =========================================================================
    public static final MoTechUnitRight INSTRUMENT_DATA_CHECKS_SETTING = new MoTechUnitRight(10101, "INSTRUMENT_DATA_CHECKS_SETTING", MANAGEMENT,
            BOTH_ACCESS);

    // =========================================================================
    // FOLLOW (x)
    // =========================================================================
    public static final MoTechUnitRight INSTRUMENT_DATA_CHECKS_FOLLOW_UP = new MoTechUnitRight(10102, "INSTRUMENT_DATA_CHECKS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    // =========================================================================
    // RESULTS (y)
    // =========================================================================
    public static final MoTechUnitRight INSTRUMENT_DATA_CHECKS_RESULTS = new MoTechUnitRight(10103, "INSTRUMENT_DATA_CHECKS_RESULTS", RESULTS,
            BOTH_ACCESS);

    /**
     * This is one of the longest stored names; NAME has no explicit length here, unlike DESC.
     */
    public static final MoTechUnitRight INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD = new MoTechUnitRight(10104, "INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD",
            RESULTS, SINGLE_ACCESS);

    // =========================================================================
    // Transversal
    // =========================================================================
    public static final MoTechUnitRight CLOSE_AND_APPROVAL_DATE_EDITION = new MoTechUnitRight(11000, "CLOSE_AND_APPROVAL_DATE_EDITION", MANAGEMENT,
            BOTH_ACCESS);

    /**
     * Id 11001 stores level 1, unlike the edition rights beside it.
     */
    public static final MoTechUnitRight ACCESS_TO_ALL_RESULTS = new MoTechUnitRight(11001, "ACCESS_TO_ALL_RESULTS", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 11002, MANAGEMENT.
     */
    public static final MoTechUnitRight ELEMENTARY_RESULTS_DELETION = new MoTechUnitRight(11002, "ELEMENTARY_RESULTS_DELETION", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 11003, level 1.
     */
    public static final MoTechUnitRight ACCESS_TO_ALL_GIPS_RESULTS = new MoTechUnitRight(11003, "ACCESS_TO_ALL_GIPS_RESULTS", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 11004. The name is on the first line and the group on the next.
     */
    public static final MoTechUnitRight PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION = new MoTechUnitRight(11004, "PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION",
            MANAGEMENT, BOTH_ACCESS);

    // =========================================================================
    // MANAGEMENT (z)
    // =========================================================================
    public static final MoTechUnitRight GIPS_FIRM_DASHBOARD = new MoTechUnitRight(13000, "GIPS_FIRM_DASHBOARD", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13010 starts the 13010–13018 run. The ids in between are declared in order.
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_DASHBOARD = new MoTechUnitRight(13010, "GIPS_COMPOSITE_DASHBOARD", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13011, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_COMPOSITION = new MoTechUnitRight(13011, "GIPS_COMPOSITE_COMPOSITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13012. Its description key is "desc.GIPS_COMPOSITE_LANGUAGE".
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_LANGUAGE = new MoTechUnitRight(13012, "GIPS_COMPOSITE_LANGUAGE", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13013, level 2.
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_DATA = new MoTechUnitRight(13013, "GIPS_COMPOSITE_DATA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13014, level 2.
     */
    public static final MoTechUnitRight GIPS_DISCLOSURES_CREATION = new MoTechUnitRight(13014, "GIPS_DISCLOSURES_CREATION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13015. The abbreviated stored name is the key.
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_ASSOC_BMK = new MoTechUnitRight(13015, "GIPS_COMPOSITE_ASSOC_BMK", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13016 stores level 1.
     */
    public static final MoTechUnitRight GIPS_VIEW_PTF_COMPOSITES = new MoTechUnitRight(13016, "GIPS_VIEW_PTF_COMPOSITES", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 13017, level 1.
     */
    public static final MoTechUnitRight GIPS_VIEW_PORTF_FIRM_ASSOC = new MoTechUnitRight(13017, "GIPS_VIEW_PORTF_FIRM_ASSOC", MANAGEMENT, SINGLE_ACCESS);
    
    /**
     * Id 13018, level 2, the last of this run.
     */
    public static final MoTechUnitRight GIPS_COMPOSITE_STRATEGY = new MoTechUnitRight(13018, "GIPS_COMPOSITE_STRATEGY", MANAGEMENT, BOTH_ACCESS);
    

    // =========================================================================
    // LAUNCH (aa)
    // =========================================================================
    public static final MoTechUnitRight LAUNCH_GIPS_CHECK = new MoTechUnitRight(13001, "LAUNCH_GIPS_CHECK", LAUNCH, SINGLE_ACCESS);

    // =========================================================================
    // RESULTS (ab)
    // =========================================================================
    public static final MoTechUnitRight REVIEW_GIPS_CHECK = new MoTechUnitRight(13002, "REVIEW_GIPS_CHECK", RESULTS, SINGLE_ACCESS);

    // =========================================================================
    // LAUNCH (ac)
    // =========================================================================
    public static final MoTechUnitRight LAUNCH_GIPS_PORTFOLIO_RETURNS = new MoTechUnitRight(13030, "LAUNCH_GIPS_PORTFOLIO_RETURNS", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13031, FOLLOW.
     */
    public static final MoTechUnitRight GIPS_PORTFOLIO_RETURNS_FOLLOW_UP = new MoTechUnitRight(13031, "GIPS_PORTFOLIO_RETURNS_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    /**
     * Id 13032, a purge right in LAUNCH.
     */
    public static final MoTechUnitRight PURGE_GIPS_PORTFOLIO_RETURNS_RESULT = new MoTechUnitRight(13032, "PURGE_GIPS_PORTFOLIO_RETURNS_RESULT", LAUNCH,
            SINGLE_ACCESS);

    /**
     * Id 13042 is listed before 13033. Ids are not in file order.
     */
    public static final MoTechUnitRight PURGE_GIPS_PORTFOLIO_RETURNS_FOLLOW_UP = new MoTechUnitRight(13042, "PURGE_GIPS_PORTFOLIO_RETURNS_FOLLOW_UP",
            FOLLOW, SINGLE_ACCESS);

    /**
     * Id 13033, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_GIPS_CALCULATION = new MoTechUnitRight(13033, "LAUNCH_GIPS_CALCULATION", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13034, FOLLOW.
     */
    public static final MoTechUnitRight GIPS_CALCULATION_FOLLOW_UP = new MoTechUnitRight(13034, "GIPS_CALCULATION_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    /**
     * Id 13035, LAUNCH.
     */
    public static final MoTechUnitRight PURGE_GIPS_CALCULATION_RESULT = new MoTechUnitRight(13035, "PURGE_GIPS_CALCULATION_RESULT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13043, the follow-up for the purge right at 13035.
     */
    public static final MoTechUnitRight PURGE_GIPS_CALCULATION_FOLLOW_UP = new MoTechUnitRight(13043, "PURGE_GIPS_CALCULATION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    // =========================================================================
    // RESULTS (ad)
    // =========================================================================
    public static final MoTechUnitRight GIPS_PORTFOLIO_RETURNS = new MoTechUnitRight(13036, "GIPS_PORTFOLIO_RETURNS", RESULTS, BOTH_ACCESS);

    // =========================================================================
    // MANAGEMENT (ae)
    // =========================================================================
    public static final MoTechUnitRight GIPS_SETTINGS = new MoTechUnitRight(13037, "GIPS_SETTINGS", MANAGEMENT, BOTH_ACCESS);

    // =========================================================================
    // RESULTS (af)
    // =========================================================================
    public static final MoTechUnitRight GIPS_RESULTS = new MoTechUnitRight(13038, "GIPS_RESULTS", RESULTS, SINGLE_ACCESS);

    /**
     * Id 13051 stores level 2, while the other results rights in this block store 1.
     */
    public static final MoTechUnitRight GIPS_AUM_RESULTS = new MoTechUnitRight(13051, "GIPS_AUM_RESULTS", RESULTS, BOTH_ACCESS);
    
    /**
     * Id 13052, RESULTS.
     */
    public static final MoTechUnitRight GIPS_HISTORICAL_RESULTS = new MoTechUnitRight(13052, "GIPS_HISTORICAL_RESULTS", RESULTS, SINGLE_ACCESS);


    /**
     * Id 13046 is declared after 13052. Only the value identifies it.
     */
    public static final MoTechUnitRight GIPS_RESULTS_AT_PTF_LEVEL = new MoTechUnitRight(13046, "GIPS_RESULTS_AT_PTF_LEVEL", RESULTS, SINGLE_ACCESS);
    
    
    // =========================================================================
    // LAUNCH (ag)
    // =========================================================================
    public static final MoTechUnitRight LAUNCH_GIPS_AUM = new MoTechUnitRight(13039, "LAUNCH_GIPS_AUM", RESULTS, SINGLE_ACCESS);

    // =========================================================================
    // FOLLOW (ah)
    // =========================================================================
    public static final MoTechUnitRight GIPS_AUM_CALCULATION_FOLLOW_UP = new MoTechUnitRight(13040, "GIPS_AUM_CALCULATION_FOLLOW_UP", FOLLOW,
            SINGLE_ACCESS);

    // =========================================================================
    // LAUNCH (ai)
    // =========================================================================
    public static final MoTechUnitRight PURGE_GIPS_AUM_RESULT = new MoTechUnitRight(13041, "PURGE_GIPS_AUM_RESULT", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13044, FOLLOW.
     */
    public static final MoTechUnitRight PURGE_GIPS_AUM_FOLLOW_UP = new MoTechUnitRight(13044, "PURGE_GIPS_AUM_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);

    // =========================================================================
    // MANAGEMENT (aj)
    // =========================================================================
    public static final MoTechUnitRight REPORTING_TAG_GIPS = new MoTechUnitRight(13045, "REPORTING_TAG_GIPS", MANAGEMENT, BOTH_ACCESS);

    // =========================================================================
    // MANAGEMENT (ak)
    // =========================================================================
    public static final MoTechUnitRight GIPS_LOCKING_DATE_EDITION = new MoTechUnitRight(13048, "GIPS_LOCKING_DATE_EDITION", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13049 stores level 1, while the locking-date right above stores 2.
     */
    public static final MoTechUnitRight GIPS_APPROVAL_DATE_EDITION = new MoTechUnitRight(13049, "GIPS_APPROVAL_DATE_EDITION", MANAGEMENT, SINGLE_ACCESS);

    // =========================================================================
    // AUDIT (al)
    // =========================================================================
    public static final MoTechUnitRight AUDIT_LOG = new MoTechUnitRight(13050, "AUDIT_LOG", AUDIT, SINGLE_ACCESS);
    
    /**
     * Without a public modifier, this constant is visible only inside com.brabetor.metamodel.tech. It
     * is still created and added to the builder when the class initialises.
     */
    static final MoTechUnitRight WEB_PORTAL = new MoTechUnitRight(13060, "WEB_PORTAL", MANAGEMENT, SINGLE_ACCESS);
    
    /**
     * This constant is package-private like WEB_PORTAL, yet it is registered all the same.
     */
    static final MoTechUnitRight B_PORTAL_EDIT_MODE = new MoTechUnitRight(13067, "B_PORTAL_EDIT_MODE", MANAGEMENT, SINGLE_ACCESS);

    /**
     * Id 13061, declared after 13067.
     */
    public static final MoTechUnitRight CURRENCY_SCHEMA = new MoTechUnitRight(13061, "CURRENCY_SCHEMA", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13066, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight PORTFOLIO_MANAGER = new MoTechUnitRight(13066, "PORTFOLIO_MANAGER", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 13070. The stored name is used as the key unchanged.
     */
    public static final MoTechUnitRight IA_DEPENDENCY_ENTITY_RESOLVER = new MoTechUnitRight(13070, "IA_DEPENDENCY_ENTITY_RESOLVER", MANAGEMENT, BOTH_ACCESS);

    /**
     * Id 13071, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_VOLATILITY_EFFECT = new MoTechUnitRight(13071, "LAUNCH_VOLATILITY_EFFECT", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13072, stored in FOLLOW.
     */
    public static final MoTechUnitRight REVIEW_VOLATILITY_EFFECT = new MoTechUnitRight(13072, "REVIEW_VOLATILITY_EFFECT", FOLLOW, SINGLE_ACCESS); 
    
    /**
     * Id 13073, LAUNCH.
     */
    public static final MoTechUnitRight PURGE_VOLATILITY_DURATION = new MoTechUnitRight(13073, "PURGE_VOLATILITY_DURATION", LAUNCH, SINGLE_ACCESS);
    /**
     * The group is FOLLOW while its DURATION counterpart is LAUNCH. Each right stores exactly the
     * group passed here.
     */
    public static final MoTechUnitRight PURGE_VOLATILITY_SURFACE = new MoTechUnitRight(13074, "PURGE_VOLATILITY_SURFACE", FOLLOW, SINGLE_ACCESS);
    
    /**
     * Id 13075, LAUNCH, level 1.
     */
    public static final MoTechUnitRight PURGE_VOLATILITY_DURATION_FOLLOW_UP = new MoTechUnitRight(13075, "PURGE_VOLATILITY_DURATION_FOLLOW_UP", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13076, LAUNCH, level 1.
     */
    public static final MoTechUnitRight PURGE_VOLATILITY_SURFACE_FOLLOW_UP = new MoTechUnitRight(13076, "PURGE_VOLATILITY_SURFACE_FOLLOW_UP", LAUNCH, SINGLE_ACCESS);

    /**
     * Id 13077, MANAGEMENT.
     */
    public static final MoTechUnitRight VIEW_VOLATILITY_DURATION = new MoTechUnitRight(13077, "VIEW_VOLATILITY_DURATION", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13078, MANAGEMENT.
     */
    public static final MoTechUnitRight VIEW_VOLATILITY_SURFACE = new MoTechUnitRight(13078, "VIEW_VOLATILITY_SURFACE", MANAGEMENT, SINGLE_ACCESS);
    
    /**
     * Id 13079 stores level 2.
     */
    public static final MoTechUnitRight FUND_UNIVERSE_ANALYSIS_MANAGEMENT = new MoTechUnitRight(13079, "FUND_UNIVERSE_ANALYSIS_MANAGEMENT", MANAGEMENT, BOTH_ACCESS);
    /**
     * Id 13080 stores level 1, while its management sibling at 13079 stores 2.
     */
    public static final MoTechUnitRight FUND_UNIVERSE_ANALYSIS_CALCULATION = new MoTechUnitRight(13080, "FUND_UNIVERSE_ANALYSIS_CALCULATION", MANAGEMENT, SINGLE_ACCESS);
    
    /**
     * Id 13086 is listed before 13083–13085.
     */
    public static final MoTechUnitRight LAUNCH_RECALCULATE_VALUATIONS = new MoTechUnitRight(13086, "LAUNCH_RECALCULATE_VALUATIONS", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13083 is declared after 13086. Ordering in the file carries no meaning.
     */
    public static final MoTechUnitRight LAUNCH_RIMES_VALIDATION = new MoTechUnitRight(13083, "LAUNCH_RIMES_VALIDATION", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13084, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight SECURITIZATION_SETTINGS = new MoTechUnitRight(13084, "SECURITIZATION_SETTINGS", MANAGEMENT, BOTH_ACCESS);
    /**
     * This constant is package-private; the right exists in the builder but can be referenced
     * directly only from this package.
     */
    static final MoTechUnitRight PURCHASED_SERVICES = new MoTechUnitRight(13085, "PURCHASED_SERVICES", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 13090, MANAGEMENT, level 2.
     */
    public static final MoTechUnitRight DE_FORMAT_DEFINITION = new MoTechUnitRight(13090, "DE_FORMAT_DEFINITION", MANAGEMENT, BOTH_ACCESS);
    /**
     * Id 13091, LAUNCH, level 1.
     */
    public static final MoTechUnitRight DE_FORMAT_VIEWER = new MoTechUnitRight(13091, "DE_FORMAT_VIEWER", LAUNCH, SINGLE_ACCESS);
    
    /**
     * Id 13100, LAUNCH.
     */
    public static final MoTechUnitRight CHECK_RETURN_CONSISTENCY = new MoTechUnitRight(13100, "CHECK_RETURN_CONSISTENCY", LAUNCH, SINGLE_ACCESS);
    
    /**
     * Id 13101, MANAGEMENT.
     */
    public static final MoTechUnitRight PERIOD_MANAGEMENT = new MoTechUnitRight(13101, "PERIOD_MANAGEMENT", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 13102, level 2.
     */
    public static final MoTechUnitRight GIPS_RETURN_SETTINGS = new MoTechUnitRight(13102, "GIPS_RETURN_SETTINGS", MANAGEMENT, BOTH_ACCESS);
    /**
     * Id 13103, the association right for the one at 13102.
     */
    public static final MoTechUnitRight GIPS_RETURN_SETTINGS_ASSOC = new MoTechUnitRight(13103, "GIPS_RETURN_SETTINGS_ASSOC", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 13104, level 2.
     */
    public static final MoTechUnitRight EXTENDED_DATA_MANAGEMENT = new MoTechUnitRight(13104, "EXTENDED_DATA_MANAGEMENT", MANAGEMENT, BOTH_ACCESS);
    /**
     * Id 13105, level 2.
     */
    public static final MoTechUnitRight SETTINGS_MANAGEMENT = new MoTechUnitRight(13105, "SETTINGS_MANAGEMENT", MANAGEMENT, BOTH_ACCESS);
    
    /**
     * Id 13106, LAUNCH.
     */
    public static final MoTechUnitRight MIXED_SOURCES_ANALYTICS_GENERATION = new MoTechUnitRight(13106, "MIXED_SOURCES_ANALYTICS_GENERATION", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13107, level 1.
     */
    public static final MoTechUnitRight SOURCE_SETTINGS = new MoTechUnitRight(13107, "SOURCE_SETTINGS", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13108, level 1.
     */
    public static final MoTechUnitRight MIXED_SOURCE_MANAGEMENT = new MoTechUnitRight(13108, "MIXED_SOURCE_MANAGEMENT", MANAGEMENT, SINGLE_ACCESS);
    
    /**
     * Id 13109, LAUNCH.
     */
    public static final MoTechUnitRight LAUNCH_CHAINING = new MoTechUnitRight(13109, "LAUNCH_CHAINING", LAUNCH, SINGLE_ACCESS);
    /**
     * This purge right and its follow-up use BOTH_ACCESS, unlike the other purge rights, which use
     * SINGLE_ACCESS.
     */
    public static final MoTechUnitRight PURGE_CHAINING_RESULTS = new MoTechUnitRight(13110, "PURGE_CHAINING_RESULTS", LAUNCH, BOTH_ACCESS);
    /**
     * Id 13111 stores level 2, like the purge right at 13110.
     */
    public static final MoTechUnitRight PURGE_CHAINING_RESULTS_FOLLOW_UP = new MoTechUnitRight(13111, "PURGE_CHAINING_RESULTS_FOLLOW_UP", FOLLOW, BOTH_ACCESS);
    /**
     * Id 13112, LAUNCH, level 1.
     */
    public static final MoTechUnitRight UPDATE_FACTSET_PORTFOLIO_FLAG = new MoTechUnitRight(13112, "UPDATE_FACTSET_PORTFOLIO_FLAG", LAUNCH, SINGLE_ACCESS);
    
    /**
     * Id 13113. Its purge and follow-up rights are at 13124 and 13125.
     */
    public static final MoTechUnitRight LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE = new MoTechUnitRight(13113, "LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE", LAUNCH, SINGLE_ACCESS);
    
    
    /**
     * Id 13114 opens the 13114–13123 portal run. Every right in it is MANAGEMENT with level 1.
     */
    public static final MoTechUnitRight PORTAL_DASHBOARD = new MoTechUnitRight(13114, "PORTAL_DASHBOARD", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13115.
     */
    public static final MoTechUnitRight PORTAL_DRILL_DOWN = new MoTechUnitRight(13115, "PORTAL_DRILL_DOWN", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13116.
     */
    public static final MoTechUnitRight PORTAL_COMPARE = new MoTechUnitRight(13116, "PORTAL_COMPARE", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13117.
     */
    public static final MoTechUnitRight PORTAL_REPORTING = new MoTechUnitRight(13117, "PORTAL_REPORTING", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13118.
     */
    public static final MoTechUnitRight PORTAL_EXPORT = new MoTechUnitRight(13118, "PORTAL_EXPORT", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13119.
     */
    public static final MoTechUnitRight PORTAL_TRENDS = new MoTechUnitRight(13119, "PORTAL_TRENDS", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13120.
     */
    public static final MoTechUnitRight PORTAL_SETTINGS = new MoTechUnitRight(13120, "PORTAL_SETTINGS", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13121.
     */
    public static final MoTechUnitRight PORTAL_DRILL_LAYOUT_MANAGEMENT = new MoTechUnitRight(13121, "PORTAL_DRILL_LAYOUT_MANAGEMENT", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13122.
     */
    public static final MoTechUnitRight PORTAL_COMPONENTS_SETTINGS = new MoTechUnitRight(13122, "PORTAL_COMPONENTS_SETTINGS", MANAGEMENT, SINGLE_ACCESS);
    /**
     * Id 13123, the last of the portal run.
     */
    public static final MoTechUnitRight PORTAL_DASHBOARD_PUSH = new MoTechUnitRight(13123, "PORTAL_DASHBOARD_PUSH", MANAGEMENT, SINGLE_ACCESS);


    /**
     * This constant and the next one are the last rights declared. Any new right goes below them
     * but above the nested class, and it still initialises after builder because it comes later in
     * the text.
     */
    public static final MoTechUnitRight PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS = new MoTechUnitRight(13124, "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS", LAUNCH, SINGLE_ACCESS);
    /**
     * Id 13125 is stored in FOLLOW. It is the follow-up for the purge right at 13124.
     */
    public static final MoTechUnitRight PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP = new MoTechUnitRight(13125, "PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP", FOLLOW, SINGLE_ACCESS);
    
    
    /**
     * MoTechUnitRight is a managed object of the TechUnitRight type. Constructing one has the side
     * effect of adding it to the shared builder, so instances are meant to be created only as the
     * static constants of the outer class.
     */
    public static class MoTechUnitRight extends WritableManagedObject {
        /**
         * This is a key created through the shared key-info generator and typed to this class. The
         * field is mutable, so reassigning it would change the key seen by every user.
         */
        public static KeyInfo<MoTechUnitRight> USER_RIGHT_ON_CODE_FIELD = TypeKeyInfoGenerator.createKey();

        /**
         * The id must be unique across all rights because ID is the type's key. accessLevel must
         * not be null because ACCESS_LEVEL rejects null.
         */
        public MoTechUnitRight(int id, String name, String group, Integer accessLevel) {
            // Binding to INSTANCE ties the object to the type whose fields ID, NAME, GROUP and
            // ACCESS_LEVEL are set just below. DESC is left unset.
            super(INSTANCE);
            set(ID, id);
            set(NAME, name);
            set(GROUP, group);
            set(ACCESS_LEVEL, accessLevel);

            // Registration happens last, after all four fields are set, so the builder never holds
            // a right whose id or name is missing.
            builder.add(this);
        }

        /**
         * The id is returned boxed. It is always non-null for objects made by this constructor,
         * since it comes from a primitive int.
         */
        public Integer getId() {
            // Reads back the value that the constructor stored with set(ID, id). For
            // NO_RIGHT_DEFINED this returns -1.
            return get(ID);
        }

    }
}
