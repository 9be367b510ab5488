/*
 * Produces a readable name for the field an audit row refers to. It first reads the audit row's
 * field-name column. If that holds a column the audited type knows, the field's localised name is
 * returned; an unknown column is returned as-is. When the column is empty, it falls back to the
 * attribute-field link, which is recognised for quotation and weightings audit types only, and
 * reads ATFI_NAME from the linked row in the moSet. A missing audit row, link or target row yields
 * an empty string.
 */
package com.brabetor.metamodel.index;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;

class OldAuditFieldNameStringifier implements MoStringifier {

	/**
	 * fieldName is the audit column that stores the audited column's name; auditedObjectType is
	 * the type whose fields that name is resolved against.
	 */
	private final StringField fieldName;
	private final ObjectType auditedObjectType;

	OldAuditFieldNameStringifier(StringField fieldName, ObjectType auditedObjectType) {
		this.fieldName = fieldName;
		this.auditedObjectType = auditedObjectType;
	}

	@Override
	public String toString(ManagedObject auditMo, ReadOnlyMoSet moSet) {
		if (auditMo == null)
			return "";

		// The local variable shadows the member: this.fieldName is the column, while the local
		// holds that column's value for this row.
		final String fieldName = auditMo.get(this.fieldName);
		if (StringUtils.isEmptyString(fieldName)) {
			return getFieldNameWithAttrField(auditMo, moSet);
		}
		// Resolution is by column, so a stored "IDXW_PRICE" resolves to its field and is shown
		// under that field's localised name.
		final Field auditedField = auditedObjectType.findFieldForColumn(fieldName);
		if (auditedField == null) {
			return fieldName;
		}
		// The locale comes from the moSet here, unlike IndexWeightingsAuditInfo.stringifyKey,
		// which uses the JVM default.
		return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(auditedField);
	}

	private String getFieldNameWithAttrField(ManagedObject auditMo, ReadOnlyMoSet moSet) {
		final LinkField atfiIdField = getAttrField(auditMo);
		if (atfiIdField == null)
			return "";

		// Builds a single-value key from the link's value and looks it up only in the moSet, so a
		// row absent from the moSet gives an empty string.
		final Key atfiMoKey = KeyBuilder.createSingle(TAttrFieldType.INSTANCE, auditMo.get(atfiIdField));
		final ManagedObject atfiMo = moSet.findMo(atfiMoKey);
		if (atfiMo == null)
			return "";

		final String oldFieldName = atfiMo.get(TAttrFieldType.ATFI_NAME);
		return oldFieldName != null ? oldFieldName : "";
	}

	/**
	 * Object types are compared with equals; any audit type other than these two returns null,
	 * which leads to an empty name.
	 */
	private LinkField getAttrField(ManagedObject auditMo) {
		if (auditMo.getObjectType().equals(AttrAuditQuotationType.INSTANCE))
			return AttrAuditQuotationType.ATFI_ID;
		if (auditMo.getObjectType().equals(AttrAuditWeightingsType.INSTANCE))
			return AttrAuditWeightingsType.ATFI_ID;
		return null;
	}

}
