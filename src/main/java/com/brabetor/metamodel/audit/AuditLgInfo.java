/*
 * Describes how changes to language rows are audited into AuditLgType records. Each audited key is
 * read with its id field as the entity id and its second key field as the language code, as in the
 * component setting language table. getValue, getAuditedEntityConstraints and stringifyKey all
 * rely on that layout, and the entity type id is always derived from the audited object type.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AuditLgInfo extends AbstractAuditInfo {

	public AuditLgInfo() {
		super(7, AuditLgType.FIELD_NAME, AuditLgType.ID, AuditLgType.MODIF_DATE, AuditLgType.TECH_USER_ID,
				AuditLgType.NEW_VALUE, AuditLgType.OLD_VALUE, null, AuditLgType.ENTITY_ID);
		
	}

	@Override
	public List<Field> getKeyMapping() {
		// These three audit columns together identify the language row a record belongs to, in the
		// same order as the IDX_GIPS_LG_AUDIT index.
		return Arrays.<Field> asList(AuditLgType.ENTITY_ID, AuditLgType.ENTITY_TYPE_ID, AuditLgType.LANGUAGE_ISO_CODE);
	}

	@Override
	public Object getValue(Key key, Field field) {
		// For a key of setting 12 in language "ENG", this returns 12 for ENTITY_ID, the entity
		// type of the key's object type for ENTITY_TYPE_ID, and "ENG" for LANGUAGE_ISO_CODE. Any
		// other field yields null.
		if (field.equals(AuditLgType.ENTITY_ID)) {
			return key.getValue(key.getObjectType().getIdField());
		} else if (field.equals(AuditLgType.ENTITY_TYPE_ID)) {
			return TEntityTypeType.getEntityTypeFromObjectType(key.getObjectType());
		} else if (field.equals(AuditLgType.LANGUAGE_ISO_CODE)) {
			return key.getValue(key.getObjectType().getKeyFields().get(1));
		} else {
			return null;
		}
	}
	
	@Override
	public Constraint getAuditedEntityConstraints(ObjectType auditedType, String streamType) {
		// Builds the condition that joins audit rows to the audited table: its id to ENTITY_ID and
		// its second key field to LANGUAGE_ISO_CODE. The fixed entity type keeps out audit rows
		// from other language tables that share the same ids.
		Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(auditedType);

		return Constraints.and(Constraints.equal(auditedType.getIdField(), AuditLgType.ENTITY_ID),
				Constraints.equal(AuditLgType.ENTITY_TYPE_ID, entityTypeId),
				Constraints.equal(auditedType.getKeyFields().get(1), AuditLgType.LANGUAGE_ISO_CODE));
	}

	@Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
		ObjectType objectType = key.getObjectType();
		Field idField = objectType.getIdField();
		Field isoCodeField = objectType.getKeyFields().get(1);
		
		// The type's display name is resolved for the JVM default locale, giving text such as
		// "<type name> [12,ENG]".
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		return descriptionHandler.getName(objectType) + " [" + key.getValue(idField) + ","
				+ key.getValue(isoCodeField) + "]";
	}
	
	@Override
	public Field getEntityTypeIdField() {
		return AuditLgType.ENTITY_TYPE_ID;
	}
}
