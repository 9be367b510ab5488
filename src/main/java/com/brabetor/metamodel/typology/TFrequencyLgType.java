/*
 * Describes the table of localised frequency labels and collects its initial rows. Once its fields
 * and key are declared, its static block triggers creation of the frequency records and their
 * labels.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;

public class TFrequencyLgType {

	private static final ObjectTypeBuilder builder =
			new ObjectTypeBuilder("TFrequencyLg").setTableName("T_FREQUENCY_LG");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField ID = FieldFactory.init(builder, "id", "FREQUENCY_ID").asLink(TFrequencyType.INSTANCE);
	public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
			.setNullAllowed(false).asString(3);
	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(40);

	static {
		// The key pairs language code with frequency id, so each frequency has at most one label
		// per language.
		builder.addKey((Field) LANGUAGE_ISO_CODE);
		builder.addKey((Field) ID);
		builder.createIndexFromPk();
		// Instances
		TFrequencyInstances.initialiseDefaultMos();
	}

	/**
	 * Called from MoTFrequencyLg constructors. Records are added to the builder in the order those
	 * constructors run.
	 */
	static void addInitialMo(final WritableManagedObject moTFrequencyLg) {
		builder.add(moTFrequencyLg);
	}

}
