/*
 * Declares a table of treatment parameter descriptors. Each one is a
 * TreatmentParameterType.ParamMo built from an integer, a name, an upper-case code, an English
 * label and a French label, for example (502, "Calcul Date", "CALCUL_DATE", "Calcul Date", "Date
 * de calcul"). Most descriptors are kept in public static final fields so other code can refer to
 * them directly. A trailing static block builds a few more ParamMo objects without storing them
 * anywhere, so whatever those objects do happens only inside the ParamMo constructor. Java runs
 * all of this, fields first and then the block in source order, the first time the class is
 * initialised, and not again after that.
 */
package com.brabetor.metamodel.functions.treatment;

/**
 * Holds only constants and static code; no instance state is ever used. A field's Java name does
 * not always match the code string passed to its constructor: SETTING_GROUP_MO uses the code
 * "SHARE_GROUP", and MONTH_END_INCLUDED_MO uses "MONTH_END_MO" with the name "Delete month end
 * results". Anything that matches parameters by their code string must therefore use the string
 * literal, not the field name. When adding a descriptor, give it a first-argument integer not used
 * elsewhere in this class; 634 is currently the highest among the fields, and 5360 appears in the
 * static block.
 */
public class TreatmentParameterInstances {

    /**
     * Has an empty body, so its only effect comes from the language rule that calling a static
     * method initialises its class first if that has not happened yet. The first call therefore
     * builds every field's ParamMo and then runs the static block, in that order; later calls do
     * nothing. Callers can use it to make sure every descriptor, including the ones the static
     * block creates without a field, exists before they are needed.
     */
    static void initialiseDefaultMos(){
    }

	/** Premier instrument du paquet */
	public static final TreatmentParameterType.ParamMo FIRST_BUCKET_INSTRUMENT_MO = new TreatmentParameterType.ParamMo(617, "First Bucket Instrument", "FIRST_BUCKET_INSTRUMENT", "First Bucket Instrument", "Premier instrument du paquet");
	/** Portfolio */
	public static final TreatmentParameterType.ParamMo PTF_MO = new TreatmentParameterType.ParamMo(500, "Portfolio", "PTF", "Portfolio", "Portefeuille");
	/** Portfolio Group */
	public static final TreatmentParameterType.ParamMo PTF_LOT_MO = new TreatmentParameterType.ParamMo(501, "Portfolio group", "PTF_LOT", "Portfolio group", "Lot de portefeuilles");
	/** Calcul Date */
	public static final TreatmentParameterType.ParamMo CALCUL_DATE_MO = new TreatmentParameterType.ParamMo(502, "Calcul Date", "CALCUL_DATE", "Calcul Date", "Date de calcul");
	/** Execution Date */
	public static final TreatmentParameterType.ParamMo EXECUTION_DATE_MO = new TreatmentParameterType.ParamMo(568, "Execution Date", "EXECUTION_DATE", "Execution Date", "Date de lancement");
	/** Begin Date */
	public static final TreatmentParameterType.ParamMo BEGIN_DATE_MO = new TreatmentParameterType.ParamMo(503, "Begin Date", "BEGIN_DATE", "Begin Date", "Date de début");
	/** End Date */
	public static final TreatmentParameterType.ParamMo END_DATE_MO = new TreatmentParameterType.ParamMo(504, "End Date", "END_DATE", "End Date", "Date de fin");
	/** Frequency */
	public static final TreatmentParameterType.ParamMo FREQUENCY_MO = new TreatmentParameterType.ParamMo(505, "Frequency", "FREQUENCY", "Frequency", "Fréquence");
	/** Benchmark */
	public static final TreatmentParameterType.ParamMo BMK_MO = new TreatmentParameterType.ParamMo(506, "Benchmark", "BENCHMARK", "Benchmark", "Benchmark");
	/** Benchmark Group */
	public static final TreatmentParameterType.ParamMo BMK_LOT_MO = new TreatmentParameterType.ParamMo(507, "Benchmark group", "BENCHMARK_LOT", "Benchmark group", "Lot de benchmarks");
	/** Index */
	public static final TreatmentParameterType.ParamMo INDEX_MO = new TreatmentParameterType.ParamMo(508, "Index", "INDEX", "Index", "Indice");
	/** Index Lot */
	public static final TreatmentParameterType.ParamMo INDEX_LOT_MO = new TreatmentParameterType.ParamMo(554, "Index Group", "INDEX_LOT", "Index Group", "Lot d'indice");
	/** Instrument (Id) */
	public static final TreatmentParameterType.ParamMo INSTRUMENT_MO = new TreatmentParameterType.ParamMo(509, "Instrument", "INSTRUMENT", "Instrument", "Instrument");
	/** Liste d'Instrument Ids */
	public static final TreatmentParameterType.ParamMo INSTRUMENT_IDS_MO = new TreatmentParameterType.ParamMo(611, "Multiple Instrument Ids", "MULTIPLE_INSTRUMENT_IDS", "Instrument Ids", "Instrument Ids");
	/** Dernier instrument du paquet */
    public static final TreatmentParameterType.ParamMo LAST_BUCKET_INSTRUMENT_MO = new TreatmentParameterType.ParamMo(618, "Last Bucket Instrument", "LAST_BUCKET_INSTRUMENT", "Last Bucket Instrument", "Dernier instrument du paquet");
    /** Date d'intégration précédente */
    public static final TreatmentParameterType.ParamMo PREVIOUS_INTEGRATION_DATE_MO = new TreatmentParameterType.ParamMo(619, "Previous Integration Date", "PREVIOUS_INTEGRATION_DATE", "Previous Integration Date", "Date d'intégration précédente");
	/** Asset Breakdown Setting */
	public static final TreatmentParameterType.ParamMo ASSET_BREAKDOWN_SETTING_MO = new TreatmentParameterType.ParamMo(511, "Asset Breakdown Setting", "ASSET_BREAKDOWN_SETTING", "Asset Breakdown Setting", "Paramétrages d'asset allocation");
	/** Share Group */
	public static final TreatmentParameterType.ParamMo SETTING_GROUP_MO = new TreatmentParameterType.ParamMo(512, "Share Group", "SHARE_GROUP", "Setting Group", "Groupe de paramétrages");
	/** Setting Group Filter */
	public static final TreatmentParameterType.ParamMo SETTING_GROUP_FILTER_MO = new TreatmentParameterType.ParamMo(634, "Setting Group Filter", "SETTING_GROUP_FILTER", "Setting Group Filter", "Groupe de paramétrages de filtre");
	/** Report Audit */
	public static final TreatmentParameterType.ParamMo REP_AUDIT_MO = new TreatmentParameterType.ParamMo(513, "Report Audit", "REP_AUDIT", "Report Audit", "Audit de rapport");
	/** Report Template */
	public static final TreatmentParameterType.ParamMo REP_TEMPLATE_MO = new TreatmentParameterType.ParamMo(556, "Report Template", "REP_TEMPLATE", "Report Template", "Template de rapport");
	/** Treatment Definition */
	public static final TreatmentParameterType.ParamMo TREATEMENT_DEFINITION_MO = new TreatmentParameterType.ParamMo(514, "Treatment", "TREATMENT_DEF", "Treatment", "Traitement");
	/** Format d'import */
	public static final TreatmentParameterType.ParamMo DI_FORMAT_MO = new TreatmentParameterType.ParamMo(515, "Data Import Format", "DI_FORMAT", "Data Import Format", "Format d'import");
	/** Flux d'import */
	public static final TreatmentParameterType.ParamMo DI_STREAM_MO = new TreatmentParameterType.ParamMo(516, "Data Import Stream", "DI_STREAM", "Data Import Stream", "Flux d'import");
	/** Session d'import */
	public static final TreatmentParameterType.ParamMo DI_SESSION_MO = new TreatmentParameterType.ParamMo(517, "Data Import Session", "DI_SESSION", "Data Import Session", "Session d'import");
	/** Yield Curve */
	public static final TreatmentParameterType.ParamMo YIELD_CURVE_MO = new TreatmentParameterType.ParamMo(518, "Yield Curve", "YIELD_CURVE", "Yield Curve", "Courbe de taux");
	/** Yield Curve Lot */
	public static final TreatmentParameterType.ParamMo YIELD_CURVE_LOT_MO = new TreatmentParameterType.ParamMo(519, "Yield Curve Group", "YIELD_CURVE_GROUP", "Yield Curve Group", "Lot de courbe de taux");
	/** Inspection Type */
	public static final TreatmentParameterType.ParamMo INSPECTION_TYPE_MO = new TreatmentParameterType.ParamMo(521, "Inspection Type", "INSPECTION_TYPE", "Inspection Type", "Type d'inspection");
	/** Classification */
	public static final TreatmentParameterType.ParamMo CLASSIFICATION_MO = new TreatmentParameterType.ParamMo(522, "Classification", "CLASSIFICATION", "Classification", "Segmentation");
	/** Sql Statement */
	public static final TreatmentParameterType.ParamMo ADDITIONNAL_PROCESS_MO = new TreatmentParameterType.ParamMo(523, "Sql Statement", "ADDITIONNAL_PROCESS", "The Sql statement text that the user wish to execute", "Le script SQL que l'utilisateur souhaite éxecuter");
	/** Additional Values */
	public static final TreatmentParameterType.ParamMo ADDITIONAL_VALUES_MO = new TreatmentParameterType.ParamMo(524, "Additional Values", "ADDITIONNAL_VALUES", "Additional values", "Arguments additionnels");
	/** Include benchmarks */
	public static final TreatmentParameterType.ParamMo INCLUDE_BENCHMARKS_MO = new TreatmentParameterType.ParamMo(525, "Include benchmarks" , "WITH_BMK", "Include benchmarks", "Y compris les benchmarks");
	/** Etape */
	public static final TreatmentParameterType.ParamMo STEP_ID_MO = new TreatmentParameterType.ParamMo(526, "STEP_ID", "STEP_ID", "Step", "Etape");
	/** Pour le Workflow */
	public static final TreatmentParameterType.ParamMo FOR_WORKFLOW_MO = new TreatmentParameterType.ParamMo(582, "FOR_WORKFLOW", "FOR_WORKFLOW", "For Workflow", "Pour le workflow");
	/** Refaire les calculs */
	public static final TreatmentParameterType.ParamMo REMAKE_CALCULATION_MO = new TreatmentParameterType.ParamMo(527, "Redo Calculation", "REMAKE_CALCULATION", "Redo Calculation", "Refaire les calculs");
	/** Calculer uniquement les périodes élémentaires */
	public static final TreatmentParameterType.ParamMo ELEMENTARY_CALCUL_MO = new TreatmentParameterType.ParamMo(528, "Only compute elementary periods", "ELEMENTARY_CALCUL", "Only compute elementary periods", "Calculer uniquement les périodes élémentaires");
	/** Recalculer les Peer Groups */
	public static final TreatmentParameterType.ParamMo PEER_GROUP_CALCULATION_MO = new TreatmentParameterType.ParamMo(529, "Redo Peer Groups", "PEER_GROUP_CALCULATION", "Redo Peer Groups", "Recalculer les Peer Groups");
	/** Périodes */
	public static final TreatmentParameterType.ParamMo PERIODS_MO = new TreatmentParameterType.ParamMo(530, "Periods", "PERIODS", "Periods", "Périodes");
	/** Indicateurs */
	public static final TreatmentParameterType.ParamMo INDICATORS_MO = new TreatmentParameterType.ParamMo(578, "Indicators", "INDICATORS", "Indicators", "Indicateurs");
	/** Config */
	public static final TreatmentParameterType.ParamMo CONFIG_MO = new TreatmentParameterType.ParamMo(532, "Configuration", "CONFIG", "Configuration", "Configuration");
	/** Result Types */
	public static final TreatmentParameterType.ParamMo FIA_RESULT_MO = new TreatmentParameterType.ParamMo(533, "Fixed Income Attribution Results", "FIA_RESULT", "Fixed Income Attribution Results", "Résultats d'attribution taux");
	/** Include Elementary */
	public static final TreatmentParameterType.ParamMo ELEMENTARY_RESULTS_MO = new TreatmentParameterType.ParamMo(534, "Only Elementary Results", "ELEMENTARY_RESULTS", "Only Elementary Results", "Uniqument les résultats élémentaires");
	/** Life Periods Mode */
	public static final TreatmentParameterType.ParamMo LIFE_PERIODS_MODE_MO = new TreatmentParameterType.ParamMo(599, "Life Periods Mode", "LIFE_PERIODS_MODE", "Life Periods Mode", "Mode des périodes d'activité");
	/** Total Return (Launch) */
	public static final TreatmentParameterType.ParamMo LAUNCH_TOTAL_RETURN_MO = new TreatmentParameterType.ParamMo(535, "Compute Total Return", "LAUNCH_TOTAL_RETURN", "Compute Total Return", "Calcul des performances externes");
	/** Statistics (Launch) */
	public static final TreatmentParameterType.ParamMo LAUNCH_STATISTICS_MO = new TreatmentParameterType.ParamMo(536, "Compute Statistics", "LAUNCH_STATISTICS", "Compute Statistics", "Calcul des indicateurs");
	/** Total Return (Purge) */
	public static final TreatmentParameterType.ParamMo PURGE_TOTAL_RETURN_MO = new TreatmentParameterType.ParamMo(575, "Purge Total Return", "PURGE_TOTAL_RETURN", "Purge Total Return", "Purge des performances externes");
	/** Statistics (Purge) */
	public static final TreatmentParameterType.ParamMo PURGE_STATISTICS_MO = new TreatmentParameterType.ParamMo(576, "Purge Statistics", "PURGE_STATISTICS", "Purge Statistics", "Purge des indicateurs");
	/** SRRI (Purge) */
	public static final TreatmentParameterType.ParamMo PURGE_KIID_MO = new TreatmentParameterType.ParamMo(577, "Purge SRRI", "PURGE_KIID", "Purge SRRI", "Purge du SRRI");
	/** Only Errors */
	public static final TreatmentParameterType.ParamMo ONLY_ERROR_MO = new TreatmentParameterType.ParamMo(537, "Process Only Errors", "ONLY_ERROR", "Process Only Errors", "Erreurs Uniquement");
	/** Use Head Position Stock */
	public static final TreatmentParameterType.ParamMo USE_HEAD_STOCK_CHARACTERISTICS_MO = new TreatmentParameterType.ParamMo(579, "Use Head Stock Characteristics", "USE_HEAD_STOCK_CHARACTERISTICS", "Use Head Stock Characteristics", "Caractéristiques des Head Stock");
	/** Data Import Format Content */
	public static final TreatmentParameterType.ParamMo DI_FORMAT_CONTENT_MO = new TreatmentParameterType.ParamMo(539, "Data Import Format Content", "DI_FORMAT_CONTENT", "Data Import Format Content", "Contenu du format d'import");
	/** Keep Statistics */
	public static final TreatmentParameterType.ParamMo KEEP_STATS_MO = new TreatmentParameterType.ParamMo(540, "Keep Statistics", "KEEP_STATS", "Keep Statistics", "Conserver les statistiques");
	/** Curve Type Group */
	public static final TreatmentParameterType.ParamMo CURVE_TYPES_MO = new TreatmentParameterType.ParamMo(541, "Curve Types", "CURVE_TYPES", "Curve Types", "Types de courbe de taux");
	/** Entity Type List */
	public static final TreatmentParameterType.ParamMo ENTITY_TYPES_MO = new TreatmentParameterType.ParamMo(612, "Entity Types", "ENTITY_TYPES", "Entity Types", "Types d'entité");
	/** Curve Type */
	public static final TreatmentParameterType.ParamMo CURVE_TYPE_MO = new TreatmentParameterType.ParamMo(549, "Curve Type", "CURVE_TYPE", "Curve Type", "Type de courbe de taux");
	/** Language */
	public static final TreatmentParameterType.ParamMo LANGUAGE_MO = new TreatmentParameterType.ParamMo(543, "Language", "LANGUAGE", "Language", "Langue");
	/** Calcul Parameters */
	public static final TreatmentParameterType.ParamMo CALCUL_PARAMETERS_MO = new TreatmentParameterType.ParamMo(544, "Calcul Parameters", "CALCUL_PARAMETERS", "Calcul Parameters", "Paramètres de calcul");
	/** With audit */
	public static final TreatmentParameterType.ParamMo WITH_AUDIT_MO = new TreatmentParameterType.ParamMo(545, "With Audit", "WITH_AUDIT", "With Audit", "Audit Activé");
	/** Process */
	public static final TreatmentParameterType.ParamMo PROCESS_MO = new TreatmentParameterType.ParamMo(546, "Process", "PROCESS", "Process", "Processus");
	/** Process Code */
	public static final TreatmentParameterType.ParamMo PROCESS_CODE_MO = new TreatmentParameterType.ParamMo(566, "Process Code", "PROCESS_CODE", "Process Code", "Code du processus");
	/** Index Classes */
	public static final TreatmentParameterType.ParamMo INDEX_CLASSES_MO = new TreatmentParameterType.ParamMo(547, "Index Classes", "INDEX_CLASSES", "Index Classes", "Classes d'indice");
	/** Audit Report Detail */
	public static final TreatmentParameterType.ParamMo REP_AUDIT_DETAILS_MO = new TreatmentParameterType.ParamMo(548, "Report Audit Details", "REP_AUDIT_DETAILS", "Report Audit Details", "Détails d'un audit de rapport");
	/** Entity */
	public static final TreatmentParameterType.ParamMo ENTITY_MO = new TreatmentParameterType.ParamMo(550, "Entity", "ENTITY", "Entity", "Entité");
	/** Entity Type */
	public static final TreatmentParameterType.ParamMo ENTITY_TYPE_MO = new TreatmentParameterType.ParamMo(551, "EntityType", "ENTITY_TYPE", "Entity Type", "Type d'entité");
	/** Currency */
	public static final TreatmentParameterType.ParamMo CURRENCY_MO = new TreatmentParameterType.ParamMo(553, "Currency", "CURRENCY", "Currency", "Devise");
	/** Currency Group */
	public static final TreatmentParameterType.ParamMo CURRENCY_LOT_MO = new TreatmentParameterType.ParamMo(609, "Currency group", "CURRENCY_LOT", "Currency group", "Lot de devises");
	/** Integration Only New Instruments */
	public static final TreatmentParameterType.ParamMo ONLY_NEW_INSTRUMENT_MO = new TreatmentParameterType.ParamMo(555, "Only New Instruments", "ONLY_NEW_INSTRUMENT", "Integration Only New Instruments", "Intégration seulement nouveaux instruments");
	/** Only modified instruments scope */
	public static final TreatmentParameterType.ParamMo ONLY_MODIFIED_INSTRUMENT_SCOPE_MO = new TreatmentParameterType.ParamMo(613, "Only Modified Instruments Scope", "ONLY_MODIFIED_INSTRUMENT_SCOPE", "Only Modified Instruments Scope", "Périmètre des instruments modifiés seulement");
	/** Process des sources primaires seulement */
	public static final TreatmentParameterType.ParamMo PROCESS_PRIMARY_SOURCES_MO = new TreatmentParameterType.ParamMo(614, "Process Primary Sources", "PROCESS_PRIMARY_SOURCES", "Process Primary Sources", "Traitement des sources primaires");
	/** Process ALL les sources mixtes */
    public static final TreatmentParameterType.ParamMo PROCESS_ALL_MIXED_SOURCES_MO = new TreatmentParameterType.ParamMo(616, "Process All Mixed Sources", "PROCESS_ALL_MIXED_SOURCES", "Process All Mixed Sources", "Traitement de toutes les sources mixtes");
    /** Liste d'identifiants de sources mixtes */
    public static final TreatmentParameterType.ParamMo MIXED_SOURCE_IDS_MO = new TreatmentParameterType.ParamMo(615, "Mixed-source Ids", "MIXED_SOURCE_IDS", "Mixed-source Ids", "Identifiants des sources mixtes");
	/** Calculation step */
	public static final TreatmentParameterType.ParamMo CALCULATION_STEP_ID_MO = new TreatmentParameterType.ParamMo(557, "Calculation step", "CALCULATION_STEP_ID", "Calculation step", "Pas de calcul");
	/** What If enabled */
	public static final TreatmentParameterType.ParamMo WHAT_IF_ENABLED_MO = new TreatmentParameterType.ParamMo(558, "Ex-Ante Risk 'What If' enabled", "WHAT_IF_ENABLED", "Ex-Ante Risk 'What If' enabled", "'What If' activé pour le Risque Ex-Ante");
	/** Optim Table Entity id */
	public static final TreatmentParameterType.ParamMo OPTIM_ENTITY_MO = new TreatmentParameterType.ParamMo(559, "Optim table entity id", "OPTIM_ENTITY", "Optim table entity id", "'Id de l'entité de la table Optim");
	/** Optim Table insert block size */
	public static final TreatmentParameterType.ParamMo BLOCK_SIZE_MO = new TreatmentParameterType.ParamMo(560, "Optim Table Block Size", "BLOCK_SIZE", "Number of entities used in each insert block in optim table", "Nombre d'entités prises en compte lors de l'insertion par block dans les tables optim");
	/** GIPS Firm **/
	public static final TreatmentParameterType.ParamMo FIRM_MO = new TreatmentParameterType.ParamMo(561, "Gips Firm", "FIRM", "Gips Firm", "Firme Gips");
	/** GIPS Composite **/
	public static final TreatmentParameterType.ParamMo GIPS_COMPOSITE_MO = new TreatmentParameterType.ParamMo(562, "Gips Composite", "GIPS_COMPOSITE", "Gips Composite", "Gips Composite");
	/** With Children -> check this to process the entire hierarchy **/
	public static final TreatmentParameterType.ParamMo WITH_CHILDREN_MO = new TreatmentParameterType.ParamMo(563, "Process all children", "WITH_CHILDREN", "Process all children", "Appliquer à l'arborescence");
	/** Intrument Merge (Assimilate instruments) for Index **/
	public static final TreatmentParameterType.ParamMo ASSIMIL_INDEX_MO = new TreatmentParameterType.ParamMo(564, "Intrument Merge for Index", "ASSIMIL_INDEX", "Merge Instrument for Index", "Assimiler les instruments pour les indices");
	/** Destination Intrument (for Instrument Merge) **/
	public static final TreatmentParameterType.ParamMo INSTRUMENT_DEST_MO = new TreatmentParameterType.ParamMo(565, "Destination Intrument (for Instrument Merge)", "INSTRUMENT_DEST", "Destination Intrument (for Instrument Merge)", "Instrument Destination (pour l'assimilation)");
	/** Include non fee paying portfolios */
	public static final TreatmentParameterType.ParamMo CHECK_INCLUDE_NON_FEE_PAYING_MO = new TreatmentParameterType.ParamMo(567, "Include Non Fee Paying Portfolios", "CHECK_INCLUDE_NON_FEE_PAYING", "Include Non Fee Paying Portfolios", "Inclure les portefeuilles sans frais");
	/** All Delete **/
	public static final TreatmentParameterType.ParamMo DELETE_ALL_RESULTS_MO = new TreatmentParameterType.ParamMo(569, "Delete All Results", "DELETE_ALL_RESULTS", "Delete All Results", "Supprimer tous les résultats");
	/** Gips Composite Group **/
	public static final TreatmentParameterType.ParamMo GIPS_COMPOSITE_LOT_MO = new TreatmentParameterType.ParamMo(570, "Gips Composite Group", "GIPS_COMPOSITE_LOT", "Gips Composite Group", "Lot Composite Gips");
	/** User **/
	public static final TreatmentParameterType.ParamMo USER_MO = new TreatmentParameterType.ParamMo(571, "User", "USER", "User", "Utilisateur");
	/** Threshold **/
	public static final TreatmentParameterType.ParamMo THRESHOLD_MO = new TreatmentParameterType.ParamMo(572, "Threshold", "THRESHOLD", "Threshold", "Seuil");
	/** Purge Workflow Executions **/
	public static final TreatmentParameterType.ParamMo WF_PURGE_EXEC_MO = new TreatmentParameterType.ParamMo(573, "Purge Workflow Executions", "WF_PURGE_EXEC", "Purge Workflow Executions", "Purge des executions des workflow");
	/** Purge Workflow KPI **/
	public static final TreatmentParameterType.ParamMo WF_PURGE_KPI_MO = new TreatmentParameterType.ParamMo(574, "Purge Workflow KPI", "WF_PURGE_KPI", "Purge Workflow KPI", "Purge des KPI des workflow");
	/** Impact Analysis **/
	public static final TreatmentParameterType.ParamMo IMPACT_ANALYSIS_ID_MO = new TreatmentParameterType.ParamMo(581, "Impact Analysis", "IMPACT_ANALYSIS_ID", "Impact Analysis", "Analyse d'impacts");
	/** Return Setting **/
	public final static TreatmentParameterType.ParamMo RETURN_SETTING_MO = new TreatmentParameterType.ParamMo(607, "Return Setting","RETURN_SETTING", "Return Setting","Paramétrage de performance");
	/** LAUNCH_RESULT_RESOLVER **/
	public static final TreatmentParameterType.ParamMo LAUNCH_RESULT_RESOLVER_MO = new TreatmentParameterType.ParamMo(584, "Launch impact analysis result resolver", "LAUNCH_RESULT_RESOLVER", "Launch impact analysis result resolver", "Lancer la résolution des résultats de l'analyse d'impact");
	/** DATA_PROVIDER **/
	public static final TreatmentParameterType.ParamMo DATA_PROVIDER_MO = new TreatmentParameterType.ParamMo(585, "Data Source", "DATA_PROVIDER", "Data Provider", "Source de données");
	/** ALLOW_PARALLEL_RUNS **/
	public static final TreatmentParameterType.ParamMo ALLOW_PARALLEL_RUNS_MO = new TreatmentParameterType.ParamMo(586, "Allow Parallel Runs", "ALLOW_PARALLEL_RUNS", "Allow Parallel Runs", "Imports Parallèles");
	/** Is instrument data import **/
	public static final TreatmentParameterType.ParamMo IS_INSTRUMENT_DATA_IMPORT = new TreatmentParameterType.ParamMo(600, "Is Instrument Data Import", "IS_INSTRUMENT_DATA_IMPORT", "Is Instrument Data Import", "Instrument Data Import");
	/** Elementary Results Save Type **/
	public static final TreatmentParameterType.ParamMo ELEMENTARY_RESULTS_SAVE_TYPE_MO = new TreatmentParameterType.ParamMo(587, "Elementary Results Save Type", "ELEMENTARY_RESULTS_SAVE_TYPE", "Elementary Results Save Type", "Type de Sauvegarde des Résultats Elementaires");
	/** Data Extract Template **/
	public static final TreatmentParameterType.ParamMo DE_FORMAT_MO = new TreatmentParameterType.ParamMo(588, "Data Extract Template", "DE_FORMAT", "Data Extract Template", "Modèle d'export de données");
	/** Data Extract Request Maximum Rows **/
	public static final TreatmentParameterType.ParamMo DE_MAX_ROW_MO = new TreatmentParameterType.ParamMo(593, "Maximum rows", "DE_MAX_ROW", "Maximum rows", "Nombre de lignes maximum");
	/** Data Extract Request Timeout **/
	public static final TreatmentParameterType.ParamMo DE_TIMEOUT_MO = new TreatmentParameterType.ParamMo(592, "Query timeout", "DE_TIMEOUT", "Query timeout", "Timeout");
	/** Data Extract Prompts **/
	public static final TreatmentParameterType.ParamMo DE_PROMPTS_MO = new TreatmentParameterType.ParamMo(589, "Data Extract Prompts", "DE_PROMPTS", "Data Extract Prompts", "Paramètres d'export de données");
	/** Delivery Type **/
	public static final TreatmentParameterType.ParamMo DELIVERY_TYPE_MO = new TreatmentParameterType.ParamMo(590, "Delivery Type", "DELIVERY_TYPE", "Delivery Type", "Type de Delivery");
	/** File / Delivery **/
	public static final TreatmentParameterType.ParamMo DELIVERY_MO = new TreatmentParameterType.ParamMo(591, "Delivery", "DELIVERY", "Delivery", "Delivery");
	/** File name-string **/
	public static final TreatmentParameterType.ParamMo FILE_NAME_MO = new TreatmentParameterType.ParamMo(594, "File Name", "FILE", "File Name", "Nom du fichier");
	/** File Path **/
	public static final TreatmentParameterType.ParamMo FILE_PATH_MO = new TreatmentParameterType.ParamMo(595, "File Path", "FILE_PATH", "File Path", "Chemin du fichier");
	/** Json Parameters **/
	public static final TreatmentParameterType.ParamMo JSON_PARAMETERS_MO = new TreatmentParameterType.ParamMo(632, "Json Parameters", "JSON_PARAMETERS", "Json Parameters", "Paramètres Json");
	/** Data Control Generic Rule **/
	public static final TreatmentParameterType.ParamMo DATA_CONTROL_GENERIC_RULE_MO = new TreatmentParameterType.ParamMo(596, "Data Control Generic Rule", "DATA_CONTROL_GENERIC_RULE", "Data Control Generic Rule", "Règle générique de contrôle de données");
	/** Data Control Template **/
	public static final TreatmentParameterType.ParamMo DATA_CONTROL_TEMPLATE_MO = new TreatmentParameterType.ParamMo(597, "Data Control Template", "DATA_CONTROL_TEMPLATE", "Data Control Template", "Modèle de contrôle de données");
	/** Data Control Template Code **/
	public static final TreatmentParameterType.ParamMo DATA_CONTROL_TEMPLATE_CODE_MO = new TreatmentParameterType.ParamMo(633, "Data Control Template Code", "DATA_CONTROL_TEMPLATE_CODE", "Data Control Template Code", "Code de modèle de contrôle de données");
	/** Is Vintage Calcul **/
	public static final TreatmentParameterType.ParamMo IS_VINTAGE_MO = new TreatmentParameterType.ParamMo(598, "Vintage Calculate", "IS_VINTAGE", "Vintage Calculate", "Calcul Millésime");
	/** Use Periods Setting **/
	public static final TreatmentParameterType.ParamMo USE_PERIODS_SETTING_MO = new TreatmentParameterType.ParamMo(601, "Use Periods Setting", "USE_PERIODS_SETTING", "Use Periods Settings", "Utiliser les paramètrages de périodes");
	/** Periods Lot **/
	public static final TreatmentParameterType.ParamMo PERIODS_LOT_MO = new TreatmentParameterType.ParamMo(602, "Periods Group", "PERIODS_LOT", "Periods Group", "Lot de périodes");
	/** Periods Setting **/
	public static final TreatmentParameterType.ParamMo PERIODS_SETTING_MO = new TreatmentParameterType.ParamMo(603, "Periods Setting", "PERIODS_SETTING", "Periods Setting", "Paramètrage de périodes");
	/** Multi Dates **/
	public static final TreatmentParameterType.ParamMo MULTI_DATES_MO = new TreatmentParameterType.ParamMo(604, "Multi Dates", "MULTI_DATES", "Multi Dates", "Lancement Dates Multiples");
	/** Type de contrôle **/
	public static final TreatmentParameterType.ParamMo CHECK_TYPE_MO = new TreatmentParameterType.ParamMo(605, "Check Type", "CHECK_TYPE", "Check Type","Type du contrôle");
	/** Benchmark reference **/
	public static final TreatmentParameterType.ParamMo BENCHMARK_REFERENCE_MO = new TreatmentParameterType.ParamMo(606, "Benchmark Reference", "BENCHMARK_REFERENCE", "Reference", "Référence");
	/** Calendar (Holiday calendars) */
	public static final TreatmentParameterType.ParamMo CALENDAR_MO = new TreatmentParameterType.ParamMo(610, "Calendar", "CALENDAR", "Calendar", "Calendrier");
	/** Simulation **/
	public static final TreatmentParameterType.ParamMo IS_SIMULATION_MO = new TreatmentParameterType.ParamMo(538, "Simulation", "IS_SIMULATION", "Simulation","Simulation");
	/** Month End Results  **/
	public static final TreatmentParameterType.ParamMo MONTH_END_INCLUDED_MO = new TreatmentParameterType.ParamMo(621, "Delete month end results" , "MONTH_END_MO", "Month end results included", "Résultats en fin de mois inclus");
	/** Year End Results  **/
	public static final TreatmentParameterType.ParamMo YEAR_END_INCLUDED_MO = new TreatmentParameterType.ParamMo(622, "Delete year end results", "YEAR_END_MO", "Year end results included", "Résultats en fin d'année inclus");
	/** View Securities  **/
	public static final TreatmentParameterType.ParamMo VIEW_SECURITIES_MO = new TreatmentParameterType.ParamMo(623, "View securities", "VIEW_SECURITIES", "view securities", "view securities");
	/** Annualised results  **/
	public static final TreatmentParameterType.ParamMo ANNUALISED_RESULTS_MO = new TreatmentParameterType.ParamMo(627, "Annualised results", "ANNUALISED_RESULTS", "Annualised results", "Annualised results");
	/** Type id  **/
	public static final TreatmentParameterType.ParamMo TYPE_ID_MO = new TreatmentParameterType.ParamMo(626, "Type id", "TYPE_ID", "Type id", "Type id");
	/** Accept Calendar Generation Gap  **/
	public static final TreatmentParameterType.ParamMo ACCEPT_CALENDAR_GENERATION_GAP_MO = new TreatmentParameterType.ParamMo(624, "Accept Calendar Generation Gap", "ACCEPT_CALENDAR_GENERATION_GAP", "Accept Calendar Generation Gap", "Accepter un trou dans le calendrier généré");
	/** Purge Holiday Calendars **/
	public static final TreatmentParameterType.ParamMo PURGE_HOLIDAY_CALENDARS_MO = new TreatmentParameterType.ParamMo(625, "Purge Holiday Calendars" , "PURGE_HOLIDAY_CALENDARS", "Purge Holiday Calendars", "Purge des calendriers de vacances");
	/** CONFIGURATIONS  **/
	public static final TreatmentParameterType.ParamMo CONFIGURATIONS_MO = new TreatmentParameterType.ParamMo(628, "configurations", "CONFIGURATIONS", "Configurations", "Configurations");

    // Paramètres créés sans constante associée
    static{
        /** Simulation **/
        new TreatmentParameterType.ParamMo(538, "Simulation", "IS_SIMULATION", "Simulation", "Simulation");
        /** Instrument Group */
        new TreatmentParameterType.ParamMo(510, "Instrument group", "INSTRUMENT_LOT", "Instrument group", "Lot d'instruments");
        /** Séquence */
        new TreatmentParameterType.ParamMo(520, "Sequence", "SEQUENCE", "Sequence", "Séquence");
        /** SRRI (Launch) */
        new TreatmentParameterType.ParamMo(5360, "Compute SRRI", "LAUNCH_KIID", "Compute SRRI", "Calcul du SRRI");
        /** No Statistics */
        new TreatmentParameterType.ParamMo(542, "No Statistics", "NO_STATISTICS", "No Statistics", "Sans Statistiques");
        /** Actors */
        new TreatmentParameterType.ParamMo(552, "Actors", "ACTORS", "Actors", "Acteurs");
        /** Flag pour activation du traitement des performances externes **/
        new TreatmentParameterType.ParamMo(580, "Total Return Treatment can be executed", "TREATMENT_ENABLED", "Total Return Treatment can be executed", "Le traitement performances externes peut être éxecuté");
    }
}
