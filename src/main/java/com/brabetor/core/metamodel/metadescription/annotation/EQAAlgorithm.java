package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * EQA Algorithm Documentation
 **/
@Retention(RetentionPolicy.SOURCE)
@Repeatable(EQAAlgorithmSteps.class)
public @interface EQAAlgorithm {
	EQAAlgorithmStep value() default EQAAlgorithmStep.NULL;
	
	
	/**
	 * Constants mix English and French names; tags refer to them by these exact spellings.
	 */
	public enum EQAAlgorithmStep {
		/**
		 * NULL is the default when no step is named.
		 */
		NULL,
		/** Compute aggregated portfolio composition holdings **/
		Resolve_Aggregated_Portfolio_Composition,
		/** For Each Period Loop **/
		ForEachPeriodInstrument,
		/** Performance engine portfolio compute **/
		InternalPerfEngine_PortfolioCompute,
		/** Zero Return On Offset Period (If First Day) **/
		ZeroReturnOnOffset,
		/** Performance engine index compute (if needed) **/
		InternalPerfEngine_IndexCompute,
		/** Multi-period internal performance method **/
		InternalPerfMethod_PreChain,
		/** Attribution Engine **/
		AttributionEngine,
		/** Attribution Engine compute **/
		AttributionEngine_Compute,
		/** Attribution Engine compute effects **/
		AttributionEngine_ComputeEffects,
		/** Attribution Engine segmentation **/
		AttributionEngine_Segmentation,
		/** Annual Geo chaining **/
		Chainage,
		/** Chainage Mensuel **/
		ChainMonthAttrib,
		/** Annualisation **/
		Annualization
	}
	
}
