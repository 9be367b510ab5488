/*
 * Defines the metamodel of the T_TEMPLATE_CATEGORY typology and seeds its fixed rows. Static
 * initialisation runs top to bottom. The builder and INSTANCE come first, then the field
 * declarations register the columns. The first static block then sets the key, the naming field
 * and the functional key, and registers a callback whose lambda body runs only when the builder
 * invokes it. That callback maps NAME and DESCRIPTION to TTemplateCategoryLgType columns without
 * touching that class while this one is still initialising. Each row's constructor registers it
 * with the same builder, whether or not a constant keeps it.
 */
package com.brabetor.metamodel.reporting.template;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

/**
 * Template category.
 */
public class TTemplateCategoryType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TTemplateCategory")
			.setTableName("T_TEMPLATE_CATEGORY").setAsTypology();

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Template category Id. */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "TEMPLATE_CATEGORY_ID").setNullAllowed(false)
			.asInteger();

	/** Template category Name. */
	public static final StringField NAME = FieldFactory.init(builder, "name", "TEMPLATE_CATEGORY_NAME")
			.setNullAllowed(false).asString(255);

	/** Template category Description. */
	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "TEMPLATE_CATEGORY_DESCRIPTION")
			.setNullAllowed(true).asText();

	/**
	 * Reporting log flag. It declares FALSE as its default value and, unlike the other fields,
	 * leaves nullability unset.
	 */
	public static final BooleanField REPORTING_LOG = FieldFactory.init(builder, "reportingLog", "REPORTING_LOG")
			.setDefaultValue(Boolean.FALSE).asBoolean();

	static {
		builder.addKey(ID);
		// Called after addKey so the primary key it builds from already holds ID.
		builder.createIndexFromPk();

		TypeStringifiers.setNamingField(builder, NAME);
		// NAME is both the naming field and the functional key, so renaming a seeded row changes
		// how it is identified and displayed.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, NAME);

		// Setup LG System

		builder.postInit(() -> builder.createLg(TTemplateCategoryLgType.INSTANCE)
				.translateName(TTemplateCategoryLgType.NAME).translate(DESCRIPTION, TTemplateCategoryLgType.DESCRIPTION));
	}

	public static class MoTTemplateCategoryType extends WritableManagedObject {
		/**
		 * The constructor is package-private, so only code in this package can add category rows.
		 */
		MoTTemplateCategoryType(final Integer id, final String name) {
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);

			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}
	}

	/**
	 * Rows are built here, after all field declarations, because the constructor reads ID and
	 * NAME. If these lines moved above those declarations, the fields would still be null during
	 * construction.
	 */
	public static final MoTTemplateCategoryType MO_ATTRIB_ACTION = new MoTTemplateCategoryType(-1000, "Equity attribution");
	public static final MoTTemplateCategoryType MO_ATTRIB_FIA = new MoTTemplateCategoryType(-1001,
			"Fixed income atttribution");
	public static final MoTTemplateCategoryType MO_COMPOSITE_RESULTS = new MoTTemplateCategoryType(-1002,
			"Composite Results");

	// Remaining categories only need to be registered in the builder
	static {
		new MoTTemplateCategoryType(-1, "-");
		new MoTTemplateCategoryType(-1003, "Composite Controls");
		new MoTTemplateCategoryType(-1004, "Portfolio Reports");
		new MoTTemplateCategoryType(-1005, "Share Reports");
		new MoTTemplateCategoryType(-1006, "Benchmark Reports");
		new MoTTemplateCategoryType(-1007, "Firm Reports");
		new MoTTemplateCategoryType(-1008, "Composite Reports");
		new MoTTemplateCategoryType(-1009, "Index Reports");
	}
}
