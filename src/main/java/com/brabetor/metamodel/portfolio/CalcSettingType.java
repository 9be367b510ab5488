/*
 * Defines the CalcSetting object type stored in CALC_SETTING, a named and coded set of calculation
 * options. The static block creates the built-in default setting with id DEFAULT_CALC_SETTING_ID,
 * sets the name and code fields used for display, links auditing to the id, and installs a
 * stringifier that gives the default setting a localized label. CalcOptionValueType attaches its
 * seeded option values to this default id.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.resources.ModelContentResource;
import com.brabetor.metamodel.typology.internaltypology.TCalcSettingTypeType;

public class CalcSettingType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalcSetting").setTableName("CALC_SETTING");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(80);

	/**
	 * Marked unique; the default setting uses "-" as its code.
	 */
	public static final StringField CODE = FieldFactory.init(builder, "code", "CODE").setAsUnique().asString(80);

	/**
	 * Soft link to the setting-type typology, defaulting to 0 when not set.
	 */
	public static final LinkField SETTING_TYPE = FieldFactory.init(builder, "settingType", "SETTING_TYPE").setNullAllowed(false)
			.setDefaultValue(0).asSoftLink(TCalcSettingTypeType.INSTANCE);

	public static final StringField DESCRIPTION = FieldFactory.init(builder, "description", "DESCRIPTION").asText();

	/**
	 * Id of the built-in setting, referenced by CalcOptionValueType when seeding default option
	 * values.
	 */
	public static final int DEFAULT_CALC_SETTING_ID = -1;

	static{
		// The result is not kept because the constructor adds the object to the builder itself.
		new MoCalcSettingType(DEFAULT_CALC_SETTING_ID, "Default Setting", "Default Calculation Setting", "-");
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
		TypeStringifiers.setCodeField(builder, CODE);
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(ID));
		// Display text: empty for null, the NAME value for ordinary settings, and for the default
		// setting a translation looked up by type name and "default" in the set's locale.
		TypeStringifiers.registerStringifier(INSTANCE, new MoStringifier(){
			@Override
			public String toString(ManagedObject mo, ReadOnlyMoSet moSet){
				if (mo == null)
					return "";
				if (mo.get(ID).intValue() != DEFAULT_CALC_SETTING_ID)
					return mo.get(NAME);
				// the default setting is shown with a localized label
				ModelContentResource resource = ModelContentResource.getResource(moSet.getCurrentLocale());
				return resource.translate(INSTANCE.getName(), "default");
			}
		});
	}

	public static class MoCalcSettingType extends WritableManagedObject {

		public MoCalcSettingType(int id, String name, String description,
				Object code){
			super(INSTANCE);
			set(ID, id);
			set(NAME, name);
			set(CODE, code);
			set(DESCRIPTION, description);
			// Self-registration means every MoCalcSettingType constructed is added to the type's
			// built-in objects.
			builder.add(this);
		}
	}

}
