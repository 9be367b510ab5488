/*
 * Keeps a static catalogue that maps each technical module, keyed by its integer id, to the list
 * of unit-right managed objects it grants, and answers lookups in both directions. A static
 * initializer fills the map once, at class load, by calling one list builder per module.
 * getModuleDefinition reads a module's id field and returns a read-only view of that module's
 * list, while getModuleDefinitionByUnitRight walks every module and keeps those whose list
 * contains a given right. getAllRights merges every module list into one set, and the GIPS-alone
 * helpers build a fixed module subset and a concatenated right list from the same builders. The
 * map is the only shared state, and no code here writes to it after the static block.
 */
package com.brabetor.metamodel.tech;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the MOs composing each technical module.
 * 
 */
public class TechModuleDefinition {

	/**
	 * Maps a module id to its rights list. Each key comes from getId() on a module constant, and
	 * it must equal the value held under the ID field of any module object later passed to
	 * getModuleDefinition, or the lookup misses. The field is declared above the static block, so
	 * it is already non-null when that block runs, because static initializers execute in textual
	 * order.
	 */
	private static final Map<Integer, List<ManagedObject>> definitions = new HashMap<Integer, List<ManagedObject>>();

	static {

		// Each builder is called once here and its result is stored directly. Later calls to the
		// public builders create new lists, so changing one of those never alters what the map
		// holds. If two module constants returned the same id, the later put would replace the
		// earlier list.
		definitions.put(TechModuleDefinitionType.DATA_MANAGEMENT.getId(), getDataManagRights());
		definitions.put(TechModuleDefinitionType.TOTAL_RETURN.getId(), getTotalReturnRights());
		// Equity attribution, FIA and reporting each begin with the shared classification rights,
		// so those rights map to all three of these modules.
		definitions.put(TechModuleDefinitionType.EQUITY_ATTRIB.getId(), getEquityAttribRights());
		definitions.put(TechModuleDefinitionType.FIA.getId(), getFiaRights());
		definitions.put(TechModuleDefinitionType.REPORTING.getId(), getReportingRights());
		definitions.put(TechModuleDefinitionType.RISK.getId(), getRiskRights());
		definitions.put(TechModuleDefinitionType.WORKFLOW.getId(), getWorkflowRights());
		definitions.put(TechModuleDefinitionType.GIPS.getId(), getGipsRights());
		definitions.put(TechModuleDefinitionType.B_PORTAL.getId(), getBPortalRights());
		definitions.put(TechModuleDefinitionType.DATA_EXTRACT.getId(), getDataExtractRights());		
		definitions.put(TechModuleDefinitionType.ASSET_ALLOCATION.getId(), getAssetAllocationRights());
		definitions.put(TechModuleDefinitionType.DATA_CHECK.getId(), getDataCheckRights());
	}

	/***
	 * Returns all existing modules
	 * 
	 * @return {@link Collection} of {@link TechModuleDefinitionType.MoTechModuleDefinition}.
	 */
	public static Collection<ManagedObject> getAllModules() {

		// This is a HashSet, so iteration follows hash order, not the order of the adds below, and
		// equal module objects would be stored once. A new set is built on every call.
		Set<ManagedObject> modules = new HashSet<>();
		modules.add(TechModuleDefinitionType.DATA_MANAGEMENT);
		modules.add(TechModuleDefinitionType.TOTAL_RETURN);
		modules.add(TechModuleDefinitionType.EQUITY_ATTRIB);
		modules.add(TechModuleDefinitionType.FIA);
		modules.add(TechModuleDefinitionType.REPORTING);
		modules.add(TechModuleDefinitionType.RISK);
		modules.add(TechModuleDefinitionType.WORKFLOW);
		modules.add(TechModuleDefinitionType.GIPS);
		modules.add(TechModuleDefinitionType.B_PORTAL);
		modules.add(TechModuleDefinitionType.DATA_EXTRACT);
		modules.add(TechModuleDefinitionType.ASSET_ALLOCATION);
		modules.add(TechModuleDefinitionType.DATA_CHECK);
		// The wrapper makes add or remove on the result throw UnsupportedOperationException; the
		// same module constants added above are what the caller receives.
		return Collections.unmodifiableCollection(modules);
	}

	/***
	 * Returns TechModule data for given {@link ManagedObject} type.
	 * 
	 * @param module
	 *            MO
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	public static List<ManagedObject> getModuleDefinition(ManagedObject module) {
		// Reads the module's id through its generic field accessor. A null module throws
		// NullPointerException here, and a stored value that is not an Integer throws
		// ClassCastException.
		Integer moduleId = (Integer) module.get((Field) TechModuleDefinitionType.ID);
		// An unknown or null id returns the immutable empty list rather than null, so callers can
		// iterate the result or call contains on it without a null check.
		if (!definitions.containsKey(moduleId)) {
			return Collections.emptyList();
		}
		List<ManagedObject> rights = definitions.get(moduleId);
		// Returns a read-only view over the stored list, so callers cannot add or remove a
		// module's rights through it; the view is backed by the map's list, not by a copy.
		return Collections.unmodifiableList(rights);
	}
	
	/***
	 * Returns List of TechModule for a given unit right.
	 * 
	 * @param unitRight
	 *            technical unit right
	 * @return list of {@link TechModuleDefinitionType.MoTechModuleDefinition}
	 */
	public static List<ManagedObject> getModuleDefinitionByUnitRight(ManagedObject unitRight) {
		// Works as a reverse lookup. For example, CALCULATION_OPTIONS sits in the data management,
		// total return, equity attribution, FIA and risk lists, so it yields those five modules,
		// while CLASSIFICATION yields equity attribution, FIA and reporting.
		List<ManagedObject> result = new ArrayList<ManagedObject>();

		// getAllModules builds a new set of the twelve module constants on each call, so this
		// method rebuilds it as well.
		Collection<ManagedObject> moduleMos = getAllModules();
		for (ManagedObject moduleMo : moduleMos) {
			
			// contains relies on the right's equals method and scans the list linearly, so one
			// call makes a pass over every module list; a right found in no list leaves the result
			// empty.
			List<ManagedObject> unitRightMos = getModuleDefinition(moduleMo);
			if (unitRightMos.contains(unitRight)) {
				result.add(moduleMo);
			}
		}
		// The order follows the hash iteration of getAllModules, not the declaration order of the
		// modules, and the list is a fresh, mutable ArrayList.
		return result;
	}

	/**
	 * Returns the list of all technical unit rights
	 */
	public static Set<ManagedObject> getAllRights() {
		// Because the result is a set, a right granted by several modules, such as
		// CALCULATION_OPTIONS, appears once. The technical options from getAllOptions are not in
		// the map, so they are never included.
		Set<ManagedObject> result = new HashSet<ManagedObject>();
		for (Map.Entry<Integer, List<ManagedObject>> entry : definitions.entrySet()) {
			List<ManagedObject> all = entry.getValue();
			result.addAll(all);
		}
		// The set is created fresh on each call and can be modified; changes to it do not reach
		// the stored module lists.
		return result;
	}

	
	/**
	 * Returns the list of all technical options
	 */
	public static List<TechModuleOptionType.MoTechModuleOption> getAllOptions() {
		// Options are kept apart from the module map, so neither getAllRights nor any module
		// definition returns them. Each call returns a new, mutable three-element list in this
		// fixed order.
		List<TechModuleOptionType.MoTechModuleOption> result = new ArrayList<TechModuleOptionType.MoTechModuleOption>();

		result.add(TechModuleOptionType.FIA_OBLI);
		result.add(TechModuleOptionType.FIA_OBLI_KR);
		result.add(TechModuleOptionType.FIA_SPREAD_METHOD);

		return result;
	}

	/**
	 * Returns the list of data management module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	public static List<ManagedObject> getDataManagRights() {
		// Arrays.asList gives a fixed-size list, where set works but add or remove throws
		// UnsupportedOperationException. Each caller of this public method gets its own list,
		// separate from the one the static block stored. Several entries here, such as
		// CALCULATION_OPTIONS, AUDIT_LOG, ACCESS_TO_ALL_GIPS_RESULTS and
		// PURGE_INSPECTION_RESULTS_FOLLOW_UP, also belong to other modules, so
		// getModuleDefinitionByUnitRight reports more than one module for each of them.
		return Arrays.asList(TechUnitRightType.SQL_CLIENT,
				TechUnitRightType.ADDITIONAL_PROCESS,
				TechUnitRightType.DI_TREATMENT_MGT,
				TechUnitRightType.INSTRUMENT_SYNCHRO,
				TechUnitRightType.ALL_SYNCHRO,
				TechUnitRightType.BATCH_CONTROL,
				TechUnitRightType.BATCH_HISTORY,
				TechUnitRightType.BATCH_NOTIFICATION,
				TechUnitRightType.USER_MANAGEMENT,
				TechUnitRightType.USER_ACCOUNT,
				TechUnitRightType.PROFILE,
				TechUnitRightType.ENTITY,
				TechUnitRightType.PTF_BY_ENTITY,
				TechUnitRightType.ENTITY_SET_BY_ENTITY,
				TechUnitRightType.SESSION_ADMIN,
				TechUnitRightType.KILL_PROCESSES,
				TechUnitRightType.ACTORS,
				TechUnitRightType.PORTFOLIO_DASHBOARD,
				TechUnitRightType.PORTFOLIO_DATA,
				TechUnitRightType.AGGREGATED_PORTFOLIO,
				TechUnitRightType.LINKED_FUND,
				TechUnitRightType.AGGREGATED_PTF_WEIGHT_DEF,
				TechUnitRightType.PORTFOLIO_SHARE,
				TechUnitRightType.PORTFOLIO_CONFIG,
				TechUnitRightType.VL_HOLDINGS,
				TechUnitRightType.PORTFOLIO_TRANSACTION,
				TechUnitRightType.PORTFOLIO_LIFE_PERIOD,
				TechUnitRightType.PORTFOLIO_PARTIAL_PERIOD,
				TechUnitRightType.PORTFOLIO_ACTORS,
				TechUnitRightType.PORTFOLIO_COUNTRY,
				TechUnitRightType.PORTFOLIO_LANG,
				TechUnitRightType.FUND_IN_FUND_SETTINGS,
				TechUnitRightType.SECURITIZATION_SETTINGS,
				TechUnitRightType.RISK_AMPERE_SETTINGS,
				TechUnitRightType.CALENDAR,
				TechUnitRightType.FEES_DASHBOARD,
				TechUnitRightType.FEES_ASSOCIATION,
				TechUnitRightType.INSTRUMENT_DATA,
				TechUnitRightType.INSTRUMENT_CORPORATE_ACTIONS,
				TechUnitRightType.INSTRUMENT_EXCEPTIONS,
				TechUnitRightType.INSTRUMENT_AGGREGATION,
				TechUnitRightType.INSTRUMENT_BASKET,
				TechUnitRightType.INSTRUMENT_QUOTE,
				TechUnitRightType.INSTRUMENT_INDICATORS,
				TechUnitRightType.INSTRUMENT_EXTERNAL_INDICATOR,
				TechUnitRightType.INSTRUMENT_HOLDINGS,
				TechUnitRightType.INSTRUMENT_CODES,
				TechUnitRightType.INDEX,
				TechUnitRightType.INDEX_VALO,
				TechUnitRightType.INDEX_RETURNS,
				TechUnitRightType.BENCHMARK_DATA,
				TechUnitRightType.LAUNCH_BENCHMARK_VALO,
				TechUnitRightType.BENCHMARK_VALO_FOLLOW_UP,
				TechUnitRightType.LAUNCH_PTF_DOUBLE_COUNTING,
				TechUnitRightType.PTF_DOUBLE_COUNTING_FOLLOW_UP,
				TechUnitRightType.LAUNCH_PURGE_CROSS_HOLDINGS,
				TechUnitRightType.PURGE_CROSS_HOLDINGS_FOLLOW_UP,
				TechUnitRightType.LAUNCH_CASH,
				TechUnitRightType.CASH_FOLLOW_UP,
				TechUnitRightType.LINKED_FUND_VALUATION,
				TechUnitRightType.LINKED_FUND_VALUATION_FOLLOW_UP,
				TechUnitRightType.CURRENCY,
				TechUnitRightType.LAUNCH_PURGE_TREATMENT,
				TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP,
				TechUnitRightType.THIRD_PARTIES,
				TechUnitRightType.CLIENT,
				TechUnitRightType.TYPOLOGIES,
				TechUnitRightType.GENERIC_TYPOLOGIES,
				TechUnitRightType.INFO_CENTRE,
				TechUnitRightType.LOCK_CODE_EDITION,
				TechUnitRightType.SMS,
				TechUnitRightType.AUDIT_SMS,
				TechUnitRightType.GROUPS_SETTINGS,
				TechUnitRightType.OUTPUT_DEFINITION,
				TechUnitRightType.OPTIONS_LANGUAGES,
				TechUnitRightType.TOOLS_VIEW_SYSTEM_PARAMETERS,
				TechUnitRightType.IMPORT_STREAM_DEFINITION,
				TechUnitRightType.TRANSCO_DEFINITION,
				TechUnitRightType.LAUNCH_DATA_IMPORT,
				TechUnitRightType.LAUNCH_RIMES_VALIDATION,
				TechUnitRightType.AUDIT_FORMATED_DATA,
				TechUnitRightType.PURGE_DATA_IMPORT,
				TechUnitRightType.LAUNCH_INDEX_CHECK,
				TechUnitRightType.LAUNCH_BENCHMARK_CHECK,
				TechUnitRightType.LAUNCH_BENCHMARK_CONSISTENCY_CHECK,
				TechUnitRightType.LAUNCH_PTF_CHECK,
				TechUnitRightType.LAUNCH_CURRENCY_CHECK,
				TechUnitRightType.REVIEW_PTF_CHECK,
				TechUnitRightType.REVIEW_INDEX_CHECK,
				TechUnitRightType.REVIEW_BENCHMARK_CHECK,
				TechUnitRightType.REVIEW_CURRENCY_CHECK,
				TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK,
				TechUnitRightType.LAUNCH_PURGE_CHECKS_RESULTS,
				TechUnitRightType.PURGE_CHECKS_RESULTS_FOLLOW_UP,
				TechUnitRightType.ELEMENTARY_RESULTS_DELETION,
				TechUnitRightType.ACCESS_TO_ALL_RESULTS,
				TechUnitRightType.CLOSE_AND_APPROVAL_DATE_EDITION,
				TechUnitRightType.PORTFOLIO_MULTI_LEVEL_CONTROLS_EDITION,
				TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS,
				TechUnitRightType.AUDIT_LOG,
				TechUnitRightType.LAUNCH_DERIVATIVES,
				TechUnitRightType.DERIVATIVES_FOLLOW_UP,
				TechUnitRightType.CURRENCY_SCHEMA,
				TechUnitRightType.IA_DEPENDENCY_ENTITY_RESOLVER,
				TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS,
				TechUnitRightType.PERIOD_MANAGEMENT,
				TechUnitRightType.CALCULATION_OPTIONS,
				TechUnitRightType.EXTENDED_DATA_MANAGEMENT,
				TechUnitRightType.SETTINGS_MANAGEMENT,
				TechUnitRightType.LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS,
				TechUnitRightType.PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP,
				TechUnitRightType.PURGE_INSPECTION_RESULTS_FOLLOW_UP,
				TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION,
				TechUnitRightType.SOURCE_SETTINGS,
				TechUnitRightType.MIXED_SOURCE_MANAGEMENT,
				TechUnitRightType.LAUNCH_CHAINING,
				TechUnitRightType.PURGE_CHAINING_RESULTS,
				TechUnitRightType.PURGE_CHAINING_RESULTS_FOLLOW_UP,
				TechUnitRightType.LAUNCH_HOLDINGS_SIMULATION,
				TechUnitRightType.HOLDINGS_SIMULATION_FOLLOW_UP ,
				TechUnitRightType.UPDATE_FACTSET_PORTFOLIO_FLAG
				 );

	}

	/**
	 * Returns the list of data extract module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getDataExtractRights() {
		// Holds only two rights. The same list is also appended at the end of
		// getRightsForGipsAlone.
		List<ManagedObject> deRights = new ArrayList<ManagedObject>();

		deRights.add(TechUnitRightType.DE_FORMAT_DEFINITION);
		deRights.add(TechUnitRightType.DE_FORMAT_VIEWER);

		return deRights;
	}

	/**
	 * Returns the list of Total Return module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getTotalReturnRights() {

		// Builds a fresh, mutable list on each call. Several launch and follow-up pairs here, such
		// as the value adjust, index adjust, revaluation and backfill pairs, are repeated in the
		// equity attribution, FIA or GIPS lists, so those rights map to more than one module.
		List<ManagedObject> trRights = new ArrayList<ManagedObject>();

		trRights.add(TechUnitRightType.TOTAL_RETURN_SETTINGS);
		trRights.add(TechUnitRightType.LAUNCH_TOTAL_RETURN);
		trRights.add(TechUnitRightType.TOTAL_RETURN_SIMULATION);
		trRights.add(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_GUISE);
		trRights.add(TechUnitRightType.GUISE_FOLLOW_UP);
		trRights.add(TechUnitRightType.TOTAL_RETURN_RESULTS);
		trRights.add(TechUnitRightType.GUISE_RESULTS);
		trRights.add(TechUnitRightType.PURGE_TOTAL_RETURN);
		trRights.add(TechUnitRightType.PURGE_TOTAL_RETURN_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_VALO_ADJUST);
		trRights.add(TechUnitRightType.VALO_ADJUST_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_BACKFILL);
		trRights.add(TechUnitRightType.BACKFILL_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_PTF_REVALUATION);
		trRights.add(TechUnitRightType.PTF_REVALUATION_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION);
		trRights.add(TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP);
		trRights.add(TechUnitRightType.LAUNCH_INDEX_ADJUST);
		trRights.add(TechUnitRightType.INDEX_ADJUST_FOLLOW_UP);
		trRights.add(TechUnitRightType.GROSS_RETURN_SETTINGS);
		trRights.add(TechUnitRightType.TAX);
		trRights.add(TechUnitRightType.FEES_SALES_CHARGES);
		trRights.add(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_MANAGEMENT);
		trRights.add(TechUnitRightType.FUND_UNIVERSE_ANALYSIS_CALCULATION);
		trRights.add(TechUnitRightType.CHECK_RETURN_CONSISTENCY);
		// CALCULATION_OPTIONS also ends the equity attribution, FIA and risk lists and appears in
		// data management, which gives it five owning modules.
		trRights.add(TechUnitRightType.CALCULATION_OPTIONS);

		return trRights;
	}

	/**
	 * Returns the list of Equity Attribution modules rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getEquityAttribRights() {

		List<ManagedObject> equityRights = new ArrayList<ManagedObject>();

		// The classification rights are added first, so they lead the list. FIA and reporting do
		// the same, which makes these seven rights shared by all three modules.
		equityRights.addAll(getClassificationSubModuleRights());
		equityRights.add(TechUnitRightType.INTERNAL_PERF_FOLLOW_UP);
		equityRights.add(TechUnitRightType.CARVE_OUT_EQA);
		equityRights.add(TechUnitRightType.LAUNCH_EQUITY_ATTRIBUTION);
		equityRights.add(TechUnitRightType.EQUITY_ATTRIBUTION_FOLLOW_UP);
		equityRights.add(TechUnitRightType.PURGE_EQUITY_RESULTS);
		equityRights.add(TechUnitRightType.PURGE_EQUITY_RESULTS_FOLLOW_UP);
		equityRights.add(TechUnitRightType.LAUNCH_EQUITY_SIMULATION);
		equityRights.add(TechUnitRightType.LAUNCH_VALO_ADJUST);
		equityRights.add(TechUnitRightType.VALO_ADJUST_FOLLOW_UP);
		equityRights.add(TechUnitRightType.LAUNCH_INDEX_ADJUST);
		equityRights.add(TechUnitRightType.INDEX_ADJUST_FOLLOW_UP);
		// The portfolio valuation adjustment pair is shared with FIA only; total return lists the
		// plain value adjust pair but not this one.
		equityRights.add(TechUnitRightType.PTF_VALO_ADJUST);
		equityRights.add(TechUnitRightType.PTF_VALO_ADJUST_FOLLOW_UP);
		equityRights.add(TechUnitRightType.LAUNCH_PTF_REVALUATION);
		equityRights.add(TechUnitRightType.PTF_REVALUATION_FOLLOW_UP);
		equityRights.add(TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION);
		equityRights.add(TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP);
		equityRights.add(TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS);
		equityRights.add(TechUnitRightType.EQUITY_ATTRIBUTION_MULTI_PTF);
		equityRights.add(TechUnitRightType.CHECK_RETURN_CONSISTENCY);
		// The IRR rights appear in no other module list, so a reverse lookup on any of them
		// returns equity attribution alone.
		equityRights.add(TechUnitRightType.LAUNCH_IRR);
		equityRights.add(TechUnitRightType.IRR_RESULTS);
		equityRights.add(TechUnitRightType.IRR_FOLLOW_UP);
		equityRights.add(TechUnitRightType.PURGE_IRR_RESULTS);
		equityRights.add(TechUnitRightType.REVIEW_PURGE_IRR_RESULTS);
		equityRights.add(TechUnitRightType.CALCULATION_OPTIONS);
		// The decomposed performance launch and purge rights are likewise unique to this module.
		equityRights.add(TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE);
		equityRights.add(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS);
		equityRights.add(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP);

		return equityRights;
	}

	/**
	 * Returns the list of FIA module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getFiaRights() {
		List<ManagedObject> fiaRights = new ArrayList<ManagedObject>();

		// The classification rights come first, then the FIA-specific rights in one Arrays.asList
		// batch. addAll copies the batch's elements into the ArrayList, so the result stays
		// growable even though the batch is fixed-size.
		fiaRights.addAll(getClassificationSubModuleRights());
		// The yield curve, volatility, proxy, key rate and data control rights here occur in no
		// other module list, while the adjust and revaluation pairs are shared with total return
		// and equity attribution.
		fiaRights.addAll(Arrays.asList(
						TechUnitRightType.CARVE_OUT_FIA,
						TechUnitRightType.INSTRUMENT_PROXY,
						TechUnitRightType.INSTRUMENT_KEYRATES,
						TechUnitRightType.CASH_FLOW,
						TechUnitRightType.YIELD_CURVE,
						TechUnitRightType.YIELD_CURVE_LINK,
						TechUnitRightType.LAUNCH_YIELD_CURVE,
						TechUnitRightType.YIELD_CURVE_FOLLOW_UP,
						TechUnitRightType.YIELD_CURVE_ADMINISTRATION,
						TechUnitRightType.YIELD_CURVE_SIMULATION,
						TechUnitRightType.YIELD_CURVE_VIEW,
						TechUnitRightType.EFFECT_OVERRIDE,
						TechUnitRightType.FIA_DATA_CONTROL_SETTING,
						TechUnitRightType.LAUNCH_FIA,
						TechUnitRightType.LAUNCH_FIA_SIMULATION,
						TechUnitRightType.FIA_FOLLOW_UP,
						TechUnitRightType.PURGE_FIA_RESULTS,
						TechUnitRightType.PURGE_FIA_RESULTS_FOLLOW_UP,
						TechUnitRightType.AUDIT_FIA,
						TechUnitRightType.LAUNCH_VALO_ADJUST,
						TechUnitRightType.VALO_ADJUST_FOLLOW_UP,
						TechUnitRightType.LAUNCH_INDEX_ADJUST,
						TechUnitRightType.INDEX_ADJUST_FOLLOW_UP,
						TechUnitRightType.PTF_VALO_ADJUST,
						TechUnitRightType.PTF_VALO_ADJUST_FOLLOW_UP,
						TechUnitRightType.LAUNCH_PTF_REVALUATION,
						TechUnitRightType.PTF_REVALUATION_FOLLOW_UP,
						TechUnitRightType.LAUNCH_PRICE_REVALUATION_PREPARATION,
						TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP,
						TechUnitRightType.LAUNCH_FIA_DATA_CONTROL,
						TechUnitRightType.FIA_DATA_CONTROL_FOLLOW_UP,
						TechUnitRightType.FIA_DATA_CONTROL_RESULTS,
						TechUnitRightType.PURGE_FIA_DATA_CONTROL_FOLLOW_UP,
						TechUnitRightType.LAUNCH_PURGE_FIA_DATA_CONTROL,
						TechUnitRightType.FIA_RESULTS,
						TechUnitRightType.FIA_RESULTS_MULTI_PTF,
						TechUnitRightType.LAUNCH_VOLATILITY_EFFECT,
						TechUnitRightType.REVIEW_VOLATILITY_EFFECT,
						TechUnitRightType.PURGE_VOLATILITY_DURATION,
						TechUnitRightType.PURGE_VOLATILITY_SURFACE,
						TechUnitRightType.PURGE_VOLATILITY_DURATION_FOLLOW_UP,
						TechUnitRightType.PURGE_VOLATILITY_SURFACE_FOLLOW_UP,
						TechUnitRightType.VIEW_VOLATILITY_DURATION,
						TechUnitRightType.VIEW_VOLATILITY_SURFACE,
						TechUnitRightType.CALCULATION_OPTIONS)
				);


		return fiaRights;
	}

	/**
	 * Returns the list of Risk modules rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getRiskRights() {
		// Groups the launch, follow-up, results and purge rights for each risk calculation.
		// RISK_AMPERE_SETTINGS is not in this list; it sits in data management, so a reverse
		// lookup on it finds that module instead.
		List<ManagedObject> riskRights = new ArrayList<ManagedObject>();
		riskRights.add(TechUnitRightType.LAUNCH_RISK_EX_ANTE);
		riskRights.add(TechUnitRightType.LAUNCH_RISK_EX_POST);
		riskRights.add(TechUnitRightType.RISK_EX_ANTE_FOLLOW_UP);
		riskRights.add(TechUnitRightType.RISK_EX_ANTE_RESULTS);
		riskRights.add(TechUnitRightType.RISK_EX_POST_FOLLOW_UP);
		riskRights.add(TechUnitRightType.RISK_EX_POST_RESULTS);
		riskRights.add(TechUnitRightType.PURGE_RISK_EX_POST);
		riskRights.add(TechUnitRightType.PURGE_RISK_EX_ANTE);
		riskRights.add(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR);
		riskRights.add(TechUnitRightType.LAUNCH_RISK_SIMULATION_EX_ANTE);
		riskRights.add(TechUnitRightType.RISK_EX_ANTE_WHAT_IF);
		riskRights.add(TechUnitRightType.LAUNCH_RISK_AMPERE);
		riskRights.add(TechUnitRightType.RISK_AMPERE_FOLLOW_UP);
		riskRights.add(TechUnitRightType.PURGE_RISK_AMPERE);
		riskRights.add(TechUnitRightType.PURGE_RISK_AMPERE);
		riskRights.add(TechUnitRightType.RISK_AMPERE_RESULTS);
		riskRights.add(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_RESULTS);
		riskRights.add(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP);
		riskRights.add(TechUnitRightType.LAUNCH_RISK_EX_ANTE_MULTI_FACTOR);
		riskRights.add(TechUnitRightType.LAUNCH_RISK_MULTIFACTOR_CHECK);
		riskRights.add(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP);
		riskRights.add(TechUnitRightType.CHECK_RISK_MULTIFACTOR_RESULTS);
		riskRights.add(TechUnitRightType.CALCULATION_OPTIONS);

		return riskRights;
	}

	/**
	 * Returns the list of Reporting modules rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	public static List<ManagedObject> getReportingRights() {
		// A public builder that returns a new, mutable list on each call. The entries from
		// REPORT_MANAGEMENT onward are repeated by hand in getRightsForGipsAlone, so a generation
		// or book right added here appears in the GIPS-alone list only if it is added there as
		// well.
		List<ManagedObject> reportRights = new ArrayList<ManagedObject>();
		// The shared classification rights lead the list, as they do for equity attribution and
		// FIA.
		reportRights.addAll(getClassificationSubModuleRights());
		reportRights.addAll(Arrays.asList(
				TechUnitRightType.MANAGEMENT_CREATE_COMMENT,
				TechUnitRightType.MANAGEMENT_ADMIN_COMMENT,
				TechUnitRightType.GENERIC_CREATE_DISCLOSURE,
				TechUnitRightType.GENERIC_ADMIN_DISCLOSURE,
				TechUnitRightType.PORTFOLIO_CREATE_DISCLOSURE,
				TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE,
				TechUnitRightType.DISCLOSURES_FOOTNOTES_MANAGEMENT,
				TechUnitRightType.MANAGEMENT_COMMENTS,
				TechUnitRightType.STATIC_LABELS,
				TechUnitRightType.REPORTING_RULES,
				TechUnitRightType.ASSET_BREAKDOWN_SETTINGS, 
				TechUnitRightType.LAUNCH_ASSET_BREAKDOWN, 
				TechUnitRightType.ASSET_BREAKDOWN_FOLLOW_UP, 
				TechUnitRightType.ASSET_BREAKDOWN_RESULT, 
				TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT,
				TechUnitRightType.REPORT_MANAGEMENT,
				TechUnitRightType.GENERATION_REPLAY,
				TechUnitRightType.GENERATION_EXPERT,
				TechUnitRightType.LAUNCH_GENERATION_EXPERT,
				TechUnitRightType.AUDIT_GENERATION_EXPERT,
				TechUnitRightType.GENERATION_STANDARD,
				TechUnitRightType.LAUNCH_GENERATION_STANDARD,
				TechUnitRightType.AUDIT_GENERATION_STANDARD,
				TechUnitRightType.TEMPLATE_EDITION,
				TechUnitRightType.GLOBAL_AUDIT_GENERATIONS,
				TechUnitRightType.REPORTING_DELIVERIES,
				TechUnitRightType.REPORTING_OUTPUT_FORMAT,
				TechUnitRightType.REPORTING_QUERIES,
				TechUnitRightType.REPORTING_MAILING_LIST,
				TechUnitRightType.REPORTING_MAIL_TEMPLATE,
				TechUnitRightType.REPORTING_EXPERT_MERGING, 
				TechUnitRightType.BOOK_EXPERT,
				TechUnitRightType.LAUNCH_BOOK_EXPERT,
				TechUnitRightType.AUDIT_BOOK_EXPERT,
				TechUnitRightType.BOOK_STANDARD,
				TechUnitRightType.LAUNCH_BOOK_STANDARD,
				TechUnitRightType.AUDIT_BOOK_STANDARD,
				TechUnitRightType.REPORTER,
				TechUnitRightType.REPORTING_LIST_OF_VALUES));

		return reportRights;
	}

	/**
	 * Returns the list of Workflow module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	public static List<ManagedObject> getWorkflowRights() {
		// A public builder that returns a fresh, mutable list on each call. getRightsForGipsAlone
		// reuses this list unchanged.
		List<ManagedObject> workflowRights = new ArrayList<ManagedObject>();
		workflowRights.add(TechUnitRightType.WORKFLOW_MANAGEMENT);
		workflowRights.add(TechUnitRightType.WORKFLOW_PROCESS_RUN);
		workflowRights.add(TechUnitRightType.WORKFLOW_DEADLINE);
		workflowRights.add(TechUnitRightType.WORKFLOW_DEADLINE_ASSOCIATIONS);
		workflowRights.add(TechUnitRightType.WORKFLOW_ROLE);
		workflowRights.add(TechUnitRightType.WORKFLOW_ROLE_ASSOCIATIONS);
		workflowRights.add(TechUnitRightType.WORKFLOW_PRIORITY);
		workflowRights.add(TechUnitRightType.WORKFLOW_PRIORITY_ASSOCIATIONS);
		workflowRights.add(TechUnitRightType.USER_TASK_LIST_WORKFLOW);
		workflowRights.add(TechUnitRightType.PRODUCTION_WORKFLOW);
		workflowRights.add(TechUnitRightType.USER_TASK_LIST_WORKFLOW_EDITION);
		workflowRights.add(TechUnitRightType.KPI_WORKFLOW);
		workflowRights.add(TechUnitRightType.AUDIT_WORKFLOW);
		workflowRights.add(TechUnitRightType.PURGE_WORKFLOW);

		return workflowRights;
	}

	/**
	 * Returns the list of Data Classification sub-module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getClassificationSubModuleRights() {
		// This shared sub-module has no key in the map. Its list is only merged into equity
		// attribution, FIA, reporting and the GIPS-alone right list, and because each call builds
		// a new list, each caller owns its copy. PURGE_INSPECTION_RESULTS_FOLLOW_UP also appears
		// in data management, so it maps to four modules.
		List<ManagedObject> classificationRights = new ArrayList<ManagedObject>();
		classificationRights.add(TechUnitRightType.CLASSIFICATION);
		classificationRights.add(TechUnitRightType.CLASSIF_PARAM);
		classificationRights.add(TechUnitRightType.LAUNCH_CLASSIFICATION_CHECK);
		classificationRights.add(TechUnitRightType.CHECK_CLASSIFICATION_FOLLOW_UP);
		classificationRights.add(TechUnitRightType.CHECK_CLASSIFICATION_RESULTS);
		classificationRights.add(TechUnitRightType.LAUNCH_PURGE_INSPECTION_RESULTS);
		classificationRights.add(TechUnitRightType.PURGE_INSPECTION_RESULTS_FOLLOW_UP);

		return classificationRights;
	}

	/**
	 * Returns the list of GIPS module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	public static List<ManagedObject> getGipsRights() {
		// Returns a fixed-size Arrays.asList list, like data management. It shares the adjust and
		// backfill pairs with total return and other modules, CHECK_RETURN_CONSISTENCY with total
		// return and equity attribution, and AUDIT_LOG and ACCESS_TO_ALL_GIPS_RESULTS with data
		// management.
		return Arrays.asList(TechUnitRightType.LAUNCH_INDEX_ADJUST,
				TechUnitRightType.INDEX_ADJUST_FOLLOW_UP,
				TechUnitRightType.LAUNCH_VALO_ADJUST,
				TechUnitRightType.VALO_ADJUST_FOLLOW_UP,
				TechUnitRightType.LAUNCH_BACKFILL,
				TechUnitRightType.BACKFILL_FOLLOW_UP,
				TechUnitRightType.LAUNCH_GIPS_PORTFOLIO_RETURNS,
				TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP,
				TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT,
				TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_FOLLOW_UP,
				TechUnitRightType.LAUNCH_GIPS_CALCULATION,
				TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP,
				TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT,
				TechUnitRightType.PURGE_GIPS_CALCULATION_FOLLOW_UP,
				TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP,
				TechUnitRightType.LAUNCH_GIPS_AUM,
				TechUnitRightType.PURGE_GIPS_AUM_RESULT,
				TechUnitRightType.PURGE_GIPS_AUM_FOLLOW_UP,
				TechUnitRightType.GIPS_PORTFOLIO_RETURNS,
				TechUnitRightType.GIPS_FIRM_DASHBOARD,
				TechUnitRightType.LAUNCH_GIPS_CHECK,
				TechUnitRightType.REVIEW_GIPS_CHECK,
				TechUnitRightType.GIPS_RETURN_SETTINGS,
				TechUnitRightType.GIPS_RETURN_SETTINGS_ASSOC,
				TechUnitRightType.GIPS_SETTINGS,
				TechUnitRightType.GIPS_RESULTS,
				TechUnitRightType.GIPS_AUM_RESULTS,
				TechUnitRightType.GIPS_HISTORICAL_RESULTS,
				TechUnitRightType.GIPS_RESULTS_AT_PTF_LEVEL,
				TechUnitRightType.GIPS_COMPOSITE_DASHBOARD,
				TechUnitRightType.GIPS_COMPOSITE_COMPOSITION,
				TechUnitRightType.GIPS_COMPOSITE_LANGUAGE,
				TechUnitRightType.GIPS_COMPOSITE_DATA,
				TechUnitRightType.GIPS_COMPOSITE_STRATEGY,
				TechUnitRightType.GIPS_DISCLOSURES_CREATION,
				TechUnitRightType.GIPS_COMPOSITE_ASSOC_BMK,
				TechUnitRightType.GIPS_VIEW_PTF_COMPOSITES,
				TechUnitRightType.GIPS_VIEW_PORTF_FIRM_ASSOC,
				TechUnitRightType.REPORTING_TAG_GIPS,
				TechUnitRightType.GIPS_LOCKING_DATE_EDITION,
				TechUnitRightType.GIPS_APPROVAL_DATE_EDITION,
				TechUnitRightType.ACCESS_TO_ALL_GIPS_RESULTS,
				TechUnitRightType.AUDIT_LOG,
				TechUnitRightType.PORTFOLIO_MANAGER,
				TechUnitRightType.CHECK_RETURN_CONSISTENCY);
	}

	/**
	 * Returns the list of modules for GIPS alone module selection.
	 */
	public static List<ManagedObject> getModulesForGipsAlone() {
		// Returns four modules in this fixed order, in a new, mutable list on each call. The list
		// is not derived from the map, so it stays the same when a module's rights change.
		ArrayList<ManagedObject> gipsModules = new ArrayList<ManagedObject>();
		gipsModules.add(TechModuleDefinitionType.DATA_MANAGEMENT);
		gipsModules.add(TechModuleDefinitionType.REPORTING);
		gipsModules.add(TechModuleDefinitionType.WORKFLOW);
		gipsModules.add(TechModuleDefinitionType.GIPS);

		return gipsModules;
	}

	/**
	 * Returns the list of rights for GIPS alone module selection.
	 */
	public static List<ManagedObject> getRightsForGipsAlone() {
		// Builds a flat list by concatenation, so duplicates stay in it. For example, AUDIT_LOG
		// arrives from both data management and GIPS, and PURGE_INSPECTION_RESULTS_FOLLOW_UP from
		// both data management and classification. A caller that needs each right once has to
		// remove the duplicates itself.
		ArrayList<ManagedObject> gipsModules = new ArrayList<ManagedObject>();

		// Data management comes first, taken from the public builder, so this is a fresh copy and
		// not the list stored in the map.
		gipsModules.addAll(getDataManagRights());
		gipsModules.addAll(getClassificationSubModuleRights());

		// Copies the reporting rights without the comment, disclosure, static label, reporting
		// rule and asset breakdown entries, so only the generation, book, template, delivery,
		// query and list-of-values rights are written out here.
		gipsModules.addAll(Arrays.asList(TechUnitRightType.REPORT_MANAGEMENT,
				TechUnitRightType.GENERATION_REPLAY,
				TechUnitRightType.GENERATION_EXPERT,
				TechUnitRightType.LAUNCH_GENERATION_EXPERT,
				TechUnitRightType.AUDIT_GENERATION_EXPERT,
				TechUnitRightType.GENERATION_STANDARD,
				TechUnitRightType.LAUNCH_GENERATION_STANDARD,
				TechUnitRightType.AUDIT_GENERATION_STANDARD,
				TechUnitRightType.TEMPLATE_EDITION,
				TechUnitRightType.GLOBAL_AUDIT_GENERATIONS,
				TechUnitRightType.REPORTING_DELIVERIES,
				TechUnitRightType.REPORTING_OUTPUT_FORMAT,
				TechUnitRightType.REPORTING_QUERIES,
				TechUnitRightType.REPORTING_MAILING_LIST,
				TechUnitRightType.REPORTING_MAIL_TEMPLATE,
				TechUnitRightType.REPORTING_EXPERT_MERGING, 
				TechUnitRightType.BOOK_EXPERT,
				TechUnitRightType.LAUNCH_BOOK_EXPERT,
				TechUnitRightType.AUDIT_BOOK_EXPERT,
				TechUnitRightType.BOOK_STANDARD,
				TechUnitRightType.LAUNCH_BOOK_STANDARD,
				TechUnitRightType.AUDIT_BOOK_STANDARD,
				TechUnitRightType.REPORTER,
				TechUnitRightType.REPORTING_LIST_OF_VALUES));

		// The workflow, GIPS and data extract lists follow in full, in that order.
		gipsModules.addAll(getWorkflowRights());
		gipsModules.addAll(getGipsRights());
		gipsModules.addAll(getDataExtractRights());
		return gipsModules;
	}
	
	/**
	 * Returns the list of B-Portal module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getBPortalRights() {
		// Builds a fresh, mutable list on each call. None of these portal rights appears in
		// another module's list, so a reverse lookup returns the B-Portal module alone.
		List<ManagedObject> bPortalRights = new ArrayList<ManagedObject>();
		bPortalRights.add(TechUnitRightType.WEB_PORTAL);
		bPortalRights.add(TechUnitRightType.B_PORTAL_EDIT_MODE);
		bPortalRights.add(TechUnitRightType.PURCHASED_SERVICES);
		bPortalRights.add(TechUnitRightType.PORTAL_DASHBOARD);
		bPortalRights.add(TechUnitRightType.PORTAL_DRILL_DOWN);
		bPortalRights.add(TechUnitRightType.PORTAL_COMPARE);
		bPortalRights.add(TechUnitRightType.PORTAL_REPORTING);
		bPortalRights.add(TechUnitRightType.PORTAL_EXPORT);
		bPortalRights.add(TechUnitRightType.PORTAL_TRENDS);
		bPortalRights.add(TechUnitRightType.PORTAL_SETTINGS);
		bPortalRights.add(TechUnitRightType.PORTAL_DRILL_LAYOUT_MANAGEMENT);
		bPortalRights.add(TechUnitRightType.PORTAL_COMPONENTS_SETTINGS);
		bPortalRights.add(TechUnitRightType.PORTAL_DASHBOARD_PUSH);
		return bPortalRights;
	}
	
	/**
	 * Returns the list of Asset Allocation module rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getAssetAllocationRights() {
		// These asset allocation rights are distinct from the asset breakdown rights, which live
		// in the reporting list.
		List<ManagedObject> rights = new ArrayList<ManagedObject>();

		rights.add(TechUnitRightType.ASSET_ALLOCATION_SETTINGS);
		rights.add(TechUnitRightType.LAUNCH_ASSET_ALLOCATION);
		rights.add(TechUnitRightType.LAUNCH_ASSET_ALLOCATION_SIMULATION);
		rights.add(TechUnitRightType.ASSET_ALLOCATION_FOLLOW_UP);
		rights.add(TechUnitRightType.ASSET_ALLOCATION_RESULT);
		rights.add(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT);

		return rights;
	}
	
	/**
	 * Returns the list of Instrument Data Checks rights.
	 * 
	 * @return list of {@link TechUnitRightType.MoTechUnitRight}
	 */
	private static List<ManagedObject> getDataCheckRights() {
		// The purge pair for instrument data checks sits in data management instead of here, so a
		// reverse lookup on LAUNCH_PURGE_INSTRUMENT_DATA_CHECKS finds data management, not this
		// module.
		List<ManagedObject> rights = new ArrayList<ManagedObject>();

		rights.add(TechUnitRightType.LAUNCH_INSTRUMENT_DATA_CHECKS);
		rights.add(TechUnitRightType.INSTRUMENT_DATA_CHECKS_SETTING);
		rights.add(TechUnitRightType.INSTRUMENT_DATA_CHECKS_FOLLOW_UP);
		rights.add(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS);
		rights.add(TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS_DASHBOARD);

		return rights;
	}
	
}
