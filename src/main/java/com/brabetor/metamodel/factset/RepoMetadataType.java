/*
 * Defines the REPO_METADATA object type, which stores one row per linked portfolio configuration.
 * Each row holds an optional path and a required text stream, and the unique configuration link is
 * the key.
 */
package com.brabetor.metamodel.factset;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TPortfConfigType;

public class RepoMetadataType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("RepoMetadata")
			.setTableName("REPO_METADATA");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Unique link to a portfolio configuration and the table's sole key, so each configuration has
	 * at most one metadata row.
	 */
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setAsUnique()
			.asLink(TPortfConfigType.INSTANCE);

	public static final StringField NEMO_PATH = FieldFactory.init(builder, "nemoPath", "NEMO_PATH").asString(400);

	/**
	 * Required text column holding the metadata content itself.
	 */
	public static final StringField METADATA_STREAM = FieldFactory.init(builder, "metadataStream", "METADATA_STREAM")
			.setNullAllowed(false).asText();

	static {
		builder.addKey(CONFIG_ID);
		// Called after addKey so the index covers CONFIG_ID.
		builder.createIndexFromPk();
	}
}
