/*
 * Defines the "ProxyFrameCreation" object type, which carries the context for creating a proxy: an
 * MoAccess, a source MoSet, a source instrument link and a selected date. Unlike the @Screen frame
 * types, its builder names a table instead of calling setNotInDatabase. frameMo copies its four
 * arguments into the matching fields.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.Date;

public class ProxyFrameCreationType {

	/**
	 * Public so that other code can refer to the type by the same name the builder registers.
	 */
	public static final String OBJECT_TYPE_NAME = "ProxyFrameCreation";
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setTableName("PROXY_FRAME_CREATION");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<MoAccess> MO_ACCESS = FieldFactory.init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);
	public static final BlobField<MoSet> SOURCE_MO_SET = FieldFactory.init(builder, "sourceMoSet", "SOURCE_MO_SET").asBlob(MoSet.class);
	/**
	 * None of the four fields calls setNullAllowed, which differs from the nullable fields on the
	 * screen types.
	 */
	public static final LinkField SRC_INSTR_ID = FieldFactory.init(builder, "srcInstrId", "SRC_INSTR_ID").asLink(InstrumentType.INSTANCE);
	public static final DateField SELECTED_DATE = FieldFactory.init(builder, "selectedDate", "SELECTED_DATE").asDate();

	/**
	 * Arguments map one-to-one, in order, onto the four fields; the casts to Field let the Integer
	 * id and the Date go through the untyped Field setter.
	 */
	public static ManagedObject frameMo(MoAccess moAccess, MoSet sourceMoSet, Integer srcInstrId, Date selectedDate) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(MO_ACCESS, moAccess)

		.set(SOURCE_MO_SET, sourceMoSet)

		.set((Field) SRC_INSTR_ID, srcInstrId)

		.set((Field) SELECTED_DATE, selectedDate)

		.getMo();
	}

}
