/*
 * Builds a fixed set of treatment parameter descriptions and their English and French labels, all
 * during class initialisation. Each entry is a TreatmentParameterType.ParamMo built from one of
 * the private Integer ids declared below, and 23 of the 41 ids are also followed by two
 * TreatmentParameterLgType.LgMo objects. Each LgMo carries the same id, a language code and a
 * label. No reference to any created object is kept, so whatever lasting effect they have must
 * come from their own constructors. initialiseDefaultMos is the entry point: the first call makes
 * the JVM initialise the class and run the static block once, and later calls do nothing.
 */
package com.brabetor.metamodel.functions.treatment;

/**
 * Creates the other instances of TreatmentParameterType.ParamMo and their language labels.
 */
public class TreatmentParameterOtherInstances {
    /**
     * Package-private, so only classes in com.brabetor.metamodel.functions.treatment can call it.
     * Its only effect is the class initialisation that a static method call triggers: the static
     * fields and then the static block run once, in source order. If the block throws, this first
     * call fails with ExceptionInInitializerError, and later uses of the class fail with
     * NoClassDefFoundError.
     */
    static void initialiseDefaultMos() {
        // the instances are created by the static initializer; calling this only loads the class
    }

    /**
     * These ids are the first argument to both ParamMo and LgMo, and the shared id is what ties a
     * label to its parameter in these calls. Being boxed Integer rather than int, they are not
     * compile-time constants and are assigned when the class is initialised, in source order. They
     * are declared above the static block, so they are set before it reads them; Java rejects
     * reading them by simple name before their declaration. All 41 values are distinct, and four
     * of them are negative.
     */
    private static final Integer PARAM_LIST_ID = -7;
    private static final Integer IN_OUT_PARAM_ID = -6;
    private static final Integer METHOD_NAME_ID = -5;
    private static final Integer TREATMENT_DEF_ID = -2;
    private static final Integer RESULT_SET_ID = 111;
    private static final Integer PTF_CODE_ID = 120;
    private static final Integer TOP_X_ID = 132;
    private static final Integer RECORD_COUNT_ID = 142;
    /**
     * END_DATE_1_ID and END_DATE_2_ID are passed to ParamMo with otherwise identical arguments, so
     * only the id tells those two entries apart.
     */
    private static final Integer END_DATE_1_ID = 152;
    private static final Integer REPARTITION_ID = 172;
    private static final Integer LANGUAGE_ID = 173;
    private static final Integer REF_DATE_ID = 181;
    private static final Integer YEAR_COUNT_ID = 182;
    private static final Integer END_DATE_2_ID = 186;
    private static final Integer FREQUENCY_ID = 188;
    private static final Integer FREQ_CODE_ID = 189;
    private static final Integer CLASSIF_LEVEL_ID = 199;
    private static final Integer STATUS_ID = 200;
    private static final Integer INDEX_NAME_ID = 201;
    private static final Integer BMK_NAME_ID = 202;
    private static final Integer THRESHOLD_ID = 203;
    private static final Integer SHARE_TYPE_ID = 204;
    private static final Integer WITH_BMK_PERF_ID = 205;
    private static final Integer SAME_BEGIN_POINT_ID = 209;
    private static final Integer CALENDAR_ID = 210;
    private static final Integer CLASSIF_CODE_ID = 222;
    private static final Integer COMPO_DATE_ID = 223;
    private static final Integer AGGREGATION_LEVEL_ID = 224;
    private static final Integer CALL_MODE_ID = 225;
    private static final Integer SAVE_MODE_ID = 226;
    private static final Integer BMK_CODE_ID = 228;
    private static final Integer SHARE_CLASS_CODE_ID = 234;
    private static final Integer SHARE_TYPE_CODE_ID = 235;
    private static final Integer FREQ_GROUP_CODE_ID = 237;
    private static final Integer VIEW_CODE_ID = 238;
    private static final Integer CONFIG_NAME_ID = 239;
    private static final Integer CALCUL_DATE_ID = 240;
    private static final Integer CURRENCY_CODE_ID = 241;
    private static final Integer PTF_GROUP_CODE_ID = 245;
    private static final Integer ASSET_CLASS_GROUP_ID = 254;
    private static final Integer SERIALISED_ARRAY_ID = 262;

    static {
        // Each ParamMo call passes, in order: the id, an Integer, a display name, a short name, a
        // description and a type name string, then two Booleans, three values and two trailing
        // values. The second argument is -1 for most entries, 1 only for RESULT_SET_ID, and null
        // for five ids. The first Boolean is TRUE only here and for TREATMENT_DEF_ID,
        // RESULT_SET_ID and STATUS_ID.
        new TreatmentParameterType.ParamMo(
                PARAM_LIST_ID,
                -1,
                "Parameters list",
                "CommonObjectStructureType[]",
                "Parameters list (may be in or out parameter)",
                "CommonObjectStructureType[]",
                Boolean.TRUE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        // Each labelled id gets exactly one "en" and one "fr" LgMo, in that order except for
        // SERIALISED_ARRAY_ID. The fourth argument is null everywhere except the two LANGUAGE_ID
        // labels and the English BMK_NAME_ID label.
        new TreatmentParameterLgType.LgMo(PARAM_LIST_ID, "en", "Parameters list (may be in or out parameter)", null);
        new TreatmentParameterLgType.LgMo(PARAM_LIST_ID, "fr", "Liste des paramètres (paramètre soit d'entrée soit de sortie)", null);
        
        new TreatmentParameterType.ParamMo(
                IN_OUT_PARAM_ID,
                -1,
                "In or Out Parameters",
                "inOut",
                "Do you want in or out parameters ?",
                "boolean",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(IN_OUT_PARAM_ID, "en", "Do you want in or out parameters ?", null);                       
        new TreatmentParameterLgType.LgMo(IN_OUT_PARAM_ID, "fr", "Voulez des paramètres d'entrée ou de sortie ?", null);                        
        
        // The type strings mix primitive names such as "boolean", "int" and "double" with fully
        // qualified class names such as java.lang.String and java.util.Date. A type string is
        // written exactly as given, with no normalisation here.
        new TreatmentParameterType.ParamMo(
                METHOD_NAME_ID,
                -1,
                "Method Name",
                "methodName",
                null,
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(METHOD_NAME_ID, "en", "Method Name", null);
        new TreatmentParameterLgType.LgMo(METHOD_NAME_ID, "fr", "Nom de la méthode", null);
        
        // The display name and description are both null here, so the LgMo labels below are the
        // only readable text this block gives TREATMENT_DEF_ID. Its short name
        // "TreatmentDefinition[]" differs from its type string "CommonObject[]".
        new TreatmentParameterType.ParamMo(
                TREATMENT_DEF_ID,
                -1,
                null,
                "TreatmentDefinition[]",
                null,
                "CommonObject[]",
                Boolean.TRUE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(TREATMENT_DEF_ID, "en", "Treatment Definition", null);
        new TreatmentParameterLgType.LgMo(TREATMENT_DEF_ID, "fr", "Définition du traitement", null);
        
        // This is the only entry whose second argument is 1 rather than -1 or null.
        new TreatmentParameterType.ParamMo(
                RESULT_SET_ID,
                1,
                "Result Set",
                "ResultSet",
                "The result set of the query",
                "ResultSet",
                Boolean.TRUE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(RESULT_SET_ID, "en", "The result set of the query", null);
        new TreatmentParameterLgType.LgMo(RESULT_SET_ID, "fr", "Les données renvoyées par la requête", null);
        
        // This is the only entry whose three values after the Booleans are non-null. Every other
        // ParamMo here passes null for all three.
        new TreatmentParameterType.ParamMo(
                PTF_CODE_ID,
                -1,
                "Portfolio Code",
                "portfCode",
                "Portfolio code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                "PORTFOLIO", "PORTF_CODE","PORTF_ID",
                0, null);
        new TreatmentParameterLgType.LgMo(PTF_CODE_ID, "en", "Portfolio code", null);
        new TreatmentParameterLgType.LgMo(PTF_CODE_ID, "fr", "Code Portefeuille", null);
        
        new TreatmentParameterType.ParamMo(
                TOP_X_ID,
                -1,
                "Number",
                "number",
                "Number of the top X",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(TOP_X_ID, "en", "Number of the top X", null);
        new TreatmentParameterLgType.LgMo(TOP_X_ID, "fr", "Numéro de la transaction top X", null);
        
        // This entry shares the short name "number" and type "int" with TOP_X_ID. It differs in
        // id, in its second argument (null rather than -1), in display name and in labels.
        new TreatmentParameterType.ParamMo(
                RECORD_COUNT_ID,
                null,
                "Number of records",
                "number",
                "Number",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(RECORD_COUNT_ID, "en", "Number", null);
        new TreatmentParameterLgType.LgMo(RECORD_COUNT_ID, "fr", "Numéro", null);
        
        // No LgMo follows, so this block creates no label for END_DATE_1_ID. The same holds for
        // END_DATE_2_ID, CLASSIF_LEVEL_ID and every id from CLASSIF_CODE_ID through
        // ASSET_CLASS_GROUP_ID.
        new TreatmentParameterType.ParamMo(
                END_DATE_1_ID,
                -1,
                "End Date",
                "endDate",
                "End Date",
                "java.util.Date",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        // The display name "Axis" differs from both the short name and the description. The labels
        // follow the description rather than the display name.
        new TreatmentParameterType.ParamMo(
                REPARTITION_ID,
                -1,
                "Axis",
                "repartitionCode",
                "The repartition code (ex. MSCI, FTSE, INSTR, ...)",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(REPARTITION_ID, "en", "The repartition code (ex. MSCI, FTSE, INSTR, ...)", null);
        new TreatmentParameterLgType.LgMo(REPARTITION_ID, "fr", "Code de repartition des secteurs (ex. MSCI, FTSE, INSTR, ...)", null);
        
        // Both labels for this id pass a non-null fourth string. In English it repeats the
        // description with examples; in French it repeats the label.
        new TreatmentParameterType.ParamMo(
                LANGUAGE_ID,
                -1,
                "The language Iso Code",
                "isoCodeLg",
                "The language Iso Code (ex: fr, en, us, ...)",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(LANGUAGE_ID, "en", "The language Iso Code", "The language Iso Code (ex: fr, en, us, ...)");
        new TreatmentParameterLgType.LgMo(LANGUAGE_ID, "fr", "Langage Iso code", "Langage Iso code");
        
        // The short name "date" is also used by COMPO_DATE_ID, and both are typed java.util.Date.
        new TreatmentParameterType.ParamMo(
                REF_DATE_ID,
                -1,
                "Referential Date",
                "date",
                "Referential Date",
                "java.util.Date",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(REF_DATE_ID, "en", "Referential Date", null);
        new TreatmentParameterLgType.LgMo(REF_DATE_ID, "fr", "Date de référence", null);
        
        new TreatmentParameterType.ParamMo(
                YEAR_COUNT_ID,
                -1,
                "Years Number",
                "yearsNumber",
                "Years Number",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(YEAR_COUNT_ID, "en", "Years Number", null);
        new TreatmentParameterLgType.LgMo(YEAR_COUNT_ID, "fr", "Nombre d'années", null);
        
        // These arguments match the END_DATE_1_ID entry exactly, and again no label is created.
        new TreatmentParameterType.ParamMo(
                END_DATE_2_ID,
                -1,
                "End Date",
                "endDate",
                "End Date",
                "java.util.Date",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        // FREQUENCY_ID and FREQ_CODE_ID are the only entries whose two trailing values are both 0.
        new TreatmentParameterType.ParamMo(
                FREQUENCY_ID,
                -1,
                "Frequency Number",
                "frequencyNumber",
                "Frequency Number",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, 0);
        new TreatmentParameterLgType.LgMo(FREQUENCY_ID, "en", "Frequency Number", null);
        new TreatmentParameterLgType.LgMo(FREQUENCY_ID, "fr", "Périodicité", null);
        
        new TreatmentParameterType.ParamMo(
                FREQ_CODE_ID,
                -1,
                "Frequency Code",
                "frequencyCode",
                "Frequency Code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, 0);
        new TreatmentParameterLgType.LgMo(FREQ_CODE_ID, "en", "Frequency Code", null);
        new TreatmentParameterLgType.LgMo(FREQ_CODE_ID, "fr", "Code Fréquence", null);
        
        new TreatmentParameterType.ParamMo(
                CLASSIF_LEVEL_ID,
                -1,
                "Segmentation Level",
                "segLvl",
                "Segmentation Level",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        // The short name "boolean" is the same string as the type name. The second argument is
        // null and the first Boolean is TRUE, a combination no other entry here has.
        new TreatmentParameterType.ParamMo(
                STATUS_ID,
                null,
                "Control status",
                "boolean",
                "Control status",
                "boolean",
                Boolean.TRUE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(STATUS_ID, "en", "Control status", null);
        new TreatmentParameterLgType.LgMo(STATUS_ID, "fr", "Statut de contrôle", null);
        
        new TreatmentParameterType.ParamMo(
                INDEX_NAME_ID,
                -1,
                "Index Name",
                "indexName",
                "Index Name",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(INDEX_NAME_ID, "en", "Index Name", null);
        new TreatmentParameterLgType.LgMo(INDEX_NAME_ID, "fr", "Nom de l'indice", null);
        
        new TreatmentParameterType.ParamMo(
                BMK_NAME_ID,
                -1,
                "Benchmark Name",
                "becnhName",
                "Benchmark Name",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        // Only the English label carries a fourth string, a repeat of the label; the French call
        // passes null.
        new TreatmentParameterLgType.LgMo(BMK_NAME_ID, "en", "Benchmark Name", "Benchmark Name");
        new TreatmentParameterLgType.LgMo(BMK_NAME_ID, "fr", "Nom du benchmark", null);
        
        // This is the only parameter here typed "double".
        new TreatmentParameterType.ParamMo(
                THRESHOLD_ID,
                -1,
                "Threshold",
                "threshold",
                "threshold",
                "double",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        new TreatmentParameterLgType.LgMo(THRESHOLD_ID, "en", "Threshold", null);
        new TreatmentParameterLgType.LgMo(THRESHOLD_ID, "fr", "Seuil", null);
        
        // SHARE_TYPE_ID, WITH_BMK_PERF_ID and SAME_BEGIN_POINT_ID share this pattern: second
        // argument null, description null and trailing values (null, 0). CALENDAR_ID uses the same
        // trailing values but -1 as its second argument.
        new TreatmentParameterType.ParamMo(
                SHARE_TYPE_ID,
                null,
                "Share Type",
                "ShareType",
                null,
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                null, 0);
        new TreatmentParameterLgType.LgMo(SHARE_TYPE_ID, "en", "Share Type", null);
        new TreatmentParameterLgType.LgMo(SHARE_TYPE_ID, "fr", "Type de part", null);
        
        new TreatmentParameterType.ParamMo(
                WITH_BMK_PERF_ID,
                null,
                "With Benchmark Performance",
                "withBenchPerf",
                null,
                "boolean",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                null, 0);
        new TreatmentParameterLgType.LgMo(WITH_BMK_PERF_ID, "en", "With Benchmark Performance", null);
        new TreatmentParameterLgType.LgMo(WITH_BMK_PERF_ID, "fr", "Avec Performance du benchmark", null);
        
    
        new TreatmentParameterType.ParamMo(
                SAME_BEGIN_POINT_ID,
                null,
                "With Same Begin Point",
                "sameBeginPoint",
                null,
                "boolean",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                null, 0);
        // The English label drops the "With" that starts the display name passed to ParamMo above.
        // The two strings are set independently.
        new TreatmentParameterLgType.LgMo(SAME_BEGIN_POINT_ID, "en", "Same Begin Point", null);
        new TreatmentParameterLgType.LgMo(SAME_BEGIN_POINT_ID, "fr", "Point de départ identique", null);
        
        
        new TreatmentParameterType.ParamMo(
                CALENDAR_ID,
                -1,
                "Is Calendar",
                "isCalendar",
                "Calendar search dates",
                "boolean",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                null, 0);
        new TreatmentParameterLgType.LgMo(CALENDAR_ID, "en", "Calendar search dates", null);
        new TreatmentParameterLgType.LgMo(CALENDAR_ID, "fr", "Recherche de date par calendrier", null);
        
        // This entry and the six after it (from COMPO_DATE_ID through SHARE_TYPE_CODE_ID) keep the
        // common pattern: second argument -1, Booleans FALSE and FALSE, trailing (0, null) and no
        // labels.
        new TreatmentParameterType.ParamMo(
                CLASSIF_CODE_ID,
                -1,
                "The Segmentation Code",
                "segmentationCode",
                "The Segmentation Code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        // The short name "date" repeats the one given to REF_DATE_ID.
        new TreatmentParameterType.ParamMo(
                COMPO_DATE_ID,
                -1,
                "Composition Date",
                "date",
                "Composition Date",
                "java.util.Date",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);   
        
        new TreatmentParameterType.ParamMo(
                AGGREGATION_LEVEL_ID,
                -1,
                "The Aggregation Level",
                "aggregationLevel",
                "The Aggregation Level",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        new TreatmentParameterType.ParamMo(
                CALL_MODE_ID,
                -1,
                "The Call Mode",
                "callMode",
                "The Call Mode",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        new TreatmentParameterType.ParamMo(
                SAVE_MODE_ID,
                -1,
                "The Save Mode",
                "saveMode",
                "The Save Mode",
                "int",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        new TreatmentParameterType.ParamMo(
                BMK_CODE_ID,
                -1,
                "Benchmark Code",
                "benchCode",
                "Benchmark Code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        new TreatmentParameterType.ParamMo(
                SHARE_CLASS_CODE_ID,
                -1,
                "Share Class Code",
                "shareClassCode",
                "Share Class Code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        new TreatmentParameterType.ParamMo(
                SHARE_TYPE_CODE_ID,
                -1,
                "Shares Type Code",
                "sharesTypeCode",
                "Shares Type Code",
                "java.lang.String",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);
        
        // From here through ASSET_CLASS_GROUP_ID, the seven entries pass null as the second
        // Boolean and null for both trailing values. No LgMo follows any of them.
        new TreatmentParameterType.ParamMo(
                FREQ_GROUP_CODE_ID,
                -1,
                "Frequency Group Code",
                "frequencyGroupCode",
                "Frequency Group Code",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                VIEW_CODE_ID,
                -1,
                "View Code",
                "viewCode",
                "View Code",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                CONFIG_NAME_ID,
                -1,
                "Configuration Name",
                "configurationName",
                "Configuration Name",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                CALCUL_DATE_ID,
                -1,
                "Calcul Date",
                "calculDate",
                "Calcul Date",
                "java.util.Date",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                CURRENCY_CODE_ID,
                -1,
                "Currency Code",
                "currencyCode",
                "Currency Code",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                PTF_GROUP_CODE_ID,
                -1,
                "Portfolio Group Code",
                "portfGroupCode",
                "Portfolio Group Code",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        new TreatmentParameterType.ParamMo(
                ASSET_CLASS_GROUP_ID,
                -1,
                "Asset Class Group Code",
                "assetClassGroupCode",
                "Asset Class Group Code",
                "java.lang.String",
                Boolean.FALSE, null, 
                null, null, null, 
                null, null);
        
        // The type string is an array type, "java.io.Serializable[]". The labels below ("Request
        // values" / "Arguments de requête") do not repeat the display name "Serialized array".
        new TreatmentParameterType.ParamMo(
                SERIALISED_ARRAY_ID,
                -1,
                "Serialized array",
                "SerializedArray",
                "Serialized array",
                "java.io.Serializable[]",
                Boolean.FALSE, Boolean.FALSE, 
                null, null, null, 
                0, null);        
        // This is the only id whose French LgMo is created before the English one.
        new TreatmentParameterLgType.LgMo(SERIALISED_ARRAY_ID, "fr", "Arguments de requête", null);
        new TreatmentParameterLgType.LgMo(SERIALISED_ARRAY_ID, "en", "Request values", null);
    }
}
