/*
 * Defines the audit-trail object type for benchmark typology assignments, mapped to
 * BENCHMARK_AUDIT-style table BENCHMARK_TYPOGEN_AUDIT, and registers how its fields are rendered
 * as text. Static field initialisers run in textual order against the shared builder before the
 * static block, so keys and indexes are declared only after every field exists. The FIELD_NAME
 * stringifier resolves the audited typology type through TYPOGEN_TYPE_ID. The two value
 * stringifiers turn a stored value id into the display text of the matching typology value. Their
 * value rows are looked up by that id together with TYPOGEN_TYPE_ID.
 */
package com.brabetor.metamodel.benchmark;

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
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class BenchmarkTypogenAuditType {
	/**
	 * INSTANCE is taken from the builder before any field is declared, and the FieldFactory calls
	 * below add their fields to that same object type.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("BenchmarkTypogenAudit")
			.setTableName("BENCHMARK_TYPOGEN_AUDIT");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID") //
			.setNullAllowed(false).asInteger();
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE") //
			.asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE") //
			.asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME") //
			.asString(120); // Geändertes Feld
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID") //
			.asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE") //
			.setNullAllowed(false).asCreationDate();

	/**
	 * Not-null with an explicit null default, so a row cannot be written until the caller sets the
	 * benchmark link.
	 */
	public static final LinkField BENCH_ID = FieldFactory.init(builder, "benchId", "BENCH_ID") //
			.setNullAllowed(false).setDefaultValue(null).asLink(BenchmarkType.INSTANCE);
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID") //
			.setNullAllowed(false).setDefaultValue(null).asLink(TTypogenTypeType.INSTANCE);

	/**
	 * Soft link that may be null, so an audit row can exist without a data-import session.
	 */
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID") //
			.setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		// Index on (BENCH_ID, TYPOGEN_TYPE_ID), the pair that also identifies the audited
		// BenchmarkTypogen row.
		builder.createIndex("IDX_BENCHMARK_TYPOGEN_AUDIT").add(BENCH_ID).add(TYPOGEN_TYPE_ID);
		builder.createIndex("BENCHMARK_TYPOGEN_AUDIT_IDX").add(DI_SESSION_ID);

		// The rendered text ignores the stored FIELD_NAME string and shows the description of the
		// linked typology type, using the description handler for the set's current locale.
		FieldStringifiers.registerStringifier(FIELD_NAME, new MoStringifier() {
			@Override
			public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
				MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler
						.getInstanceForCurrent(moSet.getCurrentLocale());
				Key key = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE,
						auditMo.get(BenchmarkTypogenAuditType.TYPOGEN_TYPE_ID));

				// The lookup goes through the supplied ReadOnlyMoSet, so the result depends on
				// which typology types that set holds.
				ManagedObject typogenMo = moSet.findMo(key);

				return descriptionHandler.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
			}
		});

		// One stringifier class serves both value columns, and the constructor argument selects
		// which column it reads.
		FieldStringifiers.registerStringifier(OLD_VALUE, new PtfTypogenValueStringifier(OLD_VALUE));
		FieldStringifiers.registerStringifier(NEW_VALUE, new PtfTypogenValueStringifier(NEW_VALUE));
	}

	/**
	 * Renders OLD_VALUE or NEW_VALUE of an audit row. A value with no FIELD_NAME marks a whole-row
	 * event, and a value with a FIELD_NAME holds a typology value id.
	 */
	public static class PtfTypogenValueStringifier implements MoStringifier {
		private final StringField valueField;

		public PtfTypogenValueStringifier(StringField valueField) {
			this.valueField = valueField;
		}

		@Override
		public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
			ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());

			String value = auditMo.get(valueField);
			// An empty stored value always renders as an empty string, whatever the FIELD_NAME is.
			if (StringUtils.isEmptyString(value)) {
				return "";
			}

			String fieldName = auditMo.get(FIELD_NAME);
			if (StringUtils.isEmptyString(fieldName)) {
				// A row-level event is recognised only when the value equals BenchmarkTypogen's
				// type name or its table name. The OLD_VALUE stringifier appends the "created"
				// keyword and the NEW_VALUE one appends "deleted", both after the translated type
				// name.
				if (isCreationOrDeletion(value)) {
					if (OLD_VALUE.equals(valueField)) {
						return modelDescResource.translate(BenchmarkTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("created", moSet.getCurrentLocale());

					} else if (NEW_VALUE.equals(valueField)) {
						return modelDescResource.translate(BenchmarkTypogenType.INSTANCE) + " "
								+ KeyWordsProvider.getString("deleted", moSet.getCurrentLocale());
					}
					// Reached only when this stringifier was built for a field other than
					// OLD_VALUE or NEW_VALUE, and the raw value is returned.
					return value;
				} else {
					// No FIELD_NAME and no type-name marker gives no readable text.
					return "";
				}
			} else {
				try {
					// For example, value "42" on a row with TYPOGEN_TYPE_ID 7 builds the
					// TTypogenValue key (ID 42, TYPOGEN_TYPE_ID 7), because a value id alone is
					// not a full key.
					int typogenValueId = Integer.parseInt(value);

					Integer typogenTypeId = auditMo.get(TYPOGEN_TYPE_ID);
					Key typogenValueKey = KeyBuilder.init(TTypogenValueType.INSTANCE)
							.set(TTypogenValueType.ID, typogenValueId)
							.set(TTypogenValueType.TYPOGEN_TYPE_ID, typogenTypeId).getKey();

					ManagedObject typogenValueMo = moSet.findMo(typogenValueKey);

					return TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValueMo, moSet);
				} catch (NumberFormatException e) {
					// A non-numeric value cannot name a typology value and renders as an empty
					// string.
					return "";
				}
			}
		}

		/**
		 * Compares against both the logical name "BenchmarkTypogen" and the table name
		 * "BENCHMARK_TYPOGEN", so either spelling in the audit value counts.
		 */
		private boolean isCreationOrDeletion(String value) {
			return value.equals(BenchmarkTypogenType.INSTANCE.getName())
					|| value.equals(BenchmarkTypogenType.INSTANCE.getTableName());
		}

	}
}
