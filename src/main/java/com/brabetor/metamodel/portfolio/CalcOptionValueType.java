/*
 * Defines the CalcOptionValue object type stored in CALC_OPTION_VALUE, where each row holds the
 * string value of one option code for one calculation setting. The static block seeds the type
 * with one row per non-key field of CalcOptionType, all linked to the default setting. Row ids are
 * the loop index, and the field's column name is used as the option code.
 */
package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditLinkedType;

import java.util.List;

public class CalcOptionValueType {

	/**
	 * Must be created before INSTANCE and the field constants, since they all read it during
	 * static initialization.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CalcOptionValue").setTableName("CALC_OPTION_VALUE");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public static final LinkField CALC_SETTING_ID = FieldFactory.init(builder, "settingId", "CALC_SETTING_ID").setNullAllowed(false)
			.asLink(CalcSettingType.INSTANCE);

	public static final StringField CALC_OPTION_CODE = FieldFactory.init(builder, "code", "CALC_OPTION_CODE").setNullAllowed(false).asString();

	public static final StringField VALUE = FieldFactory.init(builder, "value", "CALC_VALUE").asString();

	static{
		builder.addKey(ID);
		builder.createIndexFromPk();
		// The setting plus option code form the functional key, so a setting holds at most one
		// value per option.
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{CALC_SETTING_ID, CALC_OPTION_CODE});
		// Audit entries are linked through CALC_SETTING_ID, tying changes to the owning setting.
		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditLinkedType.LinkedAuditInfo(CALC_SETTING_ID));

		// one default value per calculation option, attached to the default setting
		List<Field> fields = CalcOptionType.INSTANCE.getFieldsWithoutKeyFields();
		// The index doubles as the row id, so seeded ids run from 0 to fields.size() - 1 in the
		// order the fields are returned.
		for (int i = 0; i < fields.size(); i++){
			Field field = fields.get(i);
			Object defaultValue = field.getDefaultValue();
			// The visitor turns the typed default value into the string form stored in VALUE.
			FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(defaultValue);
			field.safeVisitField(visitor);
			// Column name is stored as the code, matching the column lookup that
			// CalcOptionCategory.getCategory performs.
			builder.add(new MoCalcOptionValueType(i, CalcSettingType.DEFAULT_CALC_SETTING_ID, field.getColumnName(), visitor.getValue()));
		}
	}


	/**
	 * Unlike MoCalcSettingType, this constructor does not add the object to the builder; the
	 * caller does that.
	 */
	public static class MoCalcOptionValueType extends WritableManagedObject {

		public MoCalcOptionValueType(int id, int calcSettingId, String code,
				String value){
			super(INSTANCE);
			set(ID, id);
			set(CALC_SETTING_ID, calcSettingId);
			set(CALC_OPTION_CODE, code);
			set(VALUE, value);
		}

	}
}
