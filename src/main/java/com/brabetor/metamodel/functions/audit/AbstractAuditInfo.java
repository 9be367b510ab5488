/*
 * Base for audit descriptions that stores the columns a subclass passes in (field name, audit id,
 * modification date, technical user, new and old value, session, entity id) together with the
 * audit type id, and returns them through getters. Defaults show a key as its type name with its
 * id, leave column names unchanged, and report no parent or linked entity, no parent or linked
 * value and no entity-type field, so subclasses such as AASettingAuditInfo override what they
 * need. Comment storage is the same for every subclass.
 */
package com.brabetor.metamodel.functions.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;

import java.util.Locale;

/**
 * Base class of audit info.
 */
public abstract class AbstractAuditInfo implements AuditInfo {

    private final StringField fieldName;
    private final Field<Integer> auditId;
    private final DateField modifDate;
    private final Field<Integer> techUserId;
    private final StringField newValue;
    private final StringField oldValue;
    private final Field sessionIdField;
    private final Integer auditTypeId;
    private final Field entityIdField;

    /**
     * Argument order differs from field order: auditTypeId comes first and newValue precedes
     * oldValue, and since both values are StringField the compiler cannot catch a swap at a call
     * site.
     */
    protected AbstractAuditInfo(Integer auditTypeId, StringField fieldName, Field<Integer> auditId, DateField modifDate,
            Field<Integer> techUserId, StringField newValue, StringField oldValue, Field sessionIdField,
            Field entityIdField) {
        super();
        this.fieldName = fieldName;
        this.auditId = auditId;
        this.modifDate = modifDate;
        this.techUserId = techUserId;
        this.newValue = newValue;
        this.oldValue = oldValue;
        this.sessionIdField = sessionIdField;
        this.auditTypeId = auditTypeId;
        this.entityIdField = entityIdField;
    }

    @Override
    public String stringifyKey(Db db, Key key, ManagedObject modifiedMo) {
        MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
        ObjectType objectType = key.getObjectType();
        Field keyField = objectType.getIdField();
        // For a key with id 42 this gives "<type name> [42]", the name taken from the description
        // handler for the default locale.
        return descriptionHandler.getName(objectType) + " [" + key.getValue(keyField) + "]";
    }

    public StringField getFieldName() {
        return fieldName;
    }

    public Field<Integer> getAuditId() {
        return auditId;
    }

    public DateField getModifDate() {
        return modifDate;
    }

    public Field<Integer> getTechUserId() {
        return techUserId;
    }

    public StringField getNewValue() {
        return newValue;
    }

    public StringField getOldValue() {
        return oldValue;
    }

    public Field getSessionIdField() {
        return sessionIdField;
    }

    public String stringifyFieldName(Db db, Key key, String columnName) {
        return columnName;
    }

    @Override
    public AuditCommentInfo getAuditCommentInfo() {
        // Comments are stored in AuditCommentType and tied to audit rows through
        // AuditCommentAssocType, whose rows carry the audit type id beside the audit id.
        return new AuditCommentInfo(AuditCommentType.COMMENT_ID, AuditCommentType.COMMENT);
    }

    @Override
    public AuditCommentAssocInfo getAuditCommentAssocInfo() {
        return new AuditCommentAssocInfo(AuditCommentAssocType.AUDIT_ID, AuditCommentAssocType.COMMENT_ID,
                AuditCommentAssocType.AUDIT_TYPE_ID);
    }

    /**
     * Null here means no parent value for any field; AASettingAuditInfo overrides it to supply the
     * parent id and type.
     */
    public Integer getParentLinkValue(Db db, Key key, ManagedObject modifiedMo, Field field) {
        return null;
    }

    public Integer getLinkedValue(Db db, Key key, ManagedObject modifiedMo, Field field) {
        return null;
    }

    public Integer getAuditTypeId() {
        return auditTypeId;
    }

    public Field getEntityIdField() {
        return entityIdField;
    }

    public AuditInfo.ParentEntity getParentEntity() {
        return null;
    }

    public AuditInfo.ParentEntity getLinkedEntity() {
        return null;
    }
    
    public Field getEntityTypeIdField() {
        return null;
    }
}
