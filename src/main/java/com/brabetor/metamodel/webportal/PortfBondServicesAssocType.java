/*
 * Describes the PORTF_BOND_SERVICES_ASSOC table, which assigns a bond service to a portfolio for a
 * period starting at BEGIN_DATE and ending at END_DATE, which may be null.
 */
package com.brabetor.metamodel.webportal;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfBondServicesAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfBondServicesAssoc").setTableName("PORTF_BOND_SERVICES_ASSOC");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * ID
	 */
	public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

	/**
	 * Investment vehicle
	 */
	public static final LinkField PTF_ID = FieldFactory.init(builder, "ptfId", "PTF_ID")
			.setNullAllowed(false).asLink(PortfolioType.INSTANCE);

	/**
	 * Bond service
	 */
	public static final LinkField BOND_SERVICE_ID = FieldFactory.init(builder, "bondServiceId", "BOND_SERVICE_ID")
			.setNullAllowed(false).asSoftLink(TBondServiceType.INSTANCE);

	/**
	 * Begin date
	 */
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").setNullAllowed(false).asDate();

	/**
	 * End date
	 */
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").setNullAllowed(true).asDate();

	static {
		builder.addKey(ID);
		builder.createIndexFromPk();
		// Besides the ID key, this unique index on portfolio, service and begin date forbids two
		// rows with the same triple. Portfolio 42 taking service 9 from the same date twice is
		// rejected, while a second period for that pair starting on another date is allowed.
		builder.createIndexUnique("PORTF_BOND_SERVICES_ASSOC_IDX")
				.add(PTF_ID)
				.add(BOND_SERVICE_ID)
				.add(BEGIN_DATE);
	}
}
