/*
 * Builds six table definitions for one table type. Each is a sequence of labelled column groups,
 * and each column pairs a field constant from RiskAmpereTableType with a French and an English
 * header. Every private method creates its own DefaultModelInstanceBuilder, chains addGroup,
 * addColumn and completeGroup calls, and then calls complete with a distinct number and a
 * French/English title. The builders share no state, so the methods are linked only by the field
 * constants they reuse. registerAllInitialInstances is the one entry point and runs the six
 * builders in turn.
 */
package com.brabetor.tablemodel.restitution.risk.ampere;

import com.brabetor.core.metamodel.Field;
import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

/**
 * Holds no state: every member is static, and each method works on a builder held in a local
 * variable.
 */
class RiskAmpereTableInstances {

	/**
	 * Calls each of the six creators once, in the order of the numbers they pass to complete, 4002
	 * through 4007. Each creator makes and finishes a fresh builder, so a second call of this
	 * method would pass the same six numbers to complete again.
	 */
	static void registerAllInitialInstances() {
		// The six calls do not depend on one another in this class, since no builder or value
		// passes between them.
		createExAnteVolatility();
		createExPostVolatility();
		createExAnteTE();
		createExPostTE();
		createReconciliationVolatility();
		createReconciliationTE();
	}

	/**
	 * Ex-ante volatility table, built only from REA_ constants. It has a total group of three
	 * columns, then five effect groups that each pair a CONTRIB field with a CORREL field headed
	 * Variance, then a last group of four correlation columns with their own header pairs.
	 */
	private static void createExAnteVolatility() {
		// Each creator gets a new builder for the same table type, so groups added here stay in
		// this method's builder and never reach another method's table.
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE);

		// Every addGroup is closed by completeGroup before the next addGroup, and the French label
		// always comes before the English one. The three total columns pass no labels, while every
		// other column gives its own header pair such as Contrib./Contrib. The (Field) casts are
		// checked at run time, so a constant that is not a Field would throw ClassCastException
		// when this method runs.
		builder
				.addGroup("Volatilité Ex-Ante - Total", "Ex-Ante Volatility - Total")
				.addColumn((Field) RiskAmpereTableType.REA_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.REA_CONTRIB_TOTALE)
				.addColumn((Field) RiskAmpereTableType.REA_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.REA_ALLOCATION_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REA_ALLOCATION_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.REA_FIF_MGT_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REA_FIF_MGT_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.REA_ALPHA_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REA_ALPHA_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.REA_CCY_ALLOC_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REA_CCY_ALLOC_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effet croisé devises", "Cross Currency Effect")
				.addColumn((Field) RiskAmpereTableType.REA_X_EFFECT_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REA_X_EFFECT_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effets de corrélation", "Correlation Effects")
				.addColumn((Field) RiskAmpereTableType.REA_X_CCY_CORREL, "Perf. devise/Perf. devise croisée", "Ccy Return/Crossed Ccy Return")
				.addColumn((Field) RiskAmpereTableType.REA_X_FIF_REF_CORREL, "Multi-Gestion/Marchés", "Market/Multi-management")
				.addColumn((Field) RiskAmpereTableType.REA_SYNC_MKT_ALLOC_CORREL, "Sync. Marchés/Alphas", "Market/Alpha")
				.addColumn((Field) RiskAmpereTableType.REA_X_CCY_X_CORREL, "Perf. fonds/Perf. devise", "Excess Return/Currency Return")
				.completeGroup();

		// Finishes the table with number 4002 and its French and English titles. The number is
		// distinct from the 4003 to 4007 used by the other five creators.
		builder.complete(4002, "Volatilité Ex-Ante", "Ex-Ante Volatility");
	}

	/**
	 * Ex-post counterpart of createExAnteVolatility, with the same seven groups, headers and
	 * column order. Every REA_ constant is replaced by the matching REP_ constant, so the two
	 * layouts stay parallel only if both methods are edited together.
	 */
	private static void createExPostVolatility() {
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE);

		// Group labels and header pairs are copied exactly from the ex-ante version; only the
		// field constants differ.
		builder
				.addGroup("Volatilité Ex-Post - Total", "Ex-Post Volatility - Total")
				.addColumn((Field) RiskAmpereTableType.REP_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.REP_CONTRIB_TOTALE)
				.addColumn((Field) RiskAmpereTableType.REP_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.REP_ALLOCATION_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REP_ALLOCATION_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.REP_FIF_MGT_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REP_FIF_MGT_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.REP_ALPHA_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REP_ALPHA_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.REP_CCY_ALLOC_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REP_CCY_ALLOC_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effet croisé devises", "Cross Currency Effect")
				.addColumn((Field) RiskAmpereTableType.REP_X_EFFECT_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.REP_X_EFFECT_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effets de corrélation", "Correlation Effects")
				.addColumn((Field) RiskAmpereTableType.REP_X_CCY_CORREL, "Perf. devise/Perf. devise croisée", "Ccy Return/Crossed Ccy Return")
				.addColumn((Field) RiskAmpereTableType.REP_X_FIF_REF_CORREL, "Multi-Gestion/Marchés", "Market/Multi-management")
				.addColumn((Field) RiskAmpereTableType.REP_SYNC_MKT_ALLOC_CORREL, "Sync. Marchés/Alphas", "Market/Alpha")
				.addColumn((Field) RiskAmpereTableType.REP_X_CCY_X_CORREL, "Perf. fonds/Perf. devise", "Excess Return/Currency Return")
				.completeGroup();

		// Number 4003, one above the ex-ante volatility table.
		builder.complete(4003, "Volatilité Ex-Post", "Ex-Post Volatility");
	}

	/**
	 * Ex-ante tracking-error table. Its total group keeps the plain REA_AVERAGE_WEIGHT column
	 * shared with the volatility table, while the contribution and variance columns use TE_REA_
	 * constants. After the four effect groups common to both layouts, it drops the cross-currency
	 * and correlation groups. In their place come two contribution/variance pairs, for cross
	 * market/currency allocation and for the multi-management/alpha/currency remainder. It ends
	 * with a hybrid group holding a single variance column.
	 */
	private static void createExAnteTE() {
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE);

		// Eight groups in all. The last one has one column and no CONTRIB field, so it is the only
		// group here that is not a total group and not a contribution/variance pair.
		builder
				.addGroup("Tracking-Error Ex-Ante - Total", "Ex-Ante Tracking-Error - Total")
				.addColumn((Field) RiskAmpereTableType.REA_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.TE_REA_CONTRIB_TOTALE)
				.addColumn((Field) RiskAmpereTableType.TE_REA_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.TE_REA_ALLOCATION_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_ALLOCATION_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.TE_REA_FIF_MGT_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_FIF_MGT_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.TE_REA_ALPHA_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_ALPHA_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.TE_REA_CCY_ALLOC_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_CCY_ALLOC_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation croisée marchés/Devises", "Market/Currency")
				.addColumn((Field) RiskAmpereTableType.TE_REA_X_ALLOC_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_X_ALLOC_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Soldes effets gestion spécialisée", "Multi-Management/Alpha/Currency")
				.addColumn((Field) RiskAmpereTableType.TE_REA_X_FIF_ALPHA_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REA_X_FIF_ALPHA_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effets hybrides allocation/Alphas", "Hybrid Effects Allocation/Alpha")
				.addColumn((Field) RiskAmpereTableType.TE_REA_ALLOC_ALPHA_HYBRID_CORREL, "Variance", "Variance")
				.completeGroup()
		;

		// Completes with 4004 and the ex-ante tracking-error titles.
		builder.complete(4004, "Tracking-Error Ex-Ante", "Ex-Ante Tracking-Error");
	}

	/**
	 * Mirror of createExAnteTE that uses TE_REP_ constants and REP_AVERAGE_WEIGHT. It keeps the
	 * same eight groups, header pairs and column order.
	 */
	private static void createExPostTE() {
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE);

		// Only the field constants differ from the ex-ante tracking-error chain; every label
		// string is the same.
		builder
				.addGroup("Tracking-Error Ex-Post - Total", "Ex-Post Tracking-Error - Total")
				.addColumn((Field) RiskAmpereTableType.REP_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.TE_REP_CONTRIB_TOTALE)
				.addColumn((Field) RiskAmpereTableType.TE_REP_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.TE_REP_ALLOCATION_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_ALLOCATION_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.TE_REP_FIF_MGT_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_FIF_MGT_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.TE_REP_ALPHA_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_ALPHA_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.TE_REP_CCY_ALLOC_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_CCY_ALLOC_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Allocation croisée marchés/Devises", "Market/Currency")
				.addColumn((Field) RiskAmpereTableType.TE_REP_X_ALLOC_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_X_ALLOC_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Soldes effets gestion spécialisée", "Multi-Management/Alpha/Currency")
				.addColumn((Field) RiskAmpereTableType.TE_REP_X_FIF_ALPHA_CCY_CONTRIB, "Contrib.", "Contrib.")
				.addColumn((Field) RiskAmpereTableType.TE_REP_X_FIF_ALPHA_CCY_CORREL, "Variance", "Variance")
				.completeGroup()
				.addGroup("Effets hybrides allocation/Alphas", "Hybrid Effects Allocation/Alpha")
				.addColumn((Field) RiskAmpereTableType.TE_REP_ALLOC_ALPHA_HYBRID_CORREL, "Variance", "Variance")
				.completeGroup()
		;

		// Completes with 4005 and the ex-post tracking-error titles.
		builder.complete(4005, "Tracking-Error Ex-Post", "Ex-Post Tracking-Error");
	}

	/**
	 * Volatility reconciliation table. Its first group puts the ex-ante and ex-post average
	 * weights and total variances side by side. Every later group shows three columns for one
	 * effect, taken from the GAP_, ENV_ and STRAT_ constants. The effect groups follow the
	 * volatility layout, except that the four correlation columns of the volatility tables become
	 * four separate groups, which gives eleven groups in all.
	 */
	private static void createReconciliationVolatility() {
		// Of the six creators, only this one calls setStaticDefaultModel on its builder before
		// adding groups. createReconciliationTE does not, so the two reconciliation tables are set
		// up differently at this step.
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE)
				.setStaticDefaultModel();

		// Every three-column group uses the same header pairs in the same order: Ecart/Gap,
		// Environnement/Environment, Stratégie/Management. Only CORREL and VARIANCE_TOTALE fields
		// appear here; no CONTRIB constant is used in this table.
		builder
				.addGroup("Réconciliation des Volatilités - Total", "Volatilities Reconciliation - Total")
				.addColumn((Field) RiskAmpereTableType.REA_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.REP_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.REA_VARIANCE_TOTALE)
				.addColumn((Field) RiskAmpereTableType.REP_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Analyse de la réconciliation - Total", "Reconciliation Analysis - Total")
				.addColumn((Field) RiskAmpereTableType.GAP_VARIANCE_TOTALE, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_VARIANCE_TOTALE, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_VARIANCE_TOTALE, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.GAP_ALLOCATION_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_ALLOCATION_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_ALLOCATION_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.GAP_FIF_MGT_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_FIF_MGT_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_FIF_MGT_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.GAP_ALPHA_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_ALPHA_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_ALPHA_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.GAP_CCY_ALLOC_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_CCY_ALLOC_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_CCY_ALLOC_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effet croisé devises", "Cross Currency Effect")
				.addColumn((Field) RiskAmpereTableType.GAP_X_EFFECT_CCY_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_X_EFFECT_CCY_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_X_EFFECT_CCY_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effet de corrélation croisé devises", "Cross Currency Correlation Effect")
				.addColumn((Field) RiskAmpereTableType.GAP_X_CCY_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_X_CCY_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_X_CCY_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effet de corrélation Multi-gestion/Marchés", "Multi-Management/Market Correlation Effect")
				.addColumn((Field) RiskAmpereTableType.GAP_X_FIF_REF_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_X_FIF_REF_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_X_FIF_REF_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effet de corrélation synchronisation marchés/Alphas", "Market/Alpha Correlation Effect")
				.addColumn((Field) RiskAmpereTableType.GAP_SYNC_MKT_ALLOC_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_SYNC_MKT_ALLOC_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_SYNC_MKT_ALLOC_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effet de corrélation performance devises/Performance devise croisée", "Currency Return/Adjusted Currency Return Correlation Effect")
				.addColumn((Field) RiskAmpereTableType.GAP_X_CCY_X_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_X_CCY_X_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_X_CCY_X_CORREL, "Stratégie", "Management")
				.completeGroup()

		;

		// Completes with 4006 and French/English titles that name both the ex-ante and the ex-post
		// volatilities.
		builder.complete(4006, "Réconciliation des volatilités Ex-Ante/Ex-Post", "Volatilities Ex-Ante/Ex-Post Reconciliation");
	}

	/**
	 * Tracking-error reconciliation table, built like createReconciliationVolatility but from the
	 * TE_ variance totals and the GAP_TE_, ENV_TE_ and STRAT_TE_ constants. Its effect groups
	 * follow the tracking-error layout and end with the market/currency, remainder and hybrid
	 * groups. The weight columns still use the plain REA_ and REP_ average weights, as the
	 * tracking-error tables do.
	 */
	private static void createReconciliationTE() {
		final DefaultModelInstanceBuilder builder = DefaultModelInstanceBuilder.create(RiskAmpereTableType.INSTANCE);

		// Nine groups follow: the four-column total, the three-column analysis total, and seven
		// effect groups. The hybrid group here has three columns, unlike the single variance
		// column it has in the tracking-error tables.
		builder
				.addGroup("Réconciliation des Tracking-Errors - Total", "Tracking-Errors Reconciliation - Total")
				.addColumn((Field) RiskAmpereTableType.REA_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.REP_AVERAGE_WEIGHT)
				.addColumn((Field) RiskAmpereTableType.TE_REA_VARIANCE_TOTALE)
				.addColumn((Field) RiskAmpereTableType.TE_REP_VARIANCE_TOTALE)
				.completeGroup()
				.addGroup("Analyse de la réconciliation - Total", "Reconciliation Analysis - Total")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_VARIANCE_TOTALE, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_VARIANCE_TOTALE, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_VARIANCE_TOTALE, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Allocation marchés", "Market Allocation")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_ALLOCATION_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_ALLOCATION_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_ALLOCATION_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Multi-gestion", "Multi-Management")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_FIF_MGT_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_FIF_MGT_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_FIF_MGT_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Alphas de gestion spécialisée", "Alpha")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_ALPHA_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_ALPHA_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_ALPHA_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Allocation devises", "Currency Allocation")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_CCY_ALLOC_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_CCY_ALLOC_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_CCY_ALLOC_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Allocation croisée marché devise", "Market/Currency")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_X_ALLOC_CCY_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_X_ALLOC_CCY_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_X_ALLOC_CCY_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Soldes effets gestion spécialisée", "Multi-Management/Alpha/Currency")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_X_FIF_ALPHA_CCY_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_X_FIF_ALPHA_CCY_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_X_FIF_ALPHA_CCY_CORREL, "Stratégie", "Management")
				.completeGroup()
				.addGroup("Effets hybrides allocation/Alphas", "Hybrid Effects Allocation/Alpha")
				.addColumn((Field) RiskAmpereTableType.GAP_TE_ALLOC_ALPHA_HYBRID_CORREL, "Ecart", "Gap")
				.addColumn((Field) RiskAmpereTableType.ENV_TE_ALLOC_ALPHA_HYBRID_CORREL, "Environnement", "Environment")
				.addColumn((Field) RiskAmpereTableType.STRAT_TE_ALLOC_ALPHA_HYBRID_CORREL, "Stratégie", "Management")
				.completeGroup()
		;

		// Completes with 4007, the highest of the six numbers passed to complete in this class.
		builder.complete(4007, "Réconciliation des tracking-errors Ex-Ante/Ex-Post", "Tracking-Errors Ex-Ante/Ex-Post Reconciliation");
	}
}
