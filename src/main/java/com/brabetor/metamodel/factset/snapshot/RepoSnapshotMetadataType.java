/*
 * Declares the RepoSnapshotMetadata object type on table REPO_SNAPSHOT_METADATA through one shared
 * static builder. Field initializers register ID, CONFIG_ID and NEMO_PATH, then the static block
 * appends 170 generic nullable string columns and keys the type on ID. The name prefixes and
 * counts are public and are read by RepoSnapshotResultType, which generates columns with the same
 * names.
 */
package com.brabetor.metamodel.factset.snapshot;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TPortfConfigType;

/**
 * Define the table of reporting result snapshot metadata.
 */
public class RepoSnapshotMetadataType {

	/**
	 * Must stay above INSTANCE and every field, because static initializers run in textual order
	 * and each of them calls this builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoSnapshotMetadata").
													 setTableName("REPO_SNAPSHOT_METADATA");
	
	/** The object type of mo. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Unique Identifier of result snapshot metadata. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(false)
														  .setDefaultValue(1)
														  .asLink(TPortfConfigType.INSTANCE);
	
	public static final StringField NEMO_PATH = FieldFactory.init(builder, "nemoPath", "NEMO_PATH")
			.asString(400);

	public static final String NUM_INDIC = "num_indic_";
	public static final String STRING_INDIC = "string_indic_";
	public static final int DOUBLE_GENERIC_FIELD_NUMBER = 150;
	public static final int STRING_GENERIC_FIELD_NUMBER = 20;

	public static final String TECHNICAL_SEPARATOR = "@#%";
	
	public static final String BENCHMARK_SUFFIX   = "BENCH";
	public static final String PORTFOLIO_SUFFIX   = "PORT";

	// At init
	static {
		// Runs after all field initializers above, so the generic columns are registered after ID,
		// CONFIG_ID and NEMO_PATH.
		initGenericIndicatorStringFields();
		builder.addKey(ID);
		builder.createIndexFromPk();
	}

	/**
	 * Init fields for generic string indicators.
	 */
	private static void initGenericIndicatorStringFields() {
		// Both loops are 1-based and inclusive, giving num_indic_1 to num_indic_150 (columns
		// NUM_INDIC_1 to NUM_INDIC_150), then string_indic_1 to string_indic_20.
		for (int i=1;i<=DOUBLE_GENERIC_FIELD_NUMBER;i++){
			addGenericStringIndicator(NUM_INDIC+i, NUM_INDIC.toUpperCase()+i);
		}
		for (int i=1;i<=STRING_GENERIC_FIELD_NUMBER;i++){
			addGenericStringIndicator(STRING_INDIC+i, STRING_INDIC.toUpperCase()+i);
		}
	}

	/**
	 * Each generic column here, including the num_indic ones, is a nullable string of length 200.
	 */
	private static void addGenericStringIndicator(String snapIndicName, String snapIndicColumnName) {
		FieldFactory.init(builder, snapIndicName, snapIndicColumnName).setNullAllowed(true).asString(200);
	}
}
