package com.brabetor.tablemodel;

/**
 * Liste d'identifiants statiques des instances des modèles de table
 *
 */
public final class TableModelInstanceIds {

	/** indices de valorisation */
	public static final int INDEX_VALORIZATION = 11;
	/** pondération indices */
	public static final int INDEX_WEIGHTING = 12;
	/** table d'édition des ratios bloomberg */
	public static final int INSTR_MULTI_EDITION = 13;

	/** Table d'analyse des positions */
	public static final int INSTR_POSITION = 14;

	/** table des ratios de performance des valeurs */
	public static final int SHARE_NET_VALUE = 16;

	/** modèle de la table d'attribution des ratios de performance des fonds */
	public static final int ATTR_HOLDING = 17;

	/** modèle de la table des ratios de performance des fonds AGREGES */
	public static final int AGGREGATED_HOLDING = 18;

	/** modèle de la table des détentions */
	public static final int HOLDINGS_BY_CLASSIFICATION = 19;

	/** Table d'analyse des portefeuilles */
	public static final int PORTFOLIO = 170;

	/** modèle de la table des calculs d'attribution en performance interne sur le benchmark */
	public static final int BENCH_INTERNAL_PERF = 4;

	/**
	 * modèle de la table des calculs d'attribution en performance interne sur le portefeuille, idéalement dans le cas du fonds et pas de la
	 * part
	 */
	public static final int PORTF_INTERNAL_PERF = 5;

	/** Tables des répartitions par classes d'actifs sur les portefeuilles des simulations */
	public static final int ASSET_BREAKDOWN_SIMU = 200;

	/** Table des répartitions par classes d'actifs */
	public static final int ASSET_BREAKDOWN = 9;

	/** YTM, duration et spread du portefeuille successeur */
	public static final int SUCC_PTF_YTM_MD_SPREAD = 300090;

	/** l'attribution pour le portefeuille successeur */
	public static final int SUCC_PTF_ATTRIBUTION = 300091;

	/** analyse des effets absolus pour le portefeuille successeur */
	public static final int SUCC_PTF_ABSOLUTE_MODEL = 300092;

	/** analyse des courbes pour le portefeuille successeur */
	public static final int SUCC_PTF_CURVE_EFFECT_ANALYSIS = 300093;

	/** table des effets absolus */
	public static final int KEY_RATES_ABSOLUTE_EFFECTS = 300070;

	/** table de l'attribution du rendement du portefeuille */
	public static final int KEY_RATES_PORTFOLIO_RETURN_ATTRIBUTION = 300071;

	/** table de l'attribution du rendement du benchmark */
	public static final int KEY_RATES_BENCHMARK_RETURN_ATTRIBUTION = 300072;

	/** table des écarts de rendements */
	public static final int KEY_RATES_RETURN_DIFFERENCE = 300073;

	/** table de l'analyse des durations */
	public static final int KEY_RATES_DURATION_ANALYSIS = 300074;

	/** table de l'analyse des courbes */
	public static final int KEY_RATES_CURVE_ANALYSIS = 300075;

	/** table de répartition des rendements */
	public static final int KEY_RATES_MULTI_PTF = 300100;

	/** table de l'analyse des indicateurs de taux au début de la période */
	public static final int KEY_RATES_BEGIN_INDICATORS = 300101;

	/** table de l'analyse des indicateurs de taux à la fin de la période */
	public static final int KEY_RATES_END_INDICATORS = 300102;

	/** modèle des indicateurs combinés sur plusieurs portefeuilles */
	public static final int COMBINED_MULTI_PTF = 300115;

	/** table des effets absolus */
	public static final int SPREAD_ABSOLUTE_EFFECTS = 300080;

	/** table des statistiques decrivant l'occurence des spreads */
	public static final int SPREAD_STATISTICS = 300081;

	/** table sur les effets des spreads sur la VM du portefeuille */
	public static final int SPREAD_PTF_WEIGHTED_EFFECTS = 300082;

	/** table sur les effets des spreads sur la VM du benchmark */
	public static final int SPREAD_BMK_WEIGHTED_EFFECTS = 300083;

	/** table de l'attribution de l'effet spréad */
	public static final int SPREAD_ATTRIBUTION = 300084;

	/** table de l'exposition à la courbe spreads */
	public static final int SPREAD_CURVE_EXPOSURE = 300085;

	/** table de l'attribution relative du portefeuille */
	public static final int SPREAD_PTF_RELATIVE_ATTRIBUTION = 300086;

	/** table de l'attribution relative du benchmark */
	public static final int SPREAD_BMK_RELATIVE_ATTRIBUTION = 300087;

	/** table sur les cumuls de primes et portage */
	public static final int SPREAD_HIERARCHIC_ATTRIBUTION = 300088;

	/** table de l'attribution relative du portefeuille */
	public static final int SPREAD_RELATIVE_ATTRIBUTION = 300089;

	/** table qui donne les indicateurs Spread agrégés */
	public static final int SPREAD_MULT_PTF = 300110;

	/** modèle de résultat de la table de modèle absolu des simulations d'attribution actions */
	public static final int EQA_SIMU_ABSOLUTE_MODEL = 100;

	/** modèle de résultat de la table de modèle relatif des simulations d'attribution actions */
	public static final int EQA_SIMU_RELATIVE_MODEL = 101;

	/** modèle de résultat de la table de modèle bayésien des simulations d'attribution actions */
	public static final int EQA_SIMU_HIERARCHICAL_MODEL = 102;

	/** modèle de résultat de la table d'attribution absolue sur la segmentation des portefeuilles */
	public static final int EQA_ABSOLUTE_MODEL = 50;

	/** modèle de résultat de la table d'attribution relative sur la segmentation des portefeuilles */
	public static final int EQA_RELATIVE_MODEL = 51;

	/** Bayeysien */
	public static final int EQA_HIERARCHICAL_MODEL = 52;

	/** table de répartition des rendements pour chaque portefeuille des résultats de l'equity attribution */
	public static final int EQA_MULTI_PTF = 3;

	/** id du modèle de table des résultats de calculs GIPS */
	public static final int GIPS_COMPOSITE_RESULTS = 30;

	/** Modèle utilisé pour les Résultats de calculs GIPS, affiche les résultats de tous les module de calculs */
	public static final int GIPS_COMPOSITE_RESULTS_ALL_CALCULATIONS = 3001;
	/** Modèle utilisé pour les Résultats de calculs GIPS, reproduit le formatage de l'application Complement 3 */
	public static final int GIPS_COMPOSITE_RESULTS_CLASSIC = 3002;

	/** Table de résultat ex ante */
	public static final int RISK_EX_ANTE = 6;
	/** Table d'indicateurs ex post */
	public static final int RISK_EX_POST_INDICATORS = 7;
	/** Table d'attribution ex post */
	public static final int RISK_EX_POST_ATTRIBUTION = 40;
	/** Valorisation par facteurs */
	public static final int RISK_MULTI_FACTOR_BY_FACTOR = 41;
	/** Décomposition par facteurs */
	public static final int RISK_MULTI_FACTOR_BREAKDOWN = 42;

	/** volatilité prévisionnelle */
	public static final int AMPERE_EX_ANTE_VOLATILITY = 4002;

	/** volatilité réalisée */
	public static final int AMPERE_EX_POST_VOLATILITY = 4003;

	/** TE prévisionnel */
	public static final int AMPERE_EX_ANTE_TRACKING_ERROR = 4004;

	/** TE réalisé */
	public static final int AMPERE_EX_POST_TRACKING_ERROR = 4005;

	/** Réconciliation des volatilités */
	public static final int AMPERE_VOLATILITIES_RECONCILIATION = 4006;

	/** Réconciliation des TE */
	public static final int AMPERE_TRACKING_ERRORS_RECONCILIATION = 4007;

	/** tableau indicateurs du TE */
	public static final int AMPERE_TRACKING_ERROR = 700001;

	/** tableau indicateurs du Risk Factors */
	public static final int AMPERE_VOLATILITY = 600001;

	/** Résultats calculs */
	public static final int TOTAL_RETURN = 300120;

	/** Total Return : Statistiques Rendements */
	public static final int TOTAL_RETURN_STATISTICS_RETURN = 300121;

	/** Total Return : Statistiques Risque */
	public static final int TOTAL_RETURN_STATISTICS_STAT = 300122;

	/** Total Return : Statistiques Ratios */
	public static final int TOTAL_RETURN_STATISTICS_RATIO = 300123;

	/** Total Return : VAR calculée */
	public static final int TOTAL_RETURN_STATISTICS_VAR = 300124;

	/** Total Return : Statistiques Rendements - Frais Gestion Annuels HF */
	public static final int TOTAL_RETURN_STATISTICS_HF_STAT = 300125;

	/** Total Return : Statistiques Rendements - Frais Gestion Annuels (No hurdle rate) HF */
	public static final int TOTAL_RETURN_STATISTICS_HF_RATIO = 300126;

	/** Total Return : Statistiques - Drawdown flux sur flux et clôture */
	public static final int TOTAL_RETURN_STATISTICS_DRAWDOWN = 300127;

	/** Total Return : Indicateurs KIID */
	public static final int TOTAL_RETURN_KIID = 300128;

	/** 25 -> FUA Results */
	public static final int FUA_RESULTS = 25;

	/**
	 * Portfolio Returns
	 */
	public static final int GIPS_PORTFOLIO_RETURNS = 2600;

	/* Modèles des données en entrée */
	/** Modèle objet Instruments */
	public static final int INSTRUMENTS_DEFAULT = 300129;

	/** Modèle objet Indicateurs externes */
	public static final int EXTERNAL_INDICATORS_DEFAULT = 300130;
	/** Modèle pour le logde traitementdes erreurs instruments sms */
	public static final int SMS_ERROR_TREATMENT_DETAIL = 300131;

	/** Modèle pour le logde traitementdes erreurs Parts de titres sms */
	public static final int SMS_SHARES_ERROR_TREATMENT_DETAIL = 300132;

	/** Table de transactions */
	public static final int TRANSACTION_STOCK_CASH = 1800;
	/**
	 * Cash-only transaction table. The transaction ids form their own 18xx block next to
	 * TRANSACTION_STOCK_CASH, so a new transaction table should take a free 18xx value. Each
	 * constant in this class names one table model instance, so every value must stay unique
	 * across the whole class, not just within its block.
	 */
	public static final int TRANSACTION_CASH = 1801;
	/**
	 * Stock-only transaction table, the companion of TRANSACTION_CASH. Cash-only and stock-only
	 * take the two values right after the combined stock and cash table.
	 */
	public static final int TRANSACTION_STOCK = 1802;
	/**
	 * Instrument tables move in steps of ten (1810, 1820, 1830). This leaves room for related
	 * models without crossing into another family. Before adding an id, check the other blocks
	 * too, such as 300xxx, 4xxx and 3xxx. Only a search of this class shows whether a value is
	 * already taken.
	 */
	public static final int INSTRUMENT_INDICATOR = 1810;
	/**
	 * Quote table in the instrument block. It sits apart from the transaction ids 1800 to 1802.
	 */
	public static final int INSTRUMENT_QUOTE = 1820;
	/**
	 * Key-rates table in the instrument block. Do not confuse it with the KEY_RATES_* result
	 * tables in the 3000xx range; they are separate models with separate ids.
	 */
	public static final int INSTRUMENT_KEY_RATES = 1830;


}
