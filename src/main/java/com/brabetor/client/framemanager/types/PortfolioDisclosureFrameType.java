/*
 * Object type backed by the PORTFOLIO_DISCLOSURE_FRAME table that describes a disclosure in either
 * creation or edition mode. Each of its two factories fills a different subset of fields: creation
 * stores a default language, edition stores the comment id, and each stores the unit right for its
 * mode in the ManagedObject blob.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.tech.TechUnitRightType;

public class PortfolioDisclosureFrameType {

    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfolioDisclosureFrame").setTableName("PORTFOLIO_DISCLOSURE_FRAME");

    public static final ObjectType INSTANCE = builder.getObjectType();
	
	public final static IntegerField COMMENT_ID = FieldFactory.init(builder, "commentId", "COMMENT_ID").setNullAllowed(true).asInteger();
	
	public final static StringField DEFAULT_LG = FieldFactory.init(builder, "defaultLg", "DEFAULT_LG").setNullAllowed(true).asString();

	public final static BlobField<ManagedObject> UNIT_RIGHT_MO = FieldFactory.init(builder, "unitRightMo", "UNIT_RIGHT_MO")
			.setNullAllowed(true).asBlob(ManagedObject.class);

	/**
	 * COMMENT_ID is not set here, and the stored unit right is PORTFOLIO_CREATE_DISCLOSURE.
	 */
	public static ManagedObject frameMoForCreation(String defaultLg) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(DEFAULT_LG, defaultLg)
				.set(UNIT_RIGHT_MO, TechUnitRightType.PORTFOLIO_CREATE_DISCLOSURE)
				.getMo();
	}

	/**
	 * Sets COMMENT_ID but not DEFAULT_LG, and stores the admin disclosure right instead of the
	 * create right.
	 */
	public static ManagedObject frameMoForEdition(Integer commentId) {
		return ManagedObjectBuilder.init(INSTANCE)
				.set(COMMENT_ID, commentId)
				.set(UNIT_RIGHT_MO, TechUnitRightType.PORTFOLIO_ADMIN_DISCLOSURE)
				.getMo();
	}
}
