/*
 * Describes the persisted PTF_CLASSIFICATION_OVERRIDE table as a metamodel object type. Each row
 * ties an instrument, a portfolio and a typology description to an integer typology value over a
 * date range. The static fields are built in declaration order against one shared builder. The
 * static block then adds the key, the indexes and the audit data, once every field exists.
 */
package com.brabetor.metamodel.segmentation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.typology.TypologyDescriptionType;

public class PtfClassificationOverrideType {
	// ----------------------------------------------------------------------------
	// Description of object type
	// ----------------------------------------------------------------------------
	private final static ObjectTypeBuilder builder = new ObjectTypeBuilder("PtfClassificationOverride")
			.setTableName("PTF_CLASSIFICATION_OVERRIDE");

	public final static ObjectType INSTANCE = builder.getObjectType();

	public final static IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	public final static LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(false)
			.asLink(InstrumentType.INSTANCE);

	public final static LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(false)
			.asLink(PortfolioType.INSTANCE);

	public final static LinkField TYPOLOGY_DESCR_ID = FieldFactory
			.init(builder, "typologyDescrId", "TYPOLOGY_DESCR_ID").setNullAllowed(false)
			.asLink(TypologyDescriptionType.INSTANCE);

	public final static IntegerField TYPOLOGY_ID = FieldFactory.init(builder, "typologyId", "TYPOLOGY_ID")
			.setNullAllowed(false).asInteger();

	public final static DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE")
			.setNullAllowed(false).asDate();

	/**
	 * END_DATE is the only field here left nullable, so a row may have no end date.
	 */
	public final static DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();

		INSTANCE.registerAdditionalData(AuditInfo.ID, new AuditType.DefaultAuditInfo());

		// The unique index spans instrument, typology description, portfolio and begin date, so
		// two overrides for the same triple must start on different dates. TYPOLOGY_ID and
		// END_DATE are not part of it.
		builder.createIndexUnique("PTF_CLASSIF_OVERRIDE_IDX_UNIQ").add(INSTR_ID).add(TYPOLOGY_DESCR_ID).add(PORTF_ID)
				.add(BEGIN_DATE);
	}
}
