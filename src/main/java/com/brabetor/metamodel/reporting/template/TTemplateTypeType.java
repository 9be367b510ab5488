/*
 * Defines the T_TEMPLATE_TYPE typology, flagged as system, and seeds five rows with ids -1 to 4.
 * The static block keys the type by ID and uses NAME for stringifying and as the functional key.
 * It also registers a callback that links TTemplateTypeLgType's NAME as the translated name. The
 * callback body is the only place that touches TTemplateTypeLgType, whose ID field links back to
 * this INSTANCE. Rows register themselves with the builder in their constructor.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public class TTemplateTypeType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTemplateType").setTableName("T_TEMPLATE_TYPE")
			.setAsTypology().setAsSystem();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Template type Id. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "TEMPLATE_TYPE_ID").setNullAllowed(false)
			.asInteger();

	/** Template type Name. */
	public static final StringField NAME = FieldFactory.init(builder, "name", "TEMPLATE_TYPE_NAME").setNullAllowed(false)
			.asString(255);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, NAME);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

		// complete runs only when the builder invokes it, not during this static block.
		builder.postInit(new ObjectType.CompleteInit() {
			@Override
			public void complete() {
				builder.createLg(TTemplateTypeLgType.INSTANCE).translateName(TTemplateTypeLgType.NAME);
			}
		});
	}

	public static class MoTTemplateTypeType extends WritableManagedObject {
		public MoTTemplateTypeType(final Integer id, final String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);

			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	/** Template type ids. */
	private static final int UNDEFINED_TEMPLATE_TYPE_ID = -1;
	/**
	 * These constants are the values stored in ID, so changing one changes the key of its seeded
	 * row and breaks its match with translation rows.
	 */
	private static final int BO_REPOSITORY_TEMPLATE_TYPE_ID = 1;
	private static final int BO_FULL_CLIENT_TEMPLATE_TYPE_ID = 2;
	private static final int BIRT_TEMPLATE_TYPE_ID = 3;
	private static final int VRS_TEMPLATE_TYPE_ID = 4;

	/**
	 * Constants are declared after the fields and static block because the constructor reads ID
	 * and NAME.
	 */
	public static final MoTTemplateTypeType MO_BO_REPOSITORY = new MoTTemplateTypeType(BO_REPOSITORY_TEMPLATE_TYPE_ID,
			"BO_REPOSITORY");

	public static final MoTTemplateTypeType MO_BIRT = new MoTTemplateTypeType(BIRT_TEMPLATE_TYPE_ID, "BIRT");

	public static final MoTTemplateTypeType MO_VRS = new MoTTemplateTypeType(VRS_TEMPLATE_TYPE_ID, "VRS");

	static {
		// Ids -1 and 2 get no public constant and exist here only as registered rows.
		new MoTTemplateTypeType(UNDEFINED_TEMPLATE_TYPE_ID, "-");
		new MoTTemplateTypeType(BO_FULL_CLIENT_TEMPLATE_TYPE_ID, "BO_FULL_CLIENT");
	}

}
