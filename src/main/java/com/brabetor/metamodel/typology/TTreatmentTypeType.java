/*
 * Defines the TTreatmentType typology on a TypologyTypeBuilder, which supplies the object type,
 * its id, code and name fields, and LG_INSTANCE. Fixed ids are registered as initial rows with en
 * and fr texts. Rows 1, 7, 8, 9, 10 and 11 are created by field initialisers that keep the
 * returned rows. Those initialisers run before the static block, which then adds the -1 row and
 * all texts. The two list methods sort the kept rows into two fixed groups.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

import java.util.ArrayList;
import java.util.List;

/**
 * Treatment types typology type definition
 */
public class TTreatmentTypeType {

	private static final TypologyTypeBuilder builder = TypologyTypeBuilder.codeAsUnique("TTreatmentType", "T_TREATMENT_TYPE", "TREATMENT_TYPE_ID", true, true, TypologyTypeBuilder.initCodeNameLength(40, 80));	

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	public static final StringField EXT_NAME = builder.getExtNameField();
	public static final LgObjectType LG_INSTANCE = builder.createLgInstance(255);

	
	public static final Integer UNDEFINED_ID = -1;
	
	public static final Integer ATTRIB_ID = 1;
	public static final Integer COMPL_PROCESS_BASED_ON_FREE_SQL_ID = 7;
	public static final Integer COMPL_PROCESS_BASED_ON_STORED_PROC_ID = 8;
	/**
	 * This id is package-private, like MANUAL_VALIDATION_ID, so code outside this package reaches
	 * these rows only through the public MO_ fields.
	 */
	static final Integer REPORT_GENERATOR_ID = 9;
	public static final Integer COMPL_PROCESS_BASED_ON_BATCH_ID = 10;
	static final Integer MANUAL_VALIDATION_ID = 11;

	
	public static final MoTTypoType MO_ATTRIB = builder.addInitialMo(ATTRIB_ID, "ATTRIB", "Attrib");
	/**
	 * Because this field is private, outside code sees this row's id only through
	 * getAdditionnalTreatmentTypeIds.
	 */
	private static final MoTTypoType MO_COMPL_PROCESS_BASED_ON_FREE_SQL = builder.addInitialMo(COMPL_PROCESS_BASED_ON_FREE_SQL_ID, "COMP_TREAT_SQL", "Compl. process based on Free SQL");
	public static final MoTTypoType MO_COMPL_PROCESS_BASED_ON_STORED_PROC = builder.addInitialMo(COMPL_PROCESS_BASED_ON_STORED_PROC_ID, "COMP_TREAT_PROC", "Compl. process based on Stored Proc.");
	public static final MoTTypoType MO_REPORT_GENERATOR = builder.addInitialMo(REPORT_GENERATOR_ID, "RG", "Report Generator");
	public static final MoTTypoType MO_COMPL_PROCESS_BASED_ON_BATCH = builder.addInitialMo(COMPL_PROCESS_BASED_ON_BATCH_ID, "COMPL_PROCESS_BASED_ON_BATCH", "Compl. process based on batch.");
	public static final MoTTypoType MO_MANUAL_VALIDATION = builder.addInitialMo(MANUAL_VALIDATION_ID, "MANUAL_VALIDATION", "Manual Validation");

	

	static {

		// The -1 row is added through a four-argument overload and, unlike the other rows,
		// receives no en or fr text.
		builder.addInitialMo(UNDEFINED_ID, "-", "-", "-");
		builder.addLgMo(ATTRIB_ID, "en", "Attrib");
		builder.addLgMo(ATTRIB_ID, "fr", "Attrib");

		builder.addLgMo(COMPL_PROCESS_BASED_ON_FREE_SQL_ID, "en", "Complementary treatments");
		builder.addLgMo(COMPL_PROCESS_BASED_ON_FREE_SQL_ID, "fr", "Traitements complémentaires");
		
		builder.addLgMo(COMPL_PROCESS_BASED_ON_STORED_PROC_ID, "en", "Full Process Based on Stored Procedures");
		builder.addLgMo(COMPL_PROCESS_BASED_ON_STORED_PROC_ID, "fr", "Traitement comp. basé sur proc. Stockées");
		
		builder.addLgMo(REPORT_GENERATOR_ID, "en", "Report Generator");
		builder.addLgMo(REPORT_GENERATOR_ID, "fr", "Report Generator");

		builder.addLgMo(COMPL_PROCESS_BASED_ON_BATCH_ID, "en", "Compl. process based on batch.");
		builder.addLgMo(COMPL_PROCESS_BASED_ON_BATCH_ID, "fr", "Traitement comp. basé sur les batchs.");
		
		builder.addLgMo(MANUAL_VALIDATION_ID, "fr", "Validation manuelle");
		builder.addLgMo(MANUAL_VALIDATION_ID, "en", "Manual Validation");
	}

	
	/**
	 * Builds a new ArrayList on each call with the ids of the free-SQL, stored-procedure and batch
	 * rows, in that order. Callers may therefore change the list without affecting any other
	 * caller's copy.
	 */
	public static List<Integer> getAdditionnalTreatmentTypeIds() {
		ArrayList<Integer> types = new ArrayList<>();
		types.add(MO_COMPL_PROCESS_BASED_ON_FREE_SQL.getId());
		types.add(MO_COMPL_PROCESS_BASED_ON_STORED_PROC.getId());
		types.add(MO_COMPL_PROCESS_BASED_ON_BATCH.getId());
		return types;
	}
	
	/**
	 * Follows the same pattern for the ATTRIB, report generator and manual validation rows. No id
	 * appears in both lists, and -1 is in neither.
	 */
	public static List<Integer> getBOneTreatmentTypeIds() {
		ArrayList<Integer> types = new ArrayList<>();
		types.add(MO_ATTRIB.getId());
		types.add(MO_REPORT_GENERATOR.getId());
		types.add(MO_MANUAL_VALIDATION.getId());
		return types;
	}	
			
}
