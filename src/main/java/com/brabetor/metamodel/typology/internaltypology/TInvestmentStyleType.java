/*
 * Declares the investment-style typology with three entries: hierarchical, top-down and bottom-up,
 * numbered 0 to 2. It also registers a comparator for the type that compares entries on their ID
 * field.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparable;

public class TInvestmentStyleType {
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TInvestmentStyle", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * The ids are private, so outside code reaches the styles only through the MO_ fields.
	 */
	private static final int HIERARCHICAL = 0;
	private static final int TOP_DOWN = 1;
	private static final int BOTTOM_UP = 2;
	
	public static final MoTInternalTypology MO_TOP_DOWN;
	public static final MoTInternalTypology MO_BOTTOM_UP;
	public static final MoTInternalTypology MO_HIERARCHICAL;
	
	static {
		// The provider ignores the set and the handler. It wraps each entry in a MoComparable that
		// uses a field comparator on ID, passing false as the comparator's second argument.
		Comparators.registerComparator(INSTANCE, (mo, moSet, handler) -> {
			return new MoComparable(mo, new MoFieldComparator(ID, false));
		});
		
		// The creation order here differs from the id order (1, 2, then 0). The comparator uses
		// the ID value, not the order of creation.
		MO_TOP_DOWN = new MoTInternalTypology(builder, TOP_DOWN, "topDown");
		MO_BOTTOM_UP = new MoTInternalTypology(builder, BOTTOM_UP, "bottomUp");
		MO_HIERARCHICAL = new MoTInternalTypology(builder, HIERARCHICAL, "hierarchical");
	}
	
}
