/*
 * Declares the RepoSnapshotResult object type on REPO_SNAPSHOT_RESULT, under the results
 * documentation category. Each row links to a snapshot version, a bucket and an instrument, and
 * holds portfolio and benchmark weights, a PA symbol and flags. The static block appends the same
 * generic indicator columns as the metadata type, reusing its prefixes and counts. Here, though,
 * the 150 num_indic columns are nullable doubles, and only the 20 string_indic columns are
 * strings. ID is the key, and a second index covers SNAPSHOT_VERSION_ID.
 */
package com.brabetor.metamodel.factset.snapshot;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.UdGroupType;

/**
 * Define the table of reporting snapshot results.
 */
public class RepoSnapshotResultType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoSnapshotResult")
			.setTableName("REPO_SNAPSHOT_RESULT").asDocumentable(DocCategory.RESULTS);

	/** The object type of mo. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Unique Identifier of result. */
	public static final LongField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asLong();

	/** Link result to {@link RepoSnapshotVersionType} */
	public static final LinkField SNAPSHOT_VERSION_ID = FieldFactory
			.init(builder, "snapShotVersionId", "SNAPSHOT_VERSION_ID").asLink(RepoSnapshotVersionType.INSTANCE);

	/** Bucket field */
	public static final LinkField BUCKET_ID = FieldFactory.init(builder, "bucketId", "BUCKET_ID").setNullAllowed(false)
			.asSoftLink(UdGroupType.INSTANCE);

	/** Ptf weight field */
	public static final DoubleField PTF_WEIGHT = FieldFactory.init(builder, "ptfWeight", "PTF_WEIGHT")
			.setNullAllowed(true).asDouble();

	/** Bmk weight field */
	public static final DoubleField BMK_WEIGHT = FieldFactory.init(builder, "bmkWeight", "BMK_WEIGHTING")
			.setNullAllowed(true).asDouble();

	public static final BooleanField IN_REF_ONLY = FieldFactory.init(builder, "inRefOnly", "IN_REF_ONLY")
			.setNullAllowed(false).setDefaultValue(false).asBoolean();

	// Allow instrument link to all instruments (REF_SOFT_LINK)
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INTR_ID").setNullAllowed(false)
			.setDefaultValue(InstrumentType.ALL_INSTRUMENTS_ID).asSoftLink(InstrumentType.INSTANCE);

	/** PA symbol field */
	public static final StringField PA_SYMBOL = FieldFactory.init(builder, "paSymbol", "PA_SYMBOL").setNullAllowed(true)
			.asString(80);

	public static final BooleanField IS_CASH = FieldFactory.init(builder, "isCash", "IS_CASH").setNullAllowed(false)
			.setDefaultValue(false).asBoolean();

	// At init
	static {
		// The prefixes and counts read from RepoSnapshotMetadataType are constant variables
		// (static final literals). The compiler inlines them, so reading them does not initialize
		// that class.
		initGenericIndicatorFields();
		initGenericIndicatorStringFields();
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Index named SNAP_RESULT_IDX over the version link alone, built after the primary key
		// index.
		builder.createIndex("SNAP_RESULT_IDX").add(SNAPSHOT_VERSION_ID);
	}

	private static void initGenericIndicatorFields() {
		// Bounds are 1 to 150 inclusive. For example, i = 7 yields field num_indic_7 on column
		// NUM_INDIC_7, the same name the metadata type gives its seventh numeric indicator.
		for (int i = 1; i <= RepoSnapshotMetadataType.DOUBLE_GENERIC_FIELD_NUMBER; i++)
			FieldFactory.init(builder, RepoSnapshotMetadataType.NUM_INDIC + i,
					RepoSnapshotMetadataType.NUM_INDIC.toUpperCase() + i).setNullAllowed(true).asDouble();
	}

	private static void initGenericIndicatorStringFields() {
		// Same 1 to 20 range and naming as the metadata type's string indicators, and likewise
		// nullable strings of length 200.
		for (int i = 1; i <= RepoSnapshotMetadataType.STRING_GENERIC_FIELD_NUMBER; i++) {
			FieldFactory
					.init(builder, RepoSnapshotMetadataType.STRING_INDIC + i,
							RepoSnapshotMetadataType.STRING_INDIC.toUpperCase() + i)
					.setNullAllowed(true).asString(200);
		}
	}
}
