package com.brabetor.metamodel.param;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Currency Lot Compo have many-to-many relationships between currencies and the
 * Currency Lot they make part of.
 */
public class CurrencyLotCompoType {
	/** Object builder. */
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder(
			"CurrencyLotCompo").setAsCompoLot().setTableName(
			"CURRENCY_LOT_COMPO");

	/** Type. */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Link to Currency Lot. This is a hard link.
	 * <p>
	 * Key.
	 */
	public static final LinkField CURRENCY_LOT_ID = FieldFactory.init(builder,
			"currencyLotId", "CURRENCY_LOT_ID").asLink(CurrencyLotType.INSTANCE);

	/**
	 * Link to Currency. This is a hard link.
	 * <p>
	 * Key.
	 */
	public static final LinkField CURRENCY_ID = FieldFactory.init(builder,
			"currencyId", "CURRENCY_ID").asLink(TCurrencyType.INSTANCE);

	static {
		/* Keys */
		builder.addKey(CURRENCY_LOT_ID);
		// The two keys, lot then currency, make the primary key, and the index below is derived
		// from it. A currency can appear in a given currency lot only once, but it may belong to
		// several lots. Both keys must be added before createIndexFromPk so the index covers the
		// full pair.
		builder.addKey(CURRENCY_ID);

		/* Indexes */
		builder.createIndexFromPk();
	}
}
