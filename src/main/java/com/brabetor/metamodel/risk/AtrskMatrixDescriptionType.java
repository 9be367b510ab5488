/*
 * Maps the ATRSK_MATRIX_DESCRIPTION table. Each row, keyed by ID, ties a named matrix to a
 * portfolio, a portfolio configuration and an optional risk source. The matrix dates and matrix
 * modif types point to it through their MATRIX_ID fields.
 */
package com.brabetor.metamodel.risk;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.TRiskSourceType;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;

public class AtrskMatrixDescriptionType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AtrskMatrixDescription").setTableName("ATRSK_MATRIX_DESCRIPTION");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = init(builder, "id", "ID").setNullAllowed(false).asInteger();
	/**
	 * Required and at most 80 characters long. The static block sets it as the type's naming field
	 * through TypeStringifiers.
	 */
	public static final StringField NAME = init(builder, "name", "NAME").setNullAllowed(false).asString(80);
	public static final StringField DESCRIPTION = init(builder, "description", "DESCRIPTION").setNullAllowed(true).asString(256);
	public static final LinkField CONFIG_ID = init(builder, "configId", "CONFIG_ID").setNullAllowed(false).asLink(TPortfConfigType.INSTANCE);
	public static final LinkField PORTF_ID = init(builder, "portfId", "PORTF_ID").setNullAllowed(false).asLink(PortfolioType.INSTANCE);
	public static final LinkField RISK_SOURCE_ID = init(builder, "riskSourceId", "RISK_SOURCE_ID").setNullAllowed(true).asLink(TRiskSourceType.INSTANCE);

	static {
		builder.addKey(ID);
		// Called after addKey(ID), so ID is already registered as the key when the index is
		// created from the primary key.
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, NAME);
	}
}
