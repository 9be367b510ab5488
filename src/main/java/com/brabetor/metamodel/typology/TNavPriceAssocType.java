/*
 * Defines the NAV price association typology (T_NAV_PRICE_ASSOC). Each row pairs a start and an
 * end price column name. The class seeds rows with ids -1, 1 to 6 and 9, and it translates names
 * through TNavPriceAssocLgType. getStartField and getEndField turn a row's column name into the
 * matching DoubleField of ShareNetValueType, so callers can read the two prices a row associates.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.metamodel.FunctionalKeyUtils;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FieldUtils;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

public class TNavPriceAssocType {

	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TNavPriceAssoc").setTableName("T_NAV_PRICE_ASSOC").setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final StringField	EXT_CODE = FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME = FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);
	public static final IntegerField ID = FieldFactory.init(builder, "id", "NAV_PRICE_ASSOC_ID").setNullAllowed(false).asInteger();
	public static final StringField START_PRICE_COLUMN_NAME = FieldFactory.init(builder, "startPriceColumnName", "START_PRICE_COLUMN_NAME").asString(40);
	public static final StringField END_PRICE_COLUMN_NAME = FieldFactory.init(builder, "endPriceColumnName", "END_PRICE_COLUMN_NAME").asString(40);

	static {
		// The key and index are set before any row is created. EXT_NAME is the display name, and
		// EXT_CODE is the code and the functional key.
		builder.addKey(ID);
		builder.createIndexFromPk();
		TypeStringifiers.setNamingField(builder, EXT_NAME);
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		FunctionalKeyUtils.registerFunctionalKey(INSTANCE, EXT_CODE);
		// Passed to postInit as a callback, so TNavPriceAssocLgType is not read directly during
		// this static block.
		builder.postInit(() -> builder.createLg(TNavPriceAssocLgType.INSTANCE).translateName(TNavPriceAssocLgType.NAME));
	}

	public static class MoTNavPriceAssocType extends WritableManagedObject {

		/**
		 * The end column comes before the start column in the argument list. So MO_OFFER_TO_BID,
		 * given "SHNV_BID" then "SHNV_OFFER", gets end SHNV_BID and start SHNV_OFFER.
		 */
		public MoTNavPriceAssocType(Integer navPriceAssocId, String extCode, String extName, String endPriceColumnName, String startPriceColumnName) {
			super(INSTANCE);
			set(EXT_CODE, extCode);
			set(EXT_NAME, extName);
			set(ID, navPriceAssocId);
			set(END_PRICE_COLUMN_NAME, endPriceColumnName);
			set(START_PRICE_COLUMN_NAME, startPriceColumnName);
			// Registers the row with the typology, which is how every seeded row, with or without
			// a constant, is kept.
			builder.add(this);
		}

		public Integer getId() {
			return get(ID);
		}

	}

	/**
	 * Id -1 placeholder, using SHNV_NAV for both start and end.
	 */
	public static final MoTNavPriceAssocType MO_UNDEFINED = new MoTNavPriceAssocType(-1, "-", "-", "SHNV_NAV", "SHNV_NAV");
	public static final MoTNavPriceAssocType MO_NAV_TO_NAV = new MoTNavPriceAssocType(1, "NAV to NAV", "NAV to NAV", "SHNV_NAV", "SHNV_NAV");
	public static final MoTNavPriceAssocType MO_OFFER_TO_BID = new MoTNavPriceAssocType(2, "Offer to Bid", "Offer to Bid", "SHNV_BID", "SHNV_OFFER");

	static {
		// These rows get no named constant and are reachable only through the builder's registered
		// rows. Ids 7 and 8 are not seeded.
		new MoTNavPriceAssocType(3, "Bid to Bid", "Bid to Bid", "SHNV_BID", "SHNV_BID");
		new MoTNavPriceAssocType(4, "Offer to Offer", "Offer to Offer", "SHNV_OFFER", "SHNV_OFFER");
		new MoTNavPriceAssocType(5, "Mid to Mid", "Mid to Mid", "SHNV_MID", "SHNV_MID");
		new MoTNavPriceAssocType(6, "COB to COB", "COB to COB", "SHNV_FREE_PRICE_1", "SHNV_FREE_PRICE_1");
		new MoTNavPriceAssocType(9, "Offer to NAV", "Offer to NAV", "SHNV_NAV", "SHNV_OFFER");
	}

	/**
	 * Reads END_PRICE_COLUMN_NAME from the given row and resolves it among ShareNetValueType's
	 * fields. For MO_OFFER_TO_BID this resolves "SHNV_BID".
	 */
	public static DoubleField getEndField(ManagedObject moNavPriceAssocType) {
		return FieldUtils.getFieldFromColumnName(moNavPriceAssocType.get(END_PRICE_COLUMN_NAME), ShareNetValueType.INSTANCE);
	}

	/**
	 * The same lookup as getEndField on START_PRICE_COLUMN_NAME. For MO_OFFER_TO_BID this resolves
	 * "SHNV_OFFER".
	 */
	public static DoubleField getStartField(ManagedObject moNavPriceAssocType) {
		return FieldUtils.getFieldFromColumnName(moNavPriceAssocType.get(START_PRICE_COLUMN_NAME), ShareNetValueType.INSTANCE);
	}

}
