package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.TExternalCodeTypeType;

/**
 * One external code per portfolio and code type, enforced by the composite key on PORTF_ID and
 * EXTERNAL_CODE_TYPE_ID.
 */
public class PortfExternalCodeType
{
	/** type builder */
	private static final ObjectTypeBuilder builder;
	/** type instance */
	public static final ObjectType INSTANCE;

	public static final LinkField EXTERNAL_CODE_TYPE_ID;
	public static final StringField EXTERNAL_CODE;
	public static final LinkField PORTF_ID;

	static
	{
		// build the entity using builder
		// types attributes
		builder = new ObjectTypeBuilder("PortfExternalCode").setTableName("PORTF_EXTERNAL_CODE"); //$NON-NLS-1$ //$NON-NLS-2$

		INSTANCE = builder.getObjectType();

		// attributes and primary key
		EXTERNAL_CODE_TYPE_ID = FieldFactory.init(builder, "externalCodeTypeId", "EXTERNAL_CODE_TYPE_ID").asLink(TExternalCodeTypeType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// External code value is limited to 20 characters.
		EXTERNAL_CODE = FieldFactory.init(builder, "externalCode", "EXTERNAL_CODE").asString(20); //$NON-NLS-1$ //$NON-NLS-2$

		PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").asLink(PortfolioType.INSTANCE); //$NON-NLS-1$ //$NON-NLS-2$

		// Key order is portfolio first, then code type, and the index built from the key follows
		// it.
		builder.addKey(PORTF_ID);
		builder.addKey(EXTERNAL_CODE_TYPE_ID);

		// index on the primary key
		builder.createIndexFromPk();
	}
}
