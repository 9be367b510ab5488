/*
 * Describes the "SimulationPurgeFrame" object type, which has a nullable portfolio link and a
 * date. frameMo packs both into a new ManagedObject of that type.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.Screen;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

@Screen
public class SimulationPurgeFrameType {
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("SimulationPurgeFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(PortfolioType.INSTANCE);
	/**
	 * Unlike PORTF_ID, this field is declared without setNullAllowed.
	 */
	public static final DateField DATE = FieldFactory.init(builder, "date", "DATE").asDate();

	/**
	 * The portfolio id may be null under its field declaration, but the date field has no such
	 * allowance.
	 */
	public static ManagedObject frameMo(Integer portfId, Date date) {
		return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(DATE, date).getMo();
	}
}
