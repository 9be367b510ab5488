/*
 * Defines the "ProxyFrameEdition" object type for editing a proxy. It has the same four context
 * fields as the creation type (access, source set, source instrument link and date) plus a key. It
 * is given its own table name, and frameMo fills all five fields in declaration order.
 */
package com.brabetor.client.framemanager.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.Date;

public class ProxyFrameEditionType {

	public static final String OBJECT_TYPE_NAME = "ProxyFrameEdition";
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(OBJECT_TYPE_NAME).setTableName("PROXY_FRAME_EDITION");
	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final BlobField<MoAccess> MO_ACCESS = FieldFactory.init(builder, "moAccess", "MO_ACCESS").asBlob(MoAccess.class);
	public static final BlobField<MoSet> SOURCE_MO_SET = FieldFactory.init(builder, "sourceMoSet", "SOURCE_MO_SET").asBlob(MoSet.class);
	public static final LinkField SRC_INSTR_ID = FieldFactory.init(builder, "srcInstrId", "SRC_INSTR_ID").asLink(InstrumentType.INSTANCE);
	public static final DateField SELECTED_DATE = FieldFactory.init(builder, "selectedDate", "SELECTED_DATE").asDate();
	/**
	 * This is the only field here that calls setNullAllowed, so callers that have no proxy key yet
	 * can pass null while still supplying the other four values.
	 */
	public static final BlobField<Key> PROXY_KEY = FieldFactory.init(builder, "proxyKey", "PROXY_KEY").setNullAllowed(true).asBlob(Key.class);

	/**
	 * Instrument id and date go through casts to the raw Field type; the three blob fields are set
	 * with their typed overload.
	 */
	public static ManagedObject frameMo(MoAccess moAccess, MoSet sourceMoSet, Integer srcInstrId, Date selectedDate, Key proxyKey) {
		return ManagedObjectBuilder.init(INSTANCE)

		.set(MO_ACCESS, moAccess)

		.set(SOURCE_MO_SET, sourceMoSet)

		.set((Field) SRC_INSTR_ID, srcInstrId)

		.set((Field) SELECTED_DATE, selectedDate)

		.set(PROXY_KEY, proxyKey)

		.getMo();
	}

}
