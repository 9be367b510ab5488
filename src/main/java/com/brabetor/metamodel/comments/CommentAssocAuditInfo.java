/*
 * Tells the audit layer how comment-association audit rows relate to the association they record.
 * The audit row's COMMENT_ASSOC_ID carries the association's ID. getKeyMapping names that field,
 * getValue fills it from the audited key, and getAuditedEntityConstraints joins the two columns.
 * stringifyKey builds the label shown for an audited key. An instance is attached to
 * CommentAssocType.INSTANCE under AuditInfo.ID.
 */
package com.brabetor.metamodel.comments;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class CommentAssocAuditInfo extends  AbstractAuditInfo implements OldAuditInfo {
	
	public CommentAssocAuditInfo() {
		super(8, CommentAssocAuditType.FIELD_NAME,  CommentAssocAuditType.ID, CommentAssocAuditType.MODIF_DATE, CommentAssocAuditType.TECH_USER_ID, CommentAssocAuditType.NEW_VALUE, CommentAssocAuditType.OLD_VALUE, CommentAssocAuditType.DI_SESSION_ID, CommentAssocAuditType.COMMENT_ASSOC_ID);
	}

	


	public List<Field> getKeyMapping() {
		return Arrays.asList(new Field[] {CommentAssocAuditType.COMMENT_ASSOC_ID});
	}

	

	/**
	 * Only COMMENT_ASSOC_ID is derived from the key, so a key whose ID is 42 yields 42 for it, and
	 * every other field yields null.
	 */
	public Object getValue(Key originalKey, Field fieldType) {
		if (CommentAssocAuditType.COMMENT_ASSOC_ID.equals(fieldType)) {
			return originalKey.getValue(CommentAssocType.ID);
		}
		return null;
	}
	
	


	@Override
	public String stringifyKey(Db db, Key key, ManagedObject mo) {
		ObjectType objectType = key.getObjectType();
		// The label depends on the JVM default locale: the localized type name, then the formatted
		// ID in square brackets.
		MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
		return descriptionHandler.getName(objectType) + " [" + AuditUtils.format(CommentAssocType.ID, key) + "]";
	}


	public Constraint getAuditedEntityConstraints(ObjectType auditType, String objectBaseCode) {
		return Constraints.equal(CommentAssocAuditType.COMMENT_ASSOC_ID, CommentAssocType.ID);
	}
	


	public Field getOldEntityIdField() {
		return CommentAssocAuditType.COMMENT_ASSOC_ID;
	}

	// Entity type id of comment associations in the old audit tables
	public Integer getOldEntityTypeId() {
		return 65;
	}
}
