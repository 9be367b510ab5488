/*
 * Builds an internal typology with two entries, arithmetic (id 1) and geometric (id 2), through
 * one shared builder, and registers a comparator keyed on the ID field for the type. Callers
 * dispatch on a stored methodology id through visit, which maps the id to one of the two Visitor
 * callbacks.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;

public class TIndexRateMethodologyType {
	/**
	 * The type's fields and both entries are all taken from this builder. It is declared first, so
	 * static initialisation sets it up before INSTANCE and the static block use it.
	 */
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TIndexRateMethodologyType", 40);
	
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	/**
	 * These are compile-time constants, so the switch in visit can use them as case labels.
	 */
	private static final int ARITHMETIC_INDEX_RATE_METHODOLOGY_ID = 1;
	private static final int GEOMETRIC_INDEX_RATE_METHODOLOGY_ID = 2;

	
	public static final MoTInternalTypology ARITHMETIC_INDEX_RATE_METHODOLOGY_MO;
	public static final MoTInternalTypology GEOMETRIC_INDEX_RATE_METHODOLOGY_MO;

	static {
		// Entries of this type are compared by their ID field value.
		Comparators.registerComparator(INSTANCE, new MoComparableProviderImpl(ID));

		ARITHMETIC_INDEX_RATE_METHODOLOGY_MO = new MoTInternalTypology(builder,  ARITHMETIC_INDEX_RATE_METHODOLOGY_ID, "arithmeticIndexRateMethodology");
		GEOMETRIC_INDEX_RATE_METHODOLOGY_MO = new MoTInternalTypology(builder,  GEOMETRIC_INDEX_RATE_METHODOLOGY_ID, "geometricIndexRateMethodology");
	}
	
	public interface Visitor {
		void visitArithmetic();
		void visitGeometric();
	}
	
	public static void visit(Integer indexRateMethodologyId, Visitor visitor) {
		// With a null id the call falls through to the arithmetic case, so visit(null, v) calls
		// v.visitArithmetic().
		if(indexRateMethodologyId==null) {
			//lets assign the default value of the type
			indexRateMethodologyId = ARITHMETIC_INDEX_RATE_METHODOLOGY_ID;
		}
		switch(indexRateMethodologyId) {
		case ARITHMETIC_INDEX_RATE_METHODOLOGY_ID : visitor.visitArithmetic(); break;
		case GEOMETRIC_INDEX_RATE_METHODOLOGY_ID : visitor.visitGeometric(); break;
		// Any other id, for example 3 or 0, throws InvalidCodeException with the id in its
		// message.
		default:
			throw new InvalidCodeException(
					"Index rate methodology Id = " + indexRateMethodologyId + " is not managed");
		}
	}
	
}
