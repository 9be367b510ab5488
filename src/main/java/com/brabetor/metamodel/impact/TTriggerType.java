/*
 * Defines the trigger typology: twelve consecutive ids from 1 to 12, each registered on an
 * internal typology builder under a camel-case name. A visit method calls the TriggerVisitor
 * callback that matches an id. visit returns nothing, so callers keep any outcome in their
 * visitor.
 */
package com.brabetor.metamodel.impact;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.metamodel.typology.internaltypology.InternalTypologyTypeBuilder;
import com.brabetor.metamodel.typology.internaltypology.MoTInternalTypology;

public class TTriggerType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TTriggerType");
	public static final ObjectType INSTANCE = builder.getObjectType();
	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();

	public static final int VALUATION = 1;
	public static final int TOTAL_RETURN_STATISTICS = 2;
	public static final int BACKFILL = 3;
	public static final int BTOA = 4;
	public static final int PORTFOLIO_RETURNS = 5;
	public static final int COMPOSITE_RESULT = 6;
	public static final int AUM = 7;
	public static final int LOM_PTF_RETURNS = 8;
	public static final int ADJUSTMENT = 9;
	public static final int AUM_L = 10;
	public static final int COMPOSITE_AUM = 11;
	public static final int COMPOSITE_IRR_RESULT = 12;
	
	static {
		// Registered names do not always echo the constant: COMPOSITE_RESULT is stored as
		// compositeReturns and LOM_PTF_RETURNS as lomReturns. The typology holds these strings,
		// not the constant names.
		new MoTInternalTypology(builder, VALUATION, "valuation");
		new MoTInternalTypology(builder, TOTAL_RETURN_STATISTICS, "totalReturnStatistics");
		new MoTInternalTypology(builder, BACKFILL, "backfill");
		new MoTInternalTypology(builder, BTOA, "btoa");
		new MoTInternalTypology(builder, PORTFOLIO_RETURNS, "portfolioReturns");
		new MoTInternalTypology(builder, COMPOSITE_RESULT, "compositeReturns");
		new MoTInternalTypology(builder, AUM, "aum");
		new MoTInternalTypology(builder, LOM_PTF_RETURNS, "lomReturns");
		new MoTInternalTypology(builder, ADJUSTMENT, "adjustment");
		new MoTInternalTypology(builder, AUM_L, "aum_l");
		new MoTInternalTypology(builder, COMPOSITE_AUM, "compositeAum");
		new MoTInternalTypology(builder, COMPOSITE_IRR_RESULT, "compositeIrrResult");
		
	}
	
	/**
	 * One callback per trigger id. Some names differ from the constants: PORTFOLIO_RETURNS is
	 * dispatched to visitGipsPtfReturns and AUM_L to visitAumLoaded.
	 */
	public static interface TriggerVisitor{
		void visitValuation();
		
		void visitTotalReturnStatistics();

		void visitBackfill();
		
		void visitBToA();
		 
		void visitGipsPtfReturns();
		
		void visitCompositeResult();
		
		void visitAum();
		
		void visitLomPtfReturns();
		
		void visitAdjustment();
		
		void visitAumLoaded();
		
		void visitCompositeAum();
		
		void visitCompositeIrrResult();
	}
	
	/**
	 * The primitive int parameter means there is no null case, unlike
	 * TResultCursorType.visitResultType. Exactly one callback runs per valid call, and 0, negative
	 * values and values above 12 fall to the default branch.
	 */
	public static void visit(int triggerType, TriggerVisitor visitor) {
		switch(triggerType) {
			case VALUATION:
				visitor.visitValuation();
				break;
			case TOTAL_RETURN_STATISTICS:
				visitor.visitTotalReturnStatistics();
				break;
			case BACKFILL:
				visitor.visitBackfill();
				break;
			case BTOA:
				visitor.visitBToA();
				break;
			case PORTFOLIO_RETURNS:
				visitor.visitGipsPtfReturns();
				break;
			case COMPOSITE_RESULT:
				visitor.visitCompositeResult();
				break;
			case AUM:
				visitor.visitAum();
				break;
			case LOM_PTF_RETURNS:
				visitor.visitLomPtfReturns();
				break;
			case ADJUSTMENT:
				visitor.visitAdjustment();
				break;
			case AUM_L:
				visitor.visitAumLoaded();
				break;
			case COMPOSITE_AUM:
				visitor.visitCompositeAum();
				break;
			case COMPOSITE_IRR_RESULT:
				visitor.visitCompositeIrrResult();
				break;
			default:
				// Unknown ids raise IllegalArgumentException here, not the InvalidCodeException
				// used for result types.
				throw new IllegalArgumentException("Trigger type "+triggerType+" is not handled yet");
		}
		
	}
	
	
}
