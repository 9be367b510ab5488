/*
 * Builds a fixed table from integer audit entity type ids to the perimeter types whose audit logs
 * apply to each id, and answers two queries on it. The static block calls one register method per
 * entity kind. Each of those methods appends fresh AuditPerimeter objects under its id through
 * MultiValuesHashMap.add, and paired kinds such as portfolio and portfolio group reuse one helper
 * with two ids. The JVM runs the static block once, during class initialization, before get or
 * getAll can run from outside the class, so callers see the finished table. get turns one id's
 * perimeters into their managed objects in a sorted set with duplicates removed, while getAll
 * gathers the managed objects of every registration into one list.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Static registry mapping each audit entity type id to the audit perimeters shown for it; it is
 * filled once in the static initializer and only read afterwards.
 */
public class AuditLogsMatrix {

    /**
     * One key holds several perimeters in insertion order; the same perimeter type may be
     * registered under several ids (MO_OST under 3 and 11, MO_CROSS_HOLDINGS under 58, 60 and 73),
     * each with its own AuditPerimeter instance.
     */
    private static final MultiValuesHashMap<Integer, AuditPerimeter> auditPerimeterByEntityTypeId = new MultiValuesHashMap<>();

    static {
        // Registration order only sets the order of values returned by getAll; get re-sorts its
        // result, so reordering these calls changes nothing there.
        registerPortfolio();
        // Passing 13 to the shared helper gives the portfolio group the same 16 perimeter types as
        // the portfolio. Each one is a new AuditPerimeter instance, so no object is shared between
        // ids 1 and 13.
        registerPortfolioGroup();

        // Shares (11) have their own list rather than a shared helper. Its MO_OST entry is the
        // same perimeter type that instruments (3) register.
        registerShare();

        // Each helper-based pair must call its helper exactly once per id, because each call
        // appends its whole list again rather than replacing anything.
        registerBenchmark();
        registerBenchmarkGroup();

        registerIndex();
        registerIndexGroup();

        // Instruments (3) carry the second-longest single list, with 12 perimeters, after the
        // portfolio helper's 16.
        registerInstrument();
        registerCurrency();

        registerClassification();

        // Fees are keyed under 69. Their association perimeters are separate constants from the
        // fee-association perimeters registered on the portfolio, share and composite side.
        registerFees();

        registerYieldCurves();
        registerYieldCurvesGroup();

        registerDisclosuresAndFootNotes();

        // Firm (58) is the only single-id kind that shares a perimeter type, MO_CROSS_HOLDINGS,
        // with a helper-based pair (composites 60 and 73).
        registerFirm();
        registerComposite();
        registerCompositeGroup();

        // Across all register methods each id is written by exactly one method (or one helper
        // call), so an id's list never mixes entries from two entity kinds.
        registerGipsDisclosures();
        registerManagementComments();
        registerPortfolioManager();
        registerInstrumentCheckRule();
        registerInstrumentCheckTemplate();
        // Composite strategy (110) gets only MO_COMPOSITE_STRATEGY. The strategy association
        // perimeter belongs to the composite helper instead.
        registerCompositeStrategy();
    }

    /**
     * This method sits first in the file but is invoked near the end of the static block; only the
     * call order inside the block matters for the table.
     */
    private static void registerManagementComments() {
        // Id 650 gets two perimeters: this characteristics entry first, then the association entry
        // below.
        auditPerimeterByEntityTypeId.add(650, new AuditPerimeter(TAuditPerimeterTypeType.MO_MANAGEMENT_COMMENT_CHARAC));
        auditPerimeterByEntityTypeId.add(650, new AuditPerimeter(TAuditPerimeterTypeType.MO_MANAGEMENT_COMMENT_ASSOC));
    }

    /**
     * Wrapper whose only job is to pin the portfolio id; the perimeter list itself lives in the
     * helper.
     */
    private static void registerPortfolio() {
        // Portfolio (1) and portfolio group (13) share one helper, so a perimeter added to it
        // appears for both ids.
        registerForPortfolioAndPortfolioGroup(1);
    }

    private static void registerPortfolioGroup() {
        registerForPortfolioAndPortfolioGroup(13);
    }

    /**
     * Every entry here is added under the given id; calling this twice with the same id would
     * register each perimeter twice for it.
     */
    private static void registerForPortfolioAndPortfolioGroup(int tAuditEntityTypeId) {
        // Sixteen add calls follow, all under the same id. Each creates a new AuditPerimeter from
        // one TAuditPerimeterTypeType constant.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_CHARAC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_TYPOGEN));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_VERSIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_MEMBERSHIPS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_NAV));
        // Holdings and transactions are registered as perimeters of the portfolio and of the
        // portfolio group, not under ids of their own.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_HOLDING));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_TRANSACTION));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_FEES_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTF_EXCEPTIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTF_CONFIGURATION));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_RETURNS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_COMPOSITE_ASSOC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_FIRM_ASSOC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_LANGUAGES));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_LIFE_PERIODS));
        // The last entry of the helper; with 1 and 13 both calling it, these 16 adds run twice,
        // giving 32 registrations.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_VALIDATION_STATE));
    }

    /**
     * All seven share perimeters use the literal id 11 directly, so changing that id means editing
     * each call.
     */
    private static void registerShare() {
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTF_SHARE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTF_SHARE_NAV));
        // MO_OST is also added under instruments (3). get(11) and get(3) each return its managed
        // object, and getAll lists it twice.
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_OST));
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_SHARE_FEES_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTF_SHARE_BACK_END_LOAD));
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_SHARE_SOURCES));
        auditPerimeterByEntityTypeId.add(
                11,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_SHARE_BACKFILL_SETTINGS));
    }

    private static void registerBenchmark() {
        // Benchmark (2) and benchmark group (15) share the same perimeter list through this
        // helper.
        registerForBenchmarkAndBenchmarkGroup(2);
    }

    private static void registerBenchmarkGroup() {
        registerForBenchmarkAndBenchmarkGroup(15);
    }

    /**
     * Four perimeters per call. Calls with 2 and 15 yield 8 registrations, each under its own id.
     */
    private static void registerForBenchmarkAndBenchmarkGroup(int tAuditEntityTypeId) {
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_BENCHMARK_CHARAC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_BENCHMARK_TYPOGEN));
        // This is the benchmark side of benchmark-composite links; the composite helper registers
        // MO_COMPOSITE_BENCHMARK_ASSOCIATIONS separately.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_BENCHMARK_COMPOSITES_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_BENCHMARK_CONFIGURATION));
    }

    private static void registerIndex() {
        // Index (4) and index group (52) share the same perimeter list through this helper.
        registerForIndexAndIndexGroup(4);
    }

    private static void registerIndexGroup() {
        registerForIndexAndIndexGroup(52);
    }

    /**
     * Four perimeters per call for index (4) and index group (52).
     */
    private static void registerForIndexAndIndexGroup(int tAuditEntityTypeId) {
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INDEX_CHARAC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INDEX_VALUATIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INDEX_COMPOSITIONS));
        // Peer groups are audited only as part of the index and index group lists here.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PEER_GROUP));
    }

    /**
     * Instrument perimeters are added one by one under the literal 3, which is also the key where
     * MO_OST appears a second time.
     */
    private static void registerInstrument() {
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTRUMENT_CHARAC));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTRUMENT_TYPOGEN));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTR_EXCEPTIONS));
        // Same perimeter type as the share entry under 11, but a separate AuditPerimeter object.
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_OST));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_PRICES));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_RISK_NUMBERS));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_EXTENDED_RISK_NUMBERS));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_EXTERNAL_INDICATORS));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_ADDITIONAL_SECURITY_CODES));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_CASH_FLOWS));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_BASKET));
        auditPerimeterByEntityTypeId.add(
                3,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_PROXY));
    }

    /**
     * Currency (19) has a single perimeter, so get(19) returns a set with at most one element.
     */
    private static void registerCurrency() {
        auditPerimeterByEntityTypeId.add(
                19,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_EXCHANGE_RATE));
    }

    /**
     * Classification (42) likewise has a single perimeter.
     */
    private static void registerClassification() {
        auditPerimeterByEntityTypeId.add(
                42,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_CLASSIFICATION_CHARAC));
    }

    /**
     * Four fee perimeters, all under the literal 69.
     */
    private static void registerFees() {
        auditPerimeterByEntityTypeId.add(
                69,
                new AuditPerimeter(TAuditPerimeterTypeType.MO_FEE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                69,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FEE_COMPOSITES_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                69,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FEE_PORTFOLIOS_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                69,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FEE_SHARE_ASSOCIATIONS));
    }

    private static void registerYieldCurves() {
        // Yield curves (48) and yield curves group (49) share the same perimeter list through this
        // helper.
        registerForYieldCurvesAndYieldCurvesGroup(48);
    }

    private static void registerYieldCurvesGroup() {
        registerForYieldCurvesAndYieldCurvesGroup(49);
    }

    /**
     * Two perimeters per call; yield curves (48) and their group (49) get both.
     */
    private static void registerForYieldCurvesAndYieldCurvesGroup(int tAuditEntityTypeId) {
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_YIELD_CURVE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_YIELDS));
    }

    /**
     * Disclosures and footnotes (21) get characteristics, association and reporting-tag
     * perimeters.
     */
    private static void registerDisclosuresAndFootNotes() {
        auditPerimeterByEntityTypeId.add(
                21,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_DISCLOSURES_FOOTNOTES_CHARAC));
        auditPerimeterByEntityTypeId.add(
                21,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_DISCLOSURES_FOOTNOTES_ASSOC));
        auditPerimeterByEntityTypeId.add(
                21,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_DISCLOSURES_FOOTNOTES_REPORTING_TAG));
    }

    /**
     * Six firm perimeters under 58.
     */
    private static void registerFirm() {
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FIRM_CHARAC));
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_AUM));
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FIRM_DISCLOSURES_ASSOC));
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FIRM_SETTINGS));
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_FIRM_PORTFOLIO_ASSOC));
        // MO_CROSS_HOLDINGS is also added inside the composite helper, so it is registered three
        // times in total: under 58, 60 and 73.
        auditPerimeterByEntityTypeId.add(
                58,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_CROSS_HOLDINGS));
    }

    private static void registerComposite() {
        // Composite (60) and composite group (73) share the same perimeter list through this
        // helper.
        registerForCompositeAndCompositeGroup(60);
    }

    private static void registerCompositeGroup() {
        registerForCompositeAndCompositeGroup(73);
    }

    /**
     * Eleven perimeters per call. Composites (60) and composite groups (73) together account for
     * 22 registrations.
     */
    private static void registerForCompositeAndCompositeGroup(int tAuditEntityTypeId) {
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_TYPOGEN));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_VERSIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_MEMBERSHIPS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_BENCHMARK_ASSOCIATIONS));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_FEES_ASSOCIATIONS));
        // This association constant differs from MO_GIPS_DISCLOSURE_ASSOC, which the GIPS
        // disclosure kind (65) registers.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_GIPS_COMPOSITE_GIPS_DISCLOSURE_ASSOC));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_REPORTING_CURRENCIES));
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_THRESHOLD));
        // The same perimeter type is also registered for firm (58), so it shows up under either
        // entity.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_CROSS_HOLDINGS));
        // Links composites to strategies; the strategy entity itself is keyed separately under
        // 110.
        auditPerimeterByEntityTypeId.add(
                tAuditEntityTypeId,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_STRATEGY_ASSOC));
    }

    /**
     * GIPS disclosures (65) get three perimeters, mirroring the disclosures-and-footnotes kind
     * under 21 but with different constants.
     */
    private static void registerGipsDisclosures() {
        auditPerimeterByEntityTypeId.add(
                65,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_DISCLOSURE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                65,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_GIPS_DISCLOSURE_ASSOC));
        auditPerimeterByEntityTypeId.add(
                65,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_DISCLOSURE_REPORTING_TAG));
    }

    /**
     * Portfolio managers (94) get characteristics and association perimeters.
     */
    private static void registerPortfolioManager() {
        auditPerimeterByEntityTypeId.add(
                94,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_MANAGER_CHARAC));
        auditPerimeterByEntityTypeId.add(
                94,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_PORTFOLIO_MANAGER_ASSOC));
    }

    /**
     * Instrument check rules (106) get characteristics and acknowledgement perimeters.
     */
    private static void registerInstrumentCheckRule() {
        auditPerimeterByEntityTypeId.add(
                106,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTRUMENT_CHECK_RULE_CHARAC));
        auditPerimeterByEntityTypeId.add(
                106,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTRUMENT_CHECK_ACK));
    }

    /**
     * Instrument check templates (107) have a single perimeter.
     */
    private static void registerInstrumentCheckTemplate() {
        auditPerimeterByEntityTypeId.add(
                107,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_INSTRUMENT_CHECK_TEMPLATE_CHARAC));
    }

    /**
     * Composite strategies (110) have a single perimeter.
     */
    private static void registerCompositeStrategy() {
        auditPerimeterByEntityTypeId.add(
                110,
                new AuditPerimeter(
                        TAuditPerimeterTypeType.MO_COMPOSITE_STRATEGY));
    }

    /**
     * Returns the perimeter managed objects for one entity type, sorted by external name and then
     * id. Entries that compare equal on both keys are kept once.
     */
    public static SortedSet<ManagedObject> get(Integer entityTypeId) {

        // Ordered by external name, then by id
        SortedSet<ManagedObject> auditPerimeters = new TreeSet<ManagedObject>((tAuditPerimeterType1, tAuditPerimeterType2) -> {
            // Both fields are cast without null checks; a perimeter object with a missing external
            // name or id makes the comparison fail while the set is being filled.
            int compare = ((String) tAuditPerimeterType1.get((Field) TAuditPerimeterTypeType.EXT_NAME))
                    .compareTo((String) tAuditPerimeterType2.get((Field) TAuditPerimeterTypeType.EXT_NAME));
            // The id breaks ties, so two perimeter types with the same external name but different
            // ids both stay in the set instead of being merged.
            if (compare == 0) {
                // Example: two perimeters both named "Prices", with ids 7 and 12, give a negative
                // result here, so id 7 comes first. Only an equal name and an equal id make the
                // set drop the second one.
                return ((Integer) tAuditPerimeterType1.get((Field) TAuditPerimeterTypeType.ID)).compareTo((Integer) tAuditPerimeterType2.get((Field) TAuditPerimeterTypeType.ID));
            }
            // When names differ, the String.compareTo result decides, and it is case-sensitive.
            // "Zeta" sorts before "alpha" because 'Z' (90) is below 'a' (97).
            return compare;
        });

        // The result of the lookup is iterated directly, so this method relies on what
        // MultiValuesHashMap.get returns for an id that was never registered.
        List<AuditPerimeter> registeredPerimeters = auditPerimeterByEntityTypeId.get(entityTypeId);
        // Each registration contributes the managed object from its getTAuditPerimeterTypeMo.
        // TreeSet.add silently ignores an object that compares equal to one already present, so
        // get(1) yields at most 16 elements.
        for (AuditPerimeter auditPerimeter : registeredPerimeters) {
            // The comparator runs during these adds, so a failing cast or null field surfaces
            // inside this loop rather than at construction.
            auditPerimeters.add(auditPerimeter.getTAuditPerimeterTypeMo());
        }
        // A new TreeSet is built on every call, so adding to or removing from it does not change
        // the lists in the registry map.
        return auditPerimeters;
    }

    /**
     * Returns every registered perimeter across all entity types, in registration order and
     * without removing duplicates, so a type registered under several ids appears once per
     * registration.
     */
    public static Collection<ManagedObject> getAll() {
        // Unlike get, this list applies no comparator and no de-duplication step.
        MoList all = new MoList();
        // The values cover every registered id together, so the result is not grouped or labelled
        // by entity type id.
        Collection<AuditPerimeter> values = auditPerimeterByEntityTypeId.values();
        // Counting the add calls in the static block gives 119 registrations, so the returned list
        // holds that many entries, including three for MO_CROSS_HOLDINGS and two for MO_OST.
        for (AuditPerimeter value : values) {
            all.add(value.getTAuditPerimeterTypeMo());
        }
        // A fresh MoList per call, so changes a caller makes to it do not reach the registry map.
        return all;
    }
}
