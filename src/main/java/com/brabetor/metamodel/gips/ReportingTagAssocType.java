/*
 * Defines the REPORTING_TAG_ASSOC table linking a reporting tag to a disclosure comment, with an
 * order number. The two links together form the key, and audit handling goes to
 * ReportingTagAssocAuditInfo, which reads both key parts.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.comments.CommentType;

public class ReportingTagAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingTagAssoc").setTableName("REPORTING_TAG_ASSOC");

	public static final ObjectType INSTANCE = builder.getObjectType();

	  public static final LinkField REPORTING_TAG_ID = FieldFactory.init(builder, "reportingTagId", "REPORTING_TAG_ID").
	    asLink(ReportingTagType.INSTANCE);

	  public static final LinkField DISCLOSURE_ID = FieldFactory.init(builder, "disclosureId", "DISCLOSURE_ID").
	    asLink(CommentType.INSTANCE);

	  /**
	   * Required; rows inserted without an order get 0.
	   */
	  public static final IntegerField ASSOC_ORDER = FieldFactory.init(builder, "order", "ASSOC_ORDER").
	    setDefaultValue(0).setNullAllowed(false).asInteger();

	  static {
	    // The key is tag then disclosure, so a given tag and comment can be linked only once.
	    builder.addKey(REPORTING_TAG_ID);
	    builder.addKey(DISCLOSURE_ID);
	    builder.createIndexFromPk();
	    INSTANCE.registerAdditionalData(AuditInfo.ID, new ReportingTagAssocAuditInfo());
	}
}
