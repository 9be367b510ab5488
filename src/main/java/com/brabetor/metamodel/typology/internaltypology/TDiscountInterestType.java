/*
 * Declares a system typology, kept outside the database, that chooses backward or forward NAV use
 * for discounted interest. The static block registers ID as key, sets EXT_CODE for code and naming
 * display, and adds exactly two fixed objects, ids 0 and 1. isForwardDataSearch reads a
 * portfolio's DISCOUNTED_INTEREST value and reports whether it holds the forward id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Type for the discounted interest typology nav
 * - Criteria can be used forward or backward
 *
 */
public class 	TDiscountInterestType {
	
	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("TDiscountInterestType")
															.setNotInDatabase().setAsTypology().setAsSystem();
	public static final ObjectType INSTANCE = builder.getObjectType();
	
	public static final IntegerField ID 		= FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();
	public static final StringField EXT_CODE 	= FieldFactory.init(builder, "extCode", "EXT_CODE").asString(20);
	public static final StringField EXT_NAME 	= FieldFactory.init(builder, "extName", "EXT_NAME").asString(40);
	
	public static final int USE_BACKWARD_NAV_ID = 0;
	public static final int USE_FORWARD_NAV_ID = 1;
	
	
	
	static {
		// Rows are identified by ID, which is declared non-nullable.
		builder.addKey(ID);
		
		TypeStringifiers.setCodeField(builder, EXT_CODE);
		TypeStringifiers.setNamingField(builder, EXT_CODE, new MoTInternalTypologyStringifier());
		
		// Add initial mo
		addInitialMo(USE_BACKWARD_NAV_ID, "useBackwardNAV", "Use backward NAV");
		addInitialMo(USE_FORWARD_NAV_ID, "useForwardNAV", "Use forward  NAV");
	}
	
	
	/**
	 * If a forward search on the criteria table is to be used
	 * @param portfMo, possibly null
	 * @return true if forward search should be used
	 */
	public static boolean isForwardDataSearch(ManagedObject portfMo){
		if (portfMo == null) {
			return false;
		}
		// Integer.equals is false for a null or backward (0) value, so only a stored 1 gives true.
		return Integer.valueOf(TDiscountInterestType.USE_FORWARD_NAV_ID).equals(portfMo.get(PortfolioType.DISCOUNTED_INTEREST));
	}


	/**
	 * Called from the static block after the field constants are set, since it writes ID, EXT_CODE
	 * and EXT_NAME onto the new object.
	 */
	private static void addInitialMo(int id, String code, String name) {
		final WritableManagedObject mo = new WritableManagedObject(INSTANCE);
		mo.set(ID, id);
		mo.set(EXT_CODE, code);
		mo.set(EXT_NAME, name);
		builder.add(mo);
	}
	
}
