/*
 * Defines the IndexLotCompo object type stored in INDEX_LOT_COMPO, where each row ties one index
 * lot to one composite index. The two links together form the primary key, so a given index
 * appears at most once per lot. GroupUtils maps this type to INDEX_LOT_ID as its lot link and
 * INDEX_ID as its component link.
 */
package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.index.CompositeIndexType;

public class IndexLotCompoType {
	/**
	 * Must stay declared before INSTANCE and the fields, because Java runs static initializers in
	 * textual order and they all read builder.
	 */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"IndexLotCompo")
			.setAsCompoLot()
			.setTableName("INDEX_LOT_COMPO");
	public static final ObjectType INSTANCE = builder.getObjectType();

	/** Index lot */
	public static final LinkField INDEX_LOT_ID = FieldFactory.init(builder,
			"indexLotId", "INDEX_LOT_ID").asLink(IndexLotType.INSTANCE);
	/** Index */
	public static final LinkField INDEX_ID = FieldFactory.init(builder,
			"indexId", "INDEX_ID").asLink(CompositeIndexType.INSTANCE);

	static {
		builder.addKey(INDEX_LOT_ID);
		builder.addKey(INDEX_ID);

		// Runs after both addKey calls, so the keys it builds from are already registered.
		builder.createIndexFromPk();
	}
}
