/*
 * Declares the factor-based KRD reshaping effect typology with two values, KRD average (id 0) and
 * benchmark duration (id 1), created through one builder that also supplies the object type and
 * its id and code fields.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;

public class TFactorBasedKrdReshapingEffectType {
	
	 
	
	private static final InternalTypologyTypeBuilder builder = new InternalTypologyTypeBuilder("TFactorBasedKrdReshapingEffect", 40);

	public static final ObjectType INSTANCE = builder.getObjectType();

	public static final IntegerField ID = builder.getIdField();
	public static final StringField EXT_CODE = builder.getExtCodeField(); 
	
	/**
	 * Kept private; code elsewhere refers to the value fields below.
	 */
	private static final int KRD_AVERAGE = 0;
	private static final int BENCHMARK_DURATION = 1;
	
	
	public static final MoTInternalTypology MO_KRD_AVERAGE = new MoTInternalTypology(builder, KRD_AVERAGE, "krdAverage");
	public static final MoTInternalTypology MO_BENCHMARK_DURATION = new MoTInternalTypology(builder, BENCHMARK_DURATION, "benchmarkDuration"); 

}
