/*
 * Defines the audit table for an instrument's typogen values, one row per recorded change. Each
 * row holds the old and new value as strings, the field name, links to the instrument, the typogen
 * type, the tech user and the data provider, and an optional soft link to a data-import session;
 * the date is stamped at creation. The static block runs after every field initializer, because
 * Java runs static initializers in textual order, so moving it above the field declarations would
 * register nulls. The block declares the key and indexes, then installs display stringifiers that
 * turn raw audit strings into readable labels for the current locale.
 */
package com.brabetor.metamodel.instrument.audit;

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
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class InstrumentTypogenAuditType {

	/**
	 * Shared by every FieldFactory.init call below; each call adds its field to this builder,
	 * which backs INSTANCE.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("InstrumentTypogenAudit")
			.setTableName("INSTRUMENT_TYPOGEN_AUDIT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/** AUDIT_ID **/
	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false)
			.asInteger();

	/** OLD_VALUE **/
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);

	/** NEW_VALUE **/
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);

	/** FIELD_NAME **/
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

	/** INSTR_ID **/
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false)
			.setDefaultValue(null).asLink(InstrumentType.INSTANCE);

	/** TYPOGEN_TYPE_ID **/
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID")
			.setNullAllowed(false).setDefaultValue(null).asLink(TTypogenTypeType.INSTANCE);

	/** DI_SESSION_ID **/
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID")
			.setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

	/** TECH_USER_ID **/
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID")
			.asLink(TechUserType.INSTANCE);

	/** MODIF_DATE **/
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false)
			.asCreationDate();
	
	/**
	 * This link is the third column of IDX_INSTR_TYPOGEN_AUDIT.
	 */
	public static final LinkField SOURCE_ID = FieldFactory.init(builder, "sourceId", "SOURCE_ID")
			.asLink(TDataProviderType.INSTANCE);
			
	static {
		// ID is the only key field, and the primary-key index is then derived from it.
		builder.addKey(ID);
		builder.createIndexFromPk();
		
		// The column order is instrument, then typogen type, then source, so lookups that filter
		// on the instrument alone or on instrument plus type can use this index.
		builder.createIndex("IDX_INSTR_TYPOGEN_AUDIT").add(INSTR_ID).add(TYPOGEN_TYPE_ID).add(SOURCE_ID);
		// Supports finding every audit row written by one data-import session.
		builder.createIndex("INSTRUMENT_TYPOGEN_AUDIT_IDX").add(DI_SESSION_ID);
		
		// FIELD_NAME is shown as the label of the linked typogen type, not as its stored text, so
		// the display follows the locale even though the column holds a fixed string.
		FieldStringifiers.registerStringifier(FIELD_NAME, new MoStringifier() {
			@Override
			public String toString(final ManagedObject auditMo, final ReadOnlyMoSet moSet) {
				final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
						.getInstanceForCurrent(moSet.getCurrentLocale());
				// Builds a one-field key from the row's TYPOGEN_TYPE_ID, for example type 3 gives
				// the key (3), and resolves it through the caller's moSet rather than a fresh
				// query.
				final Key key = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE,
						auditMo.get(TYPOGEN_TYPE_ID));
				final ManagedObject typogenMo = moSet.findMo(key);

				// The label comes from the locale-specific description handler, not from the
				// global TypeStringifiers registry used for values below.
				return descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
			}
		});
		
		// The same stringifier class serves both columns; the field passed in decides which column
		// it reads and which keyword the creation/deletion branch emits.
		FieldStringifiers.registerStringifier(OLD_VALUE, new InstrTypogenValueStringifier(OLD_VALUE));
		FieldStringifiers.registerStringifier(NEW_VALUE, new InstrTypogenValueStringifier(NEW_VALUE));
	}
	
	/**
	 * Renders a stored value that is either a typogen value id or, when no field name is recorded,
	 * a marker that names the typogen entity itself.
	 */
	private static class InstrTypogenValueStringifier implements MoStringifier {

		private final StringField valueField;

		private InstrTypogenValueStringifier(final StringField valueField) {
			this.valueField = valueField;
		}

		@Override
		public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
			// The resource is only needed for the translated type label in the marker branch.
			ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());
			String value = auditMo.get(valueField);
			// An empty value shows as an empty string, whatever the other columns hold.
			if (StringUtils.isEmptyString(value))
				return "";
			String fieldName = auditMo.get(FIELD_NAME);
			// With no field name, only a value equal to the typogen type's name or table name is
			// rendered. Any other value shows as empty.
			if (StringUtils.isEmptyString(fieldName)) {
				if (isCreationOrDeletion(value)) {
					// When the marker is found, the OLD_VALUE column renders as the translated
					// type label plus the "created" keyword, and the NEW_VALUE column as the label
					// plus "deleted".
					if (OLD_VALUE.equals(this.valueField))
						return modelDescResource.translate(InstrumentTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("created", moSet.getCurrentLocale());
					else if (NEW_VALUE.equals(this.valueField))
						return modelDescResource.translate(InstrumentTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
					return value;
				}
				return "";
			}
			try {
				// Digits are read as a typogen value id. For example, "12" with typogen type 3
				// gives the key (ID=12, TYPOGEN_TYPE_ID=3) at the next step.
				int typogenValueId = Integer.parseInt(value);
				Integer typogenTypeId = auditMo.get(TYPOGEN_TYPE_ID);
				// TTypogenValueType's key has two parts, so the value id alone is not enough; the
				// row's typogen type id completes it.
				Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
						.set(TTypogenValueType.ID, typogenValueId)
						.set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();
				ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);
				return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
			} catch (NumberFormatException e) {}
			return "";
		}

		/**
		 * Both the logical type name and the table name count as the marker, so rows written with
		 * either form are recognised.
		 */
		private boolean isCreationOrDeletion(String value) {
			return value.equals(InstrumentTypogenType.INSTANCE.getName())
					|| value.equals(InstrumentTypogenType.INSTANCE.getTableName());
		}
	}
}
