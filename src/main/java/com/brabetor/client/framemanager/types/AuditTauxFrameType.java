/*
 * Describes a frame object with three nullable links, to a segment, an instrument and a portfolio
 * configuration, plus a begin and an end date, and offers frameMo to fill all five in one call.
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
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TPortfConfigType;

import java.util.Date;

@Screen
public class AuditTauxFrameType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditTauxFrame").setNotInDatabase();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId", "PORTF_ID").setNullAllowed(true).asLink(UdSegmentType.INSTANCE);
	public static final LinkField INSTR_ID = FieldFactory.init(builder, "instrId", "INSTR_ID").setNullAllowed(true).asLink(InstrumentType.INSTANCE);
	public static final LinkField CONFIG_ID = FieldFactory.init(builder, "configId", "CONFIG_ID").setNullAllowed(true).asLink(TPortfConfigType.INSTANCE);
	public static final DateField BEGIN_DATE = FieldFactory.init(builder, "beginDate", "BEGIN_DATE").asDate();
	public static final DateField END_DATE = FieldFactory.init(builder, "endDate", "END_DATE").asDate();

	/**
	 * portfId and instrId are both Integer, and the two dates are both Date, so swapped arguments
	 * still compile and land in the wrong fields. The order of the set calls differs from the
	 * parameter order, but that does not matter to callers.
	 */
	public static ManagedObject frameMo(Integer portfId, Integer instrId, Date beginDate, Date endDate, Integer configId) {
		return ManagedObjectBuilder.init(INSTANCE).set(PORTF_ID, portfId).set(INSTR_ID, instrId)
				.set(CONFIG_ID, configId).set(BEGIN_DATE, beginDate).set(END_DATE, endDate).getMo();
	}
}
