/*
 * Declares the AttrInstrumentTypogenAudit object type on table ATTR_INSTR_TYPOGEN_AUDIT and
 * registers how its audit columns are displayed. The static fields are built in declaration order
 * through one shared builder, and the static block then sets the primary key, indexes and
 * stringifiers. The key columns mirror the five-part key of AttrInstrumentTypogenType. FIELD_NAME,
 * OLD_VALUE and NEW_VALUE are turned into readable text by looking up typogen types and values in
 * the caller's ReadOnlyMoSet, using its current locale.
 */
package com.brabetor.metamodel.instrument.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class AttrInstrumentTypogenAuditType {

	/**
	 * Must stay the first static field: static initialisers run top to bottom, so every field
	 * below would otherwise see a null builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AttrInstrumentTypogenAudit").setTableName("ATTR_INSTR_TYPOGEN_AUDIT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID")
			.setNullAllowed(false).asInteger();
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE")
			.asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE")
	.asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME")
	.asString(120);
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID")
	.asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE")
	.setNullAllowed(false).asCreationDate();

	/**
	 * Entity key columns copied from the audited row; BEGIN_DATE is stored in column
	 * ATINS_BEGIN_DATE and defaults to DateUtils.MIN_DATE.
	 */
	public static final IntegerField ATINS_ID = FieldFactory.init(builder, "atinsId", "ATINS_ID").setNullAllowed(false).asInteger();
	public static final IntegerField RELEASE_NUMBER = FieldFactory.init(builder, "release", "RELEASE_NUMBER").setNullAllowed(false).asInteger();
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID")
	.setNullAllowed(false).setDefaultValue(null).asLink(TTypogenTypeType.INSTANCE);
	public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID").asLink(TDataProviderType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "ATINS_BEGIN_DATE")
	.setNullAllowed(false).setDefaultValue(DateUtils.MIN_DATE).asDate();
	/**
	 * A soft link that may be null, so an audit row need not refer to a DISessionType row.
	 */
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Composite index on the five key columns, in the same order as the audit info's key
		// mapping and join constraints.
		builder.createIndex("IDX_ATTR_INSTR_TYPOGEN_AUDIT").add(ATINS_ID).add(RELEASE_NUMBER).add(TYPOGEN_TYPE_ID)
				.add(SOURCE_ID).add(BEGIN_DATE);

		// field stringifiers
		FieldStringifiers.registerStringifier(FIELD_NAME, new MoStringifier() {

			@Override
			public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
				// The FIELD_NAME column is shown as the typogen type named by the row's
				// TYPOGEN_TYPE_ID, not as the stored field name text.
				MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
						.getInstanceForCurrent(moSet.getCurrentLocale());
				Key key = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE,
						auditMo.get(AttrInstrumentTypogenAuditType.TYPOGEN_TYPE_ID));
				ManagedObject typogenMo = moSet.findMo(key);
				return descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
			}
		});

		FieldStringifiers.registerStringifier(OLD_VALUE, new AttrInstrTypogenValueStringifier(OLD_VALUE));
		FieldStringifiers.registerStringifier(NEW_VALUE, new AttrInstrTypogenValueStringifier(NEW_VALUE));
	}

	/**
	 * One instance per value column; valueField decides whether OLD_VALUE or NEW_VALUE is read and
	 * which of the creation or deletion texts is chosen.
	 */
	private static class AttrInstrTypogenValueStringifier implements MoStringifier {

		private final StringField valueField;

		private AttrInstrTypogenValueStringifier(StringField valueField) {
			this.valueField = valueField;
		}

		@Override
		public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
			ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
			// Rendering rules: an empty value gives an empty string; an empty field name marks a
			// whole-row event; a field name equal to the entity type name shows the raw value; any
			// other field name means the value is a typogen value id.
			String value = auditMo.get(valueField);

			if (StringUtils.isEmptyString(value)) {
				return "";
			}

			String fieldName = auditMo.get(FIELD_NAME);
			if (StringUtils.isEmptyString(fieldName)) {
				// A whole-row event stores the entity name or table name as its value. Held in
				// OLD_VALUE it is shown as the translated type plus "created", and in NEW_VALUE as
				// "deleted"; any other value on such a row shows nothing.
				if (isCreationOrDeletion(value)) {
					if (OLD_VALUE.equals(valueField)) {
						return modelDescResource.translate(AttrInstrumentTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("created", moSet.getCurrentLocale());
					} else if (NEW_VALUE.equals(valueField)) {
						return modelDescResource.translate(AttrInstrumentTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
					} else {
						return value;
					}
				} else {
					return "";
				}
			} else if (AttrInstrumentTypogenType.INSTANCE.getName().equals(fieldName)) {
				return value;
			} else {
				// case of typogen field fieldName
				try {
					// For example, value "42" with TYPOGEN_TYPE_ID 7 looks up the TTypogenValue
					// keyed by id 42 and typogen type 7; a value that is not an integer yields an
					// empty string instead of an exception.
					int typogenValueId = Integer.parseInt(value);
					Integer typogenTypeId = auditMo.get(AttrInstrumentTypogenAuditType.TYPOGEN_TYPE_ID);
					Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
							.set(TTypogenValueType.ID, typogenValueId)
							.set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
					ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
					return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
				} catch (NumberFormatException e) {
					return "";
				}
			}
		}

		/**
		 * Accepts either the logical type name or the table name of AttrInstrumentTypogenType.
		 */
		private boolean isCreationOrDeletion(String valueObject) {
			return valueObject.equals(AttrInstrumentTypogenType.INSTANCE.getName())
					|| valueObject.equals(AttrInstrumentTypogenType.INSTANCE.getTableName());
		}
	}
}
