/*
 * Defines the AUDIT_ENTITY table, where each row records one change to one field of one entity:
 * the old and new values as strings, the column name, the user and time, and which entity changed
 * (ENTITY_ID plus ENTITY_TYPE_ID). The static block adds the key and indexes. It also registers
 * stringifiers so that displaying an audit row turns the stored column name and values into
 * readable text. FieldNameStringifier turns a column name into a localized field label.
 * DefaultAuditInfo tells the audit framework how to map an audited object's Key to ENTITY_ID and
 * ENTITY_TYPE_ID, and how to build the constraint that selects that object's audit rows.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.ATTRTransactionCashType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TTreatmentType;

import java.util.Arrays;
import java.util.List;

/**
 * This object type represents a change in a field (also called an audit)
 */
public class AuditType {

	/**
	 * Static fields initialize top to bottom, so the builder must stay first; every field below is
	 * created against it.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("Audit").setTableName("AUDIT_ENTITY");

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = FieldFactory.init(builder, "id", "AUDIT_ID").setNullAllowed(false).asInteger();
	public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
	public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
	public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);
	public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();
	/**
	 * Defaults to -1 and can never be null, so every row carries an entity id even when none was
	 * supplied.
	 */
	public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setDefaultValue(-1).setNullAllowed(false).asInteger();
	// ENTITY_TYPE_ID is a link to internalTypology(TEntityType)
	public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").asLink(TEntityTypeType.INSTANCE);
	/**
	 * A soft link that allows null, so an audit row need not belong to a DI session.
	 */
	public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);
	public static final LinkField TREATMENT_ID = FieldFactory.init(builder, "treatmentId", "TREATMENT_ID").setNullAllowed(true).asLink(TTreatmentType.INSTANCE);

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		// Covers the ENTITY_ID plus ENTITY_TYPE_ID filter built by getAuditedEntityConstraints,
		// with FIELD_NAME added for per-field lookups.
		builder.createIndex("IDX_ENTITY").add(ENTITY_ID).add(ENTITY_TYPE_ID).add(FIELD_NAME);
		builder.createIndex("IDX_ENTITY_2").add(ENTITY_TYPE_ID).add(DI_SESSION_ID);
		builder.createIndex("AUDIT_ENTITY_SESS_ID").add(DI_SESSION_ID);

		// From here on, displaying FIELD_NAME goes through this stringifier rather than showing
		// the raw column name.
		FieldNameStringifier fieldNameStringifer = new FieldNameStringifier(FIELD_NAME, ENTITY_TYPE_ID);
		FieldStringifiers.registerStringifier(FIELD_NAME, fieldNameStringifer);

		// The value stringifiers are given FIELD_NAME and ENTITY_TYPE_ID as well as the value
		// field, so rendering a value can depend on which field of which type was audited.
		FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.FieldValueStringifier(OLD_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
		FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.FieldValueStringifier(NEW_VALUE, FIELD_NAME, ENTITY_TYPE_ID));
	}

	/**
	 * Resolves the stored column name to the audited field's localized name; when no field can be
	 * found, it returns the raw column name.
	 */
	static class FieldNameStringifier implements MoStringifier {
		private final StringField fieldName;
		private final LinkField entityTypeField;

		FieldNameStringifier(StringField fieldName, LinkField entityTypeField) {
			this.entityTypeField = entityTypeField;
			this.fieldName = fieldName;
		}

		@Override
		public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
			// A null object or an empty column name both render as an empty string rather than
			// failing.
			if (mo == null) {
				return "";
			} else {
				String fieldName = mo.get(this.fieldName);
				if (StringUtils.isEmptyString(fieldName)) {
					return "";
				} else {
					ObjectType entityType = AuditUtils.getAuditedType(mo, this.entityTypeField);
					if (entityType == null) {
						// If the audited type cannot be resolved, the stored column name is shown
						// as is.
						return fieldName;
					} else {
						ObjectType linkedObjectType = getLinkedObjectType(mo);
						// The audited type is tried first; only when it has no such column is the
						// transaction type from getLinkedObjectType tried.
						Field auditedField = entityType.findFieldForColumn(fieldName);
						if (auditedField == null && linkedObjectType != null) {
							auditedField = linkedObjectType.getFieldForColumn(fieldName);
						}
						if (auditedField == null) {
							return fieldName;
						} else {
							// The label language comes from the locale of the set being rendered.
							String name = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(auditedField);
							// Newlines become spaces and each pair of spaces becomes one, so
							// "Market\nvalue" is shown as "Market value".
							return name.replaceAll("\n", " ").replaceAll("  ", " ");
						}
					}
				}
			}
		}

		/**
		 * Returns ATTRTransactionCashType when the entity type link holds 6, ATTRTransactionType
		 * when it holds 7, and null otherwise, which disables the fallback lookup.
		 */
		private ObjectType getLinkedObjectType(ManagedObject mo) {
			// This "if" block allows to distinguish between Cash and all other audited transactions when identifying the displayed field names
			ObjectType linkedObjectType = null;
			if (mo.get(entityTypeField).equals(6)) {
				linkedObjectType = ATTRTransactionCashType.INSTANCE;
			} else if (mo.get(entityTypeField).equals(7)) {
				linkedObjectType = ATTRTransactionType.INSTANCE;
			}
			return linkedObjectType;
		}
	}

	/**
	 * Audit description used by the audit framework: it names the fields this table uses and
	 * builds the key mapping and the row filter.
	 */
	public static class DefaultAuditInfo extends AbstractAuditInfo {

		public DefaultAuditInfo() {
			super(6, FIELD_NAME, AuditType.ID, MODIF_DATE, TECH_USER_ID, NEW_VALUE, OLD_VALUE, DI_SESSION_ID, ENTITY_ID);
		}

		@Override
		public List<Field> getKeyMapping() {
			// ENTITY_ID and ENTITY_TYPE_ID together identify the audited object; getValue supplies
			// each of them from a Key.
			return Arrays.asList(ENTITY_ID, ENTITY_TYPE_ID);
		}

		@Override
		public Object getValue(Key key, Field field) {
			// ENTITY_ID takes the key's value on its type's id field, and ENTITY_TYPE_ID is
			// derived from the key's object type; any other field yields null.
			if (field.equals(ENTITY_ID)) {
				return key.getValue(key.getObjectType().getIdField());
			} else if (field.equals(ENTITY_TYPE_ID)) {
				return TEntityTypeType.getEntityTypeFromObjectType(key.getObjectType());
			}
			return null;
		}

		@Override
		public Constraint getAuditedEntityConstraints(ObjectType auditedType, String streamType) {
			Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(auditedType);
			// Matches rows whose ENTITY_ID equals the audited type's id field and whose
			// ENTITY_TYPE_ID equals that type's typology id, so rows of another type with the same
			// id are excluded.
			return Constraints.and(Constraints.equal(auditedType.getIdField(), ENTITY_ID), Constraints.equal(ENTITY_TYPE_ID, entityTypeId));
		}

		@Override
		public Field getEntityTypeIdField() {
			return ENTITY_TYPE_ID;
		}
	}
}
