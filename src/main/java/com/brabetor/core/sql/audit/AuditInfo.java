/*
 * Describes how auditing maps onto a schema. It defines the key fields, the parent and linked
 * entities, the audit record's fields (ID, modification date, user, old and new value, field name,
 * session, entity ID and entity type), and the comment and comment-association records. Methods
 * taking a Db, Key and ManagedObject derive link values and display strings for an audited object.
 * The nested classes only hold groups of related fields for those records.
 */
package com.brabetor.core.sql.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;

import java.util.List;

public interface AuditInfo {

	KeyInfo<AuditInfo> ID = TypeKeyInfoGenerator.createKey();

	List<Field> getKeyMapping();

	ParentEntity getParentEntity();

	ParentEntity getLinkedEntity();

	Object getValue(Key key, Field field);

	Integer getParentLinkValue(Db db, Key key, ManagedObject mo, Field field);

	Integer getLinkedValue(Db db, Key key, ManagedObject mo, Field field);

	String stringifyKey(Db db, Key key, ManagedObject mo);

	StringField getFieldName();

	Field<Integer> getAuditId();

	DateField getModifDate();

	Field<Integer> getTechUserId();

	StringField getNewValue();

	StringField getOldValue();

	Constraint getAuditedEntityConstraints(ObjectType tableObjectType, String tableAlias);

	Field getSessionIdField();

	Field getEntityIdField();

	Field getEntityTypeIdField();

	Integer getAuditTypeId();

	AuditCommentInfo getAuditCommentInfo();

	AuditCommentAssocInfo getAuditCommentAssocInfo();

	String stringifyFieldName(Db db, Key key, String fieldName);

	/**
	 * Pairs the field holding an entity's ID with the link field holding its type; getParentEntity
	 * and getLinkedEntity both return this shape. The constructor takes the ID first, which is the
	 * reverse of the field declaration order.
	 */
	public class ParentEntity {
		final LinkField entityTypeField;
		final IntegerField entityField;
		public ParentEntity(IntegerField entityId, LinkField entityType) {
			this.entityField = entityId;
			this.entityTypeField = entityType;
		}
		public IntegerField getEntityField() {
			return this.entityField;
		}
		public LinkField getEntityTypeField() {
			return this.entityTypeField;
		}
	}

	/**
	 * Fields of the audit comment record, its ID and its text; this is the argument
	 * AuditCommentIdProvider receives.
	 */
	public class AuditCommentInfo {
		final IntegerField idField;
		final StringField commentField;

		public AuditCommentInfo(IntegerField idField, StringField commentField) {
			this.idField = idField;
			this.commentField = commentField;
		}

		public IntegerField getIdField() {
			return this.idField;
		}
		public StringField getCommentField() {
			return this.commentField;
		}
	}
	/**
	 * Fields of the record linking an audit entry to a comment, together with the audit type link.
	 * As in the other nested classes, the fields are package-private final, so same-package code
	 * can read them directly.
	 */
	public class AuditCommentAssocInfo {
		final IntegerField auditIdField;
		final IntegerField commentIdField;
		final LinkField auditTypeIdField;

		public AuditCommentAssocInfo(IntegerField auditIdField, IntegerField commentIdField, LinkField auditTypeIdField) {
			this.auditIdField = auditIdField;
			this.commentIdField = commentIdField;
			this.auditTypeIdField = auditTypeIdField;
		}

		public IntegerField getAuditIdField() {
			return this.auditIdField;
		}
		public IntegerField getCommentIdField() {
			return this.commentIdField;
		}
		public LinkField getAuditTypeIdField() {
			return this.auditTypeIdField;
		}
	}
}
