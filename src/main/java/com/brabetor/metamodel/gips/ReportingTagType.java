/*
 * Defines the REPORTING_TAG table: an id key, an external code and a name, plus creation and
 * modification dates and the users behind them. EXT_CODE serves as both display text and
 * functional key. The four technical columns are excluded from auditing, and the two user links
 * are registered under TechUserType's creation and modification user keys.
 */
package com.brabetor.metamodel.gips;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.tech.TechUserType;

public class ReportingTagType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("ReportingTag").setTableName("REPORTING_TAG");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Shown by ReportingTagAssocAuditInfo in place of the tag id when describing an association
	 * key.
	 */
	public static final StringField EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);

	public static final StringField NAME = FieldFactory.init(builder, "name", "NAME").asString(80);

	/**
	 * Creation and modification dates are filled as such and left out of the audit trail.
	 */
	public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").
		setAuditable(false).asCreationDate();

	public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").
		setAuditable(false).asModificationDate();

	/**
	 * Both user links default to -1 when no user is set.
	 */
	public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID").setAuditable(false).
		setDefaultValue(-1).asLink(TechUserType.INSTANCE);

	public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").
		setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);

	static {
	    builder.addKey(ID);
	    builder.createIndexFromPk();
	    // EXT_CODE is both the naming field and the single functional key field.
	    TypeStringifiers.setNamingField(builder, EXT_CODE);
	    FunctionalKeyUtils.registerFunctionalKey(INSTANCE, new Field[]{EXT_CODE});
	    INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());
	    // Each user link is registered under its own key, so these two pairs must not be swapped.
	    INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
	    INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
	}

}
