/*
 * Supplies the audit mapping for REPORTING_TAG_ASSOC, whose rows have no id of their own but a key
 * made of a reporting tag and a disclosure comment. The constructor hands the parent the columns
 * of the audit table defined by ReportingTagAssocAuditType. getKeyMapping and getValue copy the
 * two key parts into those audit columns, and stringifyKey turns a key into readable text by
 * looking up both linked rows. The remaining methods serve OldAuditInfo by joining audit rows back
 * to association rows and naming a fixed field and type id.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.OldAuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.comments.CommentType;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ReportingTagAssocAuditInfo extends AbstractAuditInfo implements OldAuditInfo {

	public ReportingTagAssocAuditInfo(){
	  super(11, ReportingTagAssocAuditType.FIELD_NAME, ReportingTagAssocAuditType.ID, ReportingTagAssocAuditType.MODIF_DATE,
	    ReportingTagAssocAuditType.TECH_USER_ID, ReportingTagAssocAuditType.NEW_VALUE, ReportingTagAssocAuditType.OLD_VALUE, null, ReportingTagAssocAuditType.REPORTING_TAG_ID);
	}

	/**
	 * Lists the audit columns that hold the key, the same pair getValue knows how to fill.
	 */
	public List<Field> getKeyMapping(){
	  return Arrays.asList((Field)ReportingTagAssocAuditType.DISCLOSURE_ID, (Field)ReportingTagAssocAuditType.REPORTING_TAG_ID);
	}

	/**
	 * Translates an audit column into the matching part of an association key: DISCLOSURE_ID and
	 * REPORTING_TAG_ID read the same-named key field, and any other column gives null.
	 */
	public Object getValue(Key key, Field field){
	  if (ReportingTagAssocAuditType.DISCLOSURE_ID.equals(field)){
	    return key.getValue(ReportingTagAssocType.DISCLOSURE_ID);
	  }
	  if (ReportingTagAssocAuditType.REPORTING_TAG_ID.equals(field)){
	    return key.getValue(ReportingTagAssocType.REPORTING_TAG_ID);
	  }
	  return null;
	}

    @Override
	public String stringifyKey(Db db, Key key, ManagedObject modifiedMo){
	  // Type names come from the JVM default locale, not from a session locale.
	  final MoDescriptionHandler descriptionHandler = BrabetorMoDescriptionHandler.getInstanceForCurrent(Locale.getDefault());
	  final ObjectType objectType = key.getObjectType();
	  final Integer reportingTagId = key.getValue(ReportingTagAssocType.REPORTING_TAG_ID);
	  final Integer disclosureId = key.getValue(ReportingTagAssocType.DISCLOSURE_ID);
      final ManagedObject reportingTagMo = db.getQueryBuilder(ReportingTagType.INSTANCE,
        Constraints.equal(ReportingTagType.ID, reportingTagId)).
        select(ReportingTagType.EXT_CODE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      final StringBuilder stringBuilder = new StringBuilder();
      // The result looks like "<type name> [TAG01 , C17]"; each part falls back to its numeric id
      // when the linked row is not found, e.g. "<type name> [12 , C17]" once tag 12 is gone.
      stringBuilder.append(descriptionHandler.getName(objectType)).append(" [");
      if (null != reportingTagMo){
        stringBuilder.append(reportingTagMo.get(ReportingTagType.EXT_CODE)).append(" , ");
      }
      else {
        stringBuilder.append(reportingTagId).append(" , ");
      }
      // Disclosure ids refer to comment rows, so the comment's external code is looked up the same
      // way.
      final ManagedObject commentMo = db.getQueryBuilder(CommentType.INSTANCE,
        Constraints.equal(CommentType.ID, disclosureId)).
        select(CommentType.EXT_CODE).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
      if (null != commentMo){
        stringBuilder.append(commentMo.get(CommentType.EXT_CODE));
      }
      else {
        stringBuilder.append(disclosureId);
      }
      stringBuilder.append("]");
      return stringBuilder.toString();
	}

  /**
   * Both arguments are ignored: the result always matches audit rows to association rows on equal
   * reporting tag and disclosure ids.
   */
  public Constraint getAuditedEntityConstraints(ObjectType objectType, String streamType){
    final List<Constraint> constraints = new ArrayList<Constraint>();
    constraints.add(
      Constraints.equal(ReportingTagAssocAuditType.REPORTING_TAG_ID,
        ReportingTagAssocType.REPORTING_TAG_ID));
    constraints.add(
      Constraints.equal(ReportingTagAssocAuditType.DISCLOSURE_ID,
        ReportingTagAssocType.DISCLOSURE_ID));
    return Constraints.and(constraints);
  }

  /**
   * This and getOldEntityTypeId return fixed values whatever the key or object.
   */
  public Field getOldEntityIdField(){
    return ReportingTagAssocAuditType.REPORTING_TAG_ID;
  }

  public Integer getOldEntityTypeId(){
    return 66;
  }
}
