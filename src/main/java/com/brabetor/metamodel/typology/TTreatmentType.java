/*
 * Defines the TTreatment typology on a TypologyTypeBuilder. The builder supplies the object type,
 * its id, code and name fields, and LG_INSTANCE. A link field to TechBrabetorModuleType is also
 * built on it. The int ids are then registered as initial rows through newMoTreatmentType, and
 * most of them also get English and French texts through addLgMo. Java runs static initialisers in
 * textual order, so the builder, the link field and the ids must stay declared above the static
 * block that reads them.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.tech.TechBrabetorModuleType;

/**
 * Treatment Type typology type definition
 */
public class TTreatmentType {

	/**
	 * Every other static member and the static block read this builder, so moving it below any of
	 * them would leave it null when they run.
	 */
	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TTreatment", "T_TREATMENT", "TREATMENT_ID", true, true, TypologyTypeBuilder.initCodeNameLength(20, 80));	

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
    /**
     * Reading TechBrabetorModuleType.INSTANCE here initialises that class, so its B_ONE row exists
     * by the time the static block links rows to it.
     */
    public static final LinkField TECH_BRABETOR_MODULE_ID = FieldFactory.init(builder, "techBrabetorModuleId", "TECH_BRABETOR_MODULE_ID").asLink(TechBrabetorModuleType.INSTANCE);

    public static final LgObjectType LG_INSTANCE = builder.createLgInstance(80);
	
	
	/**
	 * The ids are not consecutive: PTF_REVALUATION is 57 and sits between ASSIMILATION (12) and
	 * INTEGRATION_OPTION (13), and INTEG_INDEX_COEF is 300001. Code must therefore refer to rows
	 * by these names, not by position. Because they lack final, these are not compile-time
	 * constants and cannot serve as switch case labels.
	 */
	public static int NOT_DEFINED = -1,
    		FORMDATA = 1,
    		PERF_WEIGHT = 2,
    		ATTRIB = 3,
    		BASICDATA = 4,
    		INTEGRATION = 5,
    		INTEGRATION_PTF = 6,
    		INTEGRATION_INS = 7,
    		SMS_CONTROL_BOND = 8,
    		SMS_SHARE_C = 9,
    		SMS_SHARE_D = 10,
    		CALC_BENCHMARK = 11,
    		ASSIMILATION = 12,
    		PTF_REVALUATION = 57,
    		INTEGRATION_OPTION = 13,
    		CONTROL_NV = 14,
    		SMS_CONTROL = 15,
    		CALC_RATE = 29,
    		HOLDINGS_SIMULATION = 63,
    		INTEG_INDEX_COEF = 300001;
	
	
	static {
		// Every initial treatment is registered through newMoTreatmentType, so each one is linked
		// to TechBrabetorModuleType.B_ONE.
		newMoTreatmentType(NOT_DEFINED, "-", "-");
		// addLgMo below finds each row by id alone, so every id registered here needs its own
		// value.
		newMoTreatmentType(FORMDATA, "FORMDATA", "Formated Data");
		newMoTreatmentType(PERF_WEIGHT, "PERF_WEIGHT", "Performance and Weighting Calculation");
		newMoTreatmentType(ATTRIB, "ATTRIB", "Attribution Effect.");
		newMoTreatmentType(BASICDATA, "BASICDATA", "Basic Data");
		newMoTreatmentType(INTEGRATION, "INTEGRATION", "FUTUR_INTEGRATION");
		newMoTreatmentType(INTEGRATION_PTF, "INTEGRATION_PTF", "PortfolioIntegration");
		newMoTreatmentType(INTEGRATION_INS, "INTEGRATION_INS", "InstrumentIntegration");
		newMoTreatmentType(SMS_CONTROL_BOND, "SMS_CONTROL_BOND", "Sms Control Bond");
		newMoTreatmentType(SMS_SHARE_C, "SMS_SHARE_C", "Sms Share Control Capitalized");
		newMoTreatmentType(SMS_SHARE_D, "SMS_SHARE_D", "Sms Share Control Distributed");
		newMoTreatmentType(CALC_BENCHMARK, "CALC_BENCHMARK", "Benchmark valorisation");
		newMoTreatmentType(ASSIMILATION, "ASSIMILATION", "Assimilation");
		newMoTreatmentType(INTEGRATION_OPTION, "INTEGRATION_OPTION", "Integration Option");
		newMoTreatmentType(CONTROL_NV, "CONTROL_NV", "Control Net Value");
		newMoTreatmentType(SMS_CONTROL, "SMS_CONTROL", "Sms Control");
		newMoTreatmentType(CALC_RATE, "CALC_RATE", "Rate Attribution");
		newMoTreatmentType(INTEG_INDEX_COEF, "INTEG_INDEX_COEF", "Integration des Coef. indice");
		newMoTreatmentType(PTF_REVALUATION, "PTF_REVALUATION", "Portfolio Revaluation");
		newMoTreatmentType(HOLDINGS_SIMULATION, "HOLDINGS_SIMULATION", "Holdings Simulation");
		
		//init labels
		builder.addLgMo(-1, "en", "-");
		// The -1 literal is the value of NOT_DEFINED. The en text can differ from the name given
		// at registration: FORMDATA is registered as Formated Data but labelled Data Formatting in
		// en.
		builder.addLgMo(-1, "fr", "-");
		builder.addLgMo(FORMDATA, "en", "Data Formatting");
		builder.addLgMo(FORMDATA, "fr", "Formatage des données");
		builder.addLgMo(PERF_WEIGHT, "en", "Performance and Weights");
		builder.addLgMo(PERF_WEIGHT, "fr", "Performance et Poids");
		builder.addLgMo(ATTRIB, "en", "Attribution Effect");
		builder.addLgMo(ATTRIB, "fr", "Effet d'attribution");
		builder.addLgMo(BASICDATA, "en", "Elementary Data");
		builder.addLgMo(BASICDATA, "fr", "Donnée élémentaire");
		builder.addLgMo(INTEGRATION, "en", "Futures Integration");
		builder.addLgMo(INTEGRATION, "fr", "intégration de futurs");
		builder.addLgMo(INTEGRATION_PTF, "en", "Portfolio Integration");
		builder.addLgMo(INTEGRATION_PTF, "fr", "intégration de portefeuilles");
		builder.addLgMo(INTEGRATION_INS, "en", "Securities Integration");
		builder.addLgMo(INTEGRATION_INS, "fr", "intégration d'instruments");
		builder.addLgMo(SMS_CONTROL_BOND, "en", "Securities H. Reconciliat° Control");
		builder.addLgMo(SMS_CONTROL_BOND, "fr", "Contrôle SMS Titres");
		builder.addLgMo(SMS_SHARE_C, "en", "Capitalization No of Parts Holdings Reconciliation Control");
		builder.addLgMo(SMS_SHARE_C, "fr", "Contôle SMS Nombre de part C");
		builder.addLgMo(SMS_SHARE_D, "en", "Distribution No of Parts Holdings Reconciliation Control");
		builder.addLgMo(SMS_SHARE_D, "fr", "Contrôle SMS Nombre de parts D");
		builder.addLgMo(CALC_BENCHMARK, "en", "Benchmark Valuation");
		builder.addLgMo(CALC_BENCHMARK, "fr", "Valorisation des benchmarks");
		builder.addLgMo(ASSIMILATION, "en", "Simulation");
		builder.addLgMo(ASSIMILATION, "fr", "Assimilation");
		builder.addLgMo(INTEGRATION_OPTION, "en", "Options Integration");
		builder.addLgMo(INTEGRATION_OPTION, "fr", "Intégration des options");
		builder.addLgMo(CONTROL_NV, "en", "Net Value Control");
		builder.addLgMo(CONTROL_NV, "fr", "Contrôle inventaire");
		builder.addLgMo(SMS_CONTROL, "en", "Holdings Reconciliation Control");
		builder.addLgMo(SMS_CONTROL, "fr", "Contrôle SMS");
		builder.addLgMo(CALC_RATE, "en", "Fixed Income Attribution");
		builder.addLgMo(CALC_RATE, "fr", "Attribution Taux");
		builder.addLgMo(INTEG_INDEX_COEF, "en", "Index Coefficient Integration");
		builder.addLgMo(INTEG_INDEX_COEF, "fr", "Intégration Coef. Indice");
	}	

	
	/**
	 * Registers an initial row and sets its module link to TechBrabetorModuleType.B_ONE; it relies on
	 * TECH_BRABETOR_MODULE_ID already being initialised.
	 */
	public static MoTTypoType newMoTreatmentType(int id, String extCode, String extName) {
        return builder.addInitialMo(id, extCode, extName).with((Field) TECH_BRABETOR_MODULE_ID, TechBrabetorModuleType.B_ONE);
	}
}
