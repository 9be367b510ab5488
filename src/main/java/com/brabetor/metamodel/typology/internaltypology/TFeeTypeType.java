/*
 * Declares the fee type typology, TER (id 1) and fee scales (id 2), plus an UNDEFINED id of -1
 * that has no value object, and dispatches an id to a visitor. The fee-scale tests are built on
 * that dispatch, and isTer is simply its negation.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.fee.FeeType;

public class TFeeTypeType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFeeType");

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 

	public static final int UNDEFINED 	= -1;
	public static final int TER 		= 1;
	public static final int FEE_SCALES = 2;

	public static final MoTInternalTypology MO_TER = new MoTInternalTypology(builder, TER, "ter");
	public static final MoTInternalTypology MO_FEE_SCALES = new MoTInternalTypology(builder, FEE_SCALES, "feeScales");

	public interface Visitor {
		void visitTer();
		void visitFeeScales();
		void visitUndefined();
	}
	
	/**
	 * Any id other than -1, 1 or 2, for example 0 or 3, throws InvalidCodeException instead of
	 * being ignored.
	 */
	public static void visit(int typeId, Visitor visitor) {
		switch (typeId) {
		case UNDEFINED:
			visitor.visitUndefined();
			break;
		case TER:
			visitor.visitTer();
			break;
		case FEE_SCALES:
			visitor.visitFeeScales();
			break;
		default:
			throw new InvalidCodeException("Unknown fee type id '" + typeId + "'");
		}
	}
	
	/**
	 * a fee is a TER type fee if it is not a fee scale
	 * 
	 * @see #isFeeScale(Integer)
	 */
	public static boolean isTer(ManagedObject feeMo) {
		// A null fee gives true here, because isFeeScale returns false for it.
		return !isFeeScale(feeMo);
	}
	
	/**
	 * 
	 * @return true if the underlying fee is a fee scale, false otherwise
	 * @see #isFeeScale(Integer)
	 */
	public static boolean isFeeScale(ManagedObject feeMo) {
		return feeMo != null && isFeeScale(feeMo.get(FeeType.TYPE_ID));
	}

	public static boolean isFeeScale(Integer typeId) {
		// Checked first because passing null to visit would fail when unboxing to int.
		if (typeId == null) {
			return false;
		}
		
		// A one-element array lets the anonymous visitor write its answer, since captured locals
		// must be effectively final; an id such as 5 still throws from visit.
		final boolean[] isFeeScale = {false};
		
		visit(typeId, new Visitor() {
			public void visitUndefined() {
				isFeeScale[0] = false;
			}
			
			public void visitTer() {
				isFeeScale[0] = false;
			}
			
			public void visitFeeScales() {
				isFeeScale[0] = true;
			}
		});
		
		return isFeeScale[0];
	}
}
