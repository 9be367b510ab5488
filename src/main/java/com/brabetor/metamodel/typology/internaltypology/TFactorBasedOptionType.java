/*
 * Declares the factor-based option typology with successive pricing (id 1), KRD analysis (id 2)
 * and duration analysis (id 3). The visit method turns a code into a visitor call, and getCode
 * turns an id back into a stored code.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;

public class TFactorBasedOptionType {

	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFactorBasedOption", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField();
	
	
	private static final int SUCCESSIVE_PRICING_ID = 1;
	private static final int KRD_ANALYSIS_ID  = 2; 
	private static final int DAM_ID = 3;

	public static final MoTInternalTypology MO_SUCCESSIVE_PRICING = new MoTInternalTypology(builder, SUCCESSIVE_PRICING_ID, "successivePricing");
	public static final MoTInternalTypology MO_KRD_ANALYSIS = new MoTInternalTypology(builder, KRD_ANALYSIS_ID,"KRDAnalysis");
	public static final MoTInternalTypology MO_DAM = new MoTInternalTypology(builder, DAM_ID, "durationAnalysis"); 

	
	
	/**
	 * Matches methodNameKey against each value's code with case-sensitive equals, so 'KRDAnalysis'
	 * calls visitKRDMethod, while a null or unmatched key such as 'krdanalysis' calls nothing.
	 */
	public static void visit(String methodNameKey, MethodComboVisitorInterface visitor) {
		if (MO_SUCCESSIVE_PRICING.getCode().equals(methodNameKey)) {
			visitor.visitSuccessivePricingMethod();
		} else if (MO_KRD_ANALYSIS.getCode().equals(methodNameKey)) {
			visitor.visitKRDMethod();
		} else if (MO_DAM.getCode().equals(methodNameKey)) {
			visitor.visitDAMMethod();
		}  		
	}
	
	public interface MethodComboVisitorInterface {
		public void visitSuccessivePricingMethod();
		public void visitKRDMethod();
		public void visitDAMMethod();
	}
	
	/**
	 * Scans the object type's initial managed objects in order and returns the external code of
	 * the first whose id equals the argument, or an empty string when none does.
	 */
	public static String getCode(Integer id) 
	{
		for (ManagedObject managedObject : INSTANCE.getInitialMos()) 
		{
			// The cast needs each initial object to be a MoTInternalTypology, otherwise a
			// ClassCastException is thrown.
			MoTInternalTypology typoMo = (MoTInternalTypology) managedObject;
			if (typoMo.get(ID).equals(id)) {
				return typoMo.get(EXT_CODE);  
			}
		}
		return "";
	}


}
