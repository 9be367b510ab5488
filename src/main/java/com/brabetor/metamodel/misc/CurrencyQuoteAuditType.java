/*
 * Defines the CURRENCY_QUOTE_AUDIT table, which holds one row per recorded change to a currency
 * quote. Each row has a generated audit id, the changed quote's currency and date, the changed
 * column name, the old and new values as strings, and the user and session. The static block
 * declares the key and indexes and registers stringifiers so audit rows read as text.
 * ValueMoStringifier turns a stored old or new value into a creation or deletion message, a
 * rendered linked record, or the raw text, depending on the field name and the field's kind.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.resources.properties.KeyWordsProvider;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.utils.CurrencyStringifier;

import java.util.Date;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.core.util.DateUtils.format;
import static com.brabetor.core.util.StringUtils.isEmptyString;

public class CurrencyQuoteAuditType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("CurrencyQuoteAudit")
			.setTableName("CURRENCY_QUOTE_AUDIT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Sole primary key column, so several changes to the same quote get separate rows.
	 */
	public static final IntegerField ID = init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();

	public static final StringField OLD_VALUE = init(builder, "oldValue", "OLD_VALUE").asString(255);

	public static final StringField NEW_VALUE = init(builder, "newValue", "NEW_VALUE").asString(255);

	public static final StringField FIELD_NAME = init(builder, "fieldName", "FIELD_NAME").asString(120);

	public static final LinkField TECH_USER_ID = init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);

	public static final DateField MODIF_DATE = init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();

	/**
	 * Soft link to the currency; together with DATE it identifies the audited quote.
	 */
	public static final LinkField CURRENCY_ID = init(builder, "currencyId", "CURRENCY_ID").setNullAllowed(false)
			.asSoftLink(TCurrencyType.INSTANCE);

	/**
	 * Holds the audited quote's date, matched against CurrencyQuoteType.DATE when joining.
	 */
	public static final DateField DATE = init(builder, "quoteDate", "QUOTE_DATE").setNullAllowed(false).asDate();

	/**
	 * Nullable because a change need not come from a session.
	 */
	public static final LinkField DI_SESSION_ID = init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true)
			.asSoftLink(DISessionType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Index on currency and date, the same pair used by the join in CurrencyQuoteAuditInfo.
		builder.createIndex("IDX_CURRENCY_QUOTE_AUDIT").add(CURRENCY_ID).add(DATE);
		builder.createIndex("CURRENCY_QUOTE_AUDIT_IDX").add(DI_SESSION_ID);

		// Renders the stored column name as a field label of the quote type.
		FieldStringifiers
				.registerStringifier(FIELD_NAME, new AuditUtils.SimpleFieldNameStringifier(CurrencyQuoteType.INSTANCE, FIELD_NAME));
		FieldStringifiers.registerStringifier(OLD_VALUE, new ValueMoStringifier(OLD_VALUE));
		FieldStringifiers.registerStringifier(NEW_VALUE, new ValueMoStringifier(NEW_VALUE));
		FieldStringifiers.registerStringifier(CURRENCY_ID,
				new MoLinkStringifier(CURRENCY_ID, new CurrencyStringifier()));
	}

	/**
	 * Renders OLD_VALUE or NEW_VALUE, chosen at construction, for one audit row.
	 */
	private static class ValueMoStringifier implements MoStringifier {
		private final StringField valueField;
		private final MoStringifier currencyStringifier;

		private ValueMoStringifier(StringField valueField) {
			this.valueField = valueField;
			// Looked up once per instance, so each registered stringifier reuses the same currency
			// stringifier.
			currencyStringifier = TypeStringifiers.getStringifier(TCurrencyType.INSTANCE);
		}

		public String toString(ManagedObject auditMo, ReadOnlyMoSet MoSet) {
			ModelDescResource modelDescResource = ModelDescResource.getResource(MoSet.getCurrentLocale());
			String value = auditMo.get(valueField);
			// An empty or missing value renders as empty text, whatever the field name.
			if (isEmptyString(value)) {
				return "";
			} else {
				String fieldName = auditMo.get(FIELD_NAME);
				if (isEmptyString(fieldName)) {
					// without a field name, the value holds the quote type's name or table name
					// when the line records a creation or deletion
					if (isCreationOrDeletion(value)) {
						// Resolves the linked currency record through the given set so it can be
						// shown by name.
						ManagedObject currencyMo = MoLinkUtils.findTargetMo(auditMo, CURRENCY_ID, MoSet);
						Date date = auditMo.get(DATE);
						final String stringifiedEntityName = " [" + currencyStringifier.toString(currencyMo, MoSet)
								+ " - " + format(date) + "] ";
						// A type or table name stored in OLD_VALUE renders as "<translated type>
						// [<currency> - <date>] created". Stored in NEW_VALUE, it renders with
						// "deleted" instead.
						if (OLD_VALUE.equals(valueField)) {
							return modelDescResource.translate(CurrencyQuoteType.INSTANCE) + stringifiedEntityName
									+ KeyWordsProvider.getString("created", MoSet.getCurrentLocale());
						} else if (NEW_VALUE.equals(valueField)) {
							return modelDescResource.translate(CurrencyQuoteType.INSTANCE) + stringifiedEntityName
									+ KeyWordsProvider.getString("deleted", MoSet.getCurrentLocale());
						} else {
							// Only OLD_VALUE and NEW_VALUE are registered in the static block. Any
							// other field falls back to the raw value.
							return value;
						}
					} else {
						// Without a field name, any value other than the type or table name is
						// hidden.
						return "";
					}
				} else {
					try {

						// The audit row stores a column name. An unknown column gives a field that
						// fails both instanceof tests, so the raw value is returned.
						Field auditedField = CurrencyQuoteType.INSTANCE.getFieldForColumn(fieldName);
						if (auditedField instanceof LinkField ||
								auditedField instanceof IntegerField) {
							// A non-numeric value yields null here and is returned unchanged.
							Integer linkId = convert(value);
							if (linkId != null) {
								MoStringifier stringifier = BrabetorMoDescriptionHandler
										.getInstanceForCurrent(MoSet.getCurrentLocale())
										.getStringifier(auditedField);
								// Builds a throwaway quote with only this field set, so the
								// field's own stringifier can render the id.
								ManagedObject mo = ManagedObjectBuilder.init(CurrencyQuoteType.INSTANCE)
										.set(auditedField, linkId).getMo();
								// Integer fields and hard links are rendered through the
								// stringifier. Soft links keep the raw id text.
								if (!(auditedField instanceof LinkField) ||
										!((LinkField) auditedField).isSoftLink()) {
									return stringifier.toString(mo, MoSet);
								} else {
									return value;
								}
							} else {
								return value;
							}


						} else {
							return value;
						}
					} catch (NumberFormatException e) {
						return "";
					}
				}
			}
		}

		/**
		 * Returns null for null or unparsable text instead of throwing, e.g. "12" gives 12 and
		 * "abc" gives null.
		 */
		private static Integer convert(String value) {
			if (value == null) {
				return null;
			} else {
				try {
					return Integer.valueOf(value);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}

		/**
		 * Matches either the logical name "CurrencyQuote" or the table name "CURRENCY_QUOTE".
		 */
		private boolean isCreationOrDeletion(String value) {
			return value.equals(CurrencyQuoteType.INSTANCE.getName())
					|| value.equals(CurrencyQuoteType.INSTANCE.getTableName());
		}
	}
}
