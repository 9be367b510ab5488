/*
 * Defines the PORTFOLIO_TYPOGEN_AUDIT table through a builder. Each row holds one change to a
 * portfolio typogen record: the changed field name, the old and new values as text, the user, the
 * date, an optional data-import session, and the portfolio id and typogen type id that identify
 * the audited record. The static block runs after every field initializer above it. It adds the
 * audit id as primary key, creates indexes, and registers stringifiers. These stringifiers turn
 * the field name into the typogen type's label, and turn old or new values into typogen value
 * labels or "created"/"deleted" notes.
 */
package com.brabetor.metamodel.portfolio.audit;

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
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.PortfolioTypogenType;
import com.brabetor.metamodel.resources.ModelDescResource;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

public class PortfolioTypogenAuditType {

	/**
	 * The single builder is shared by every field initializer and the static block, so fields must
	 * be declared before the block that adds keys and indexes on them.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioTypogenAudit").setTableName("PORTFOLIO_TYPOGEN_AUDIT");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asCreationDate();
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false).setDefaultValue(null).asLink(PortfolioType.INSTANCE);
	public static final LinkField TYPOGEN_TYPE_ID = FieldFactory.init(builder, "typogenTypeId", "TYPOGEN_TYPE_ID").setNullAllowed(false).setDefaultValue(null).asLink(TTypogenTypeType.INSTANCE);
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);
	
	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// indexes
		builder.createIndex("IDX_PORTFOLIO_TYPOGEN_AUDIT").add(PORTF_ID).add(TYPOGEN_TYPE_ID);
		builder.createIndex("PORTFOLIO_TYPOGEN_AUDIT_IDX").add(DI_SESSION_ID);
		
		
		// field stringifiers
		FieldStringifiers.registerStringifier(FIELD_NAME, new MoStringifier() {
			@Override
			public String toString(ManagedObject tmpTyp, ReadOnlyMoSet reqContext) {
				// Resolves the typogen type from the audit row's TYPOGEN_TYPE_ID and displays it
				// with that type's stringifier in the request locale, so the field-name column
				// shows the type's label.
				final MoDescriptionHandler desc = BrabetorMoDescriptionHandler.getInstanceForCurrent(reqContext.getCurrentLocale());
				Key key = KeyBuilder.createSingle(TTypogenTypeType.INSTANCE, tmpTyp.get(TYPOGEN_TYPE_ID));
				ManagedObject typogen = reqContext.findMo(key);
				return desc.getStringifier(TTypogenTypeType.INSTANCE).toString(typogen, reqContext);
			}
		});
		
		FieldStringifiers.registerStringifier(OLD_VALUE, new PtfTypogenValueStringifier(OLD_VALUE));
		FieldStringifiers.registerStringifier(NEW_VALUE, new PtfTypogenValueStringifier(NEW_VALUE));
	}
	
	/**
	 * Reads one value column, chosen at construction as OLD_VALUE or NEW_VALUE, and renders it for
	 * display.
	 */
	public static class PtfTypogenValueStringifier implements MoStringifier {
		
		private final StringField valueField;
		
		public PtfTypogenValueStringifier(StringField valueField) {
			this.valueField = valueField;
		}

		@Override
		public String toString(ManagedObject audit, ReadOnlyMoSet reqContext) {
			final ModelDescResource desc = ModelDescResource.getResource(reqContext.getCurrentLocale());
			final String oldNewValue = audit.get(valueField);
			// Returns an empty string for an empty value before FIELD_NAME is checked, so a blank
			// side of a change shows nothing.
			if (StringUtils.isEmptyString(oldNewValue)) {
				return "";
			}

			String fieldName = audit.get(FIELD_NAME);
			String resu;
			// An empty FIELD_NAME means the row is not a field change. It is rendered only when
			// the value equals the typogen type's name or table name.
			if (StringUtils.isEmptyString(fieldName)) {
				if (this.isCreationOrDeletion(oldNewValue)) {
					// The OLD_VALUE column yields the type label followed by the "created"
					// keyword, and NEW_VALUE yields the "deleted" keyword.
					if (OLD_VALUE.equals(valueField)) {
						return desc.translate(PortfolioTypogenType.INSTANCE) + " " + KeyWordsProvider.getString("created", reqContext.getCurrentLocale());
					} else if (NEW_VALUE.equals(valueField)) {
						return desc.translate(PortfolioTypogenType.INSTANCE) + " " + KeyWordsProvider.getString("deleted", reqContext.getCurrentLocale());
					}
					// Reached only for a value field other than OLD_VALUE or NEW_VALUE.
					return oldNewValue;
				}
				return "";
			} else {
				try {
					// Treats the value as a typogen value id. For example, a value of "42" with
					// typogen type 7 builds the key ID=42, TYPOGEN_TYPE_ID=7, which is then
					// stringified.
					final int tasId = Integer.parseInt(oldNewValue);
					final Integer typogenTyp = audit.get(TYPOGEN_TYPE_ID);
					Key key = KeyBuilder.init(TTypogenValueType.INSTANCE).set(TTypogenValueType.ID,tasId).set(TTypogenValueType.TYPOGEN_TYPE_ID,typogenTyp).getKey();
					ManagedObject typogenValue = reqContext.findMo(key);
					resu = TypeStringifiers.getStringifier(TTypogenValueType.INSTANCE).toString(typogenValue, reqContext);
				} catch (final NumberFormatException e) {
					// A value that is not a whole number, such as "abc", is rendered as an empty
					// string instead of failing.
					resu = "";
				}
			}
			return resu;
		}
		private boolean isCreationOrDeletion(String value) {
			// Matches either the object type's logical name or its table name, so rows that store
			// either form are recognised.
			return value.equals(PortfolioTypogenType.INSTANCE.getName()) || value.equals(PortfolioTypogenType.INSTANCE.getTableName());
		}
	}
}
