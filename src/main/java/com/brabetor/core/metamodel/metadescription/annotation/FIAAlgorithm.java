package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * FIA Algorithm Documentation
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface FIAAlgorithm {
	/**
	 * Source-only marker for attribution steps; value tags one step and steps allows several.
	 */
	Steps value() default Steps.NULL;

	/**
	 * The default is an array containing NULL, not an empty array.
	 */
	Steps[] steps() default {Steps.NULL};

	/**
	 * Several descriptions mark a "first", "second" or "third sequence" of the FIA MO algorithm,
	 * which gives the run order of those groups.
	 */
	public enum Steps {

		NULL,
		/** Aggregated Portfolio Compute Entry Points **/
		AggregatedPortfolio_Entry_Point,
		/** Standard Portfolio Compute Entry Points **/
		Standard_Portfolio_Entry_Point,
		/** Fund in fund Compute Entry Points **/
		Fund_In_Fund_Entry_Point,
		/** Data Loading **/
		Data_Loading,
		/**
		 * These Data_Loading variants name loading per data source and sit under Data_Loading in
		 * the list.
		 */
		Data_Loading_CarveOut,
		Data_Loading_Portfolio,
		Data_Loading_Benchmark,
		Data_Loading_Dataprovider,
		/** Internal Performance For Every Period Compute (first sequence of EQA MO Algorithm, same code shared for every use case) **/
		Internal_Performance_For_Each_Period,
		/** Internal Performance Global values calculator (more generic than the one of internal performance engine) **/
		Internal_Performance_Period_GlobalValue_Calculator,
		/** Internal Performance For Each Instrument Compute **/
		Internal_Performance_For_Each_Instrument,
		/** Internal Performance for benchmark Compute (second sequence of EQA MO Algorithm, same code shared for every use case) **/
		Benchmark_Internal_Performance,
		/** Internal Performance for Portfolio Compute (second sequence of EQA MO Algorithm, same code shared for every use case) **/
		Portfolio_Internal_Performance,
		/** Post treatment on zero return (If First Day) **/
		PostTreatment_Zero_Return,
		/** Fund in Fund - Internal performance merger **/
		FundInFundMerger_For_Each_Period,
		/** KRD/DAM Fund in fund - Internal performance merger **/
		KRD_DAM_FundInFund_Internal_Performance_Merger,
		/** Effect For Every Period Compute (first sequence of FIA MO Algorithm, same code shared for every use case) **/
		Effect_For_Each_Period,
		/** Effect Global values calculator (more generic than the one of effect engine) **/
		Effect_Period_GlobalValue_Calculator,
		/** Effect For Every Instrument Compute **/
		Effect_For_Each_Instrument,
		/** Brinson Attribution Methodo Computing **/
		Reference_Compute_Effects,
		/** Choice of decomosition strategy **/
		Decomposition_Strategy_By_Instrument_Type,
		/** Effects computing for All decompositions types **/
		Decomposition_Compute_Effects,
		/** Standard Portfolio Price Decomposition (second sequence of FIA MO Algorithm) **/
		SP_Decompose_Price,
		/** KRD/DAM Tricky Assets Decomposition (second sequence of FIA MO Algorithm) **/
		KRD_DAM_Compute_Tricky_Asset,
		/** Effect for benchmark Compute (second sequence of FIA MO Algorithm, same code shared for every use case) **/
		Benchmark_Compute_Effects,
		/** Effect for Portfolio Compute (second sequence of FIA MO Algorithm, same code shared for every use case) **/
		Portfolio_Compute_Effects,
		/** Post Compute Effect (third sequence of FIA MO Algorithm, same code shared for every use case) **/
		PostEffects,
		/** Post Compute Effect for zero level attribution for cases when attribution is related to an index (ALM Use case) **/
		PostEffects_Zero_Effect_Entry_Point,
		/** Post Compute Effect method when override = EFFECT_OVERRIDE_ENFORCE_VALUE (FUND IN FUND Use case) **/
		PostEffects_Effect_Override_Entry_Point,
		/** Post Compute Effect method when override = NODE_EFFECT_ENFORCE_VALUE (FUND IN FUND Use case) **/
		PostEffects_Node_Effect_Entry_Point,
		/** Brinson attribution specific post treatment **/
		Brinson_Weight_And_Return,
		/** Segmentation, segment casting **/
		Segmentation,
		/** Segmentation, value aggregation by compisition algorithm (GROUP BY TYPE, ...) **/
		Segmentation_Aggregation,
		/** Segmentation, relative value compute **/
		Segmentation_Compute_Relative_Effects,
		/** Effects differences computes **/
		Effect_Differences,
		/** Brinson effects for all levels **/
		Brinson_Effects,
		/** Annual Geo chaining for every effect **/
		Chaining,
		/** Compute accounting (french accounting norm) returns **/
		Accounting_Effect,

	}
}
