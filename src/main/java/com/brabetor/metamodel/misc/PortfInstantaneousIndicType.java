/*
 * Describes the stored shape of one row of portfolio and benchmark indicator values, mapped to the
 * PORTF_INSTANTANEOUS_INDIC table. A single static ObjectTypeBuilder collects every field as the
 * class initializes, and INSTANCE exposes the ObjectType taken from that builder. Most fields are
 * nullable doubles, many of them a portfolio figure paired with a benchmark figure. There is also
 * a link to a portfolio and a calculation date that may not be null. The static block then makes
 * the portfolio link and the date the key, so one row is identified by a portfolio together with a
 * calculation date.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfInstantaneousIndicType {

 	/**
 	 * Static initializers run in textual order, so this builder must stay declared above INSTANCE
 	 * and every field; declared lower, it would still be null when those initializers call it.
 	 */
 	private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("PortfInstantaneousIndic").setTableName("PORTF_INSTANTANEOUS_INDIC");

	/**
	 * Obtained before any field is declared; the fields and key added afterwards all go through
	 * the same builder.
	 */
	public static final ObjectType INSTANCE = builder.getObjectType();

	/**
	 * Each constant pairs a property name with a column name; the column strings are used as
	 * written, so renaming a constant leaves its column unchanged.
	 */
	public static final DoubleField BENCH_CONVEXITY = FieldFactory.init(builder, "benchConvexity","PIIND_BENCH_CONVEXITY").asDouble();
	/**
	 * Portfolio-side columns drop the PORTF part of the constant name: PORTF_YIELD_TO_MATURITY
	 * maps to PIIND_YIELD_TO_MATURITY, while BENCH_YIELD_TO_MATURITY maps to
	 * PIIND_BENCH_YIELD_TO_MATURITY.
	 */
	public static final DoubleField PORTF_YIELD_TO_MATURITY = FieldFactory.init(builder, "portfYieldToMaturity","PIIND_YIELD_TO_MATURITY").asDouble();
	/**
	 * Reading PortfolioType.INSTANCE here forces PortfolioType to initialize first, since INSTANCE
	 * is not a compile-time constant; this column keeps the name PORTF_ID rather than a PIIND_
	 * prefix.
	 */
	public static final LinkField PORTF_ID = FieldFactory.init(builder, "portfId","PORTF_ID").asLink(PortfolioType.INSTANCE);
	public static final DoubleField BENCH_MODIF_DURATION = FieldFactory.init(builder, "benchModifDuration","PIIND_BENCH_MODIF_DURATION").asDouble();
	/**
	 * The only field in this type declared with setNullAllowed(false); it is also one of the two
	 * key fields.
	 */
	public static final DateField CALCUL_DATE = FieldFactory.init(builder, "calculDate","PIIND_CALCUL_DATE").setNullAllowed(false).asDate();
	public static final DoubleField PORTF_BASIS_POINT_VALUE = FieldFactory.init(builder, "portfBasisPointValue","PIIND_BASIS_POINT_VALUE").asDouble();
	public static final DoubleField BENCH_MATURITY = FieldFactory.init(builder, "benchMaturity","PIIND_BENCH_MATURITY").asDouble();
	public static final DoubleField PORTF_SPREAD = FieldFactory.init(builder, "portfSpread","PIIND_SPREAD").asDouble();
	public static final DoubleField BENCH_BASIS_POINT_VALUE = FieldFactory.init(builder, "benchBasisPointValue","PIIND_BENCH_BASIS_POINT_VALUE").asDouble();
	public static final DoubleField PORTF_CONVEXITY = FieldFactory.init(builder, "portfConvexity","PIIND_CONVEXITY").asDouble();
	public static final DoubleField BENCH_SPREAD = FieldFactory.init(builder, "benchSpread","PIIND_BENCH_SPREAD").asDouble();
	public static final DoubleField PORTF_MODIF_DURATION = FieldFactory.init(builder, "portfModifDuration","PIIND_MODIF_DURATION").asDouble();
	public static final DoubleField PORTF_DURATION = FieldFactory.init(builder, "portfDuration","PIIND_DURATION").asDouble();
	public static final DoubleField BENCH_YIELD_TO_MATURITY = FieldFactory.init(builder, "benchYieldToMaturity","PIIND_BENCH_YIELD_TO_MATURITY").asDouble();
	public static final DoubleField BENCH_DURATION = FieldFactory.init(builder, "benchDuration","PIIND_BENCH_DURATION").asDouble();
	public static final DoubleField PORTF_MATURITY = FieldFactory.init(builder, "portfMaturity","PIIND_MATURITY").asDouble();
	public static final DoubleField PIIND_BENCH_ESTIM_VOLAT = FieldFactory.init(builder, "piindBenchEstimVolat","PIIND_BENCH_ESTIM_VOLAT").asDouble();
	/**
	 * The FREE_INDIC_n columns have no PIIND_ prefix and no portfolio or benchmark split, and they
	 * are declared out of numeric order; the builder receives fields in declaration order.
	 */
	public static final DoubleField FREE_INDIC_3 = FieldFactory.init(builder, "freeIndic3","FREE_INDIC_3").asDouble();
	public static final DoubleField PIIND_ESTIM_RI = FieldFactory.init(builder, "piindEstimRi","PIIND_ESTIM_RI").asDouble();
	public static final DoubleField FREE_INDIC_2 = FieldFactory.init(builder, "freeIndic2","FREE_INDIC_2").asDouble();
	public static final DoubleField PIIND_RATE_EXPOSURE = FieldFactory.init(builder, "piindRateExposure","PIIND_RATE_EXPOSURE").asDouble();
	public static final DoubleField PIIND_VAR = FieldFactory.init(builder, "piindVar","PIIND_VAR").asDouble();
	public static final DoubleField PIIND_TRACKING_ERROR = FieldFactory.init(builder, "piindTrackingError","PIIND_TRACKING_ERROR").asDouble();
	public static final DoubleField FREE_INDIC_1 = FieldFactory.init(builder, "freeIndic1","FREE_INDIC_1").asDouble();
	public static final DoubleField FREE_INDIC_4 = FieldFactory.init(builder, "freeIndic4","FREE_INDIC_4").asDouble();
	public static final DoubleField PIIND_ESTIM_VOLATILITY = FieldFactory.init(builder, "piindEstimVolatility","PIIND_ESTIM_VOLATILITY").asDouble();
	public static final DoubleField PIIND_OPTION_EXPOSURE = FieldFactory.init(builder, "piindOptionExposure","PIIND_OPTION_EXPOSURE").asDouble();
	public static final DoubleField FREE_INDIC_7 = FieldFactory.init(builder, "freeIndic7","FREE_INDIC_7").asDouble();
	public static final DoubleField PIIND_ESTIM_BETA = FieldFactory.init(builder, "piindEstimBeta","PIIND_ESTIM_BETA").asDouble();
	public static final DoubleField FREE_INDIC_6 = FieldFactory.init(builder, "freeIndic6","FREE_INDIC_6").asDouble();
	public static final DoubleField PIIND_CUR_EXPOSURE = FieldFactory.init(builder, "piindCurExposure","PIIND_CUR_EXPOSURE").asDouble();
	public static final DoubleField PIIND_EQUITY_EXPOSURE = FieldFactory.init(builder, "piindEquityExposure","PIIND_EQUITY_EXPOSURE").asDouble();
	public static final DoubleField FREE_INDIC_5 = FieldFactory.init(builder, "freeIndic5","FREE_INDIC_5").asDouble();
	public static final DoubleField FREE_INDIC_8 = FieldFactory.init(builder, "freeIndic8","FREE_INDIC_8").asDouble();
	public static final DoubleField PIIND_FUTURE_EXPOSURE = FieldFactory.init(builder, "piindFutureExposure","PIIND_FUTURE_EXPOSURE").asDouble();
	public static final DoubleField PIIND_PB_RATIO = FieldFactory.init(builder, "piindPbRatio","PIIND_PB_RATIO").asDouble();
	public static final DoubleField PIIND_PE_RATIO = FieldFactory.init(builder, "piindPeRatio","PIIND_PE_RATIO").asDouble();
	public static final DoubleField PIIND_ESTIM_PE_RATIO = FieldFactory.init(builder, "piindEstimPeRatio","PIIND_ESTIM_PE_RATIO").asDouble();
	public static final DoubleField PIIND_PCASH_RATIO = FieldFactory.init(builder, "piindPCashRatio","PIIND_PCASH_RATIO").asDouble();
	public static final DoubleField PIIND_ROE = FieldFactory.init(builder, "piindRoe","PIIND_ROE").asDouble();
	public static final DoubleField PIIND_DIVIDEND_PAYOUT_RATIO = FieldFactory.init(builder, "piindDividendPayoutRatio","PIIND_DIVIDEND_PAYOUT_RATIO").asDouble();
	public static final DoubleField PIIND_PEG_RATIO = FieldFactory.init(builder, "piindPegRatio","PIIND_PEG_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_PB_RATIO = FieldFactory.init(builder, "piindBenchPbRatio","PIIND_BENCH_PB_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_PE_RATIO = FieldFactory.init(builder, "piindBenchPeRatio","PIIND_BENCH_PE_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_ESTIM_PE_RATIO = FieldFactory.init(builder, "piindBenchEstimPeRatio","PIIND_BENCH_ESTIM_PE_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_PCASH_RATIO = FieldFactory.init(builder, "piindBenchPCashRatio","PIIND_BENCH_PCASH_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_ROE = FieldFactory.init(builder, "piindBenchRoe","PIIND_BENCH_ROE").asDouble();
	/**
	 * This benchmark column abbreviates to DIV while the portfolio column
	 * PIIND_DIVIDEND_PAYOUT_RATIO spells it out, so one name cannot be derived from the other.
	 */
	public static final DoubleField PIIND_BENCH_DIV_PAYOUT_RATIO = FieldFactory.init(builder, "piindBenchDivPayoutRatio","PIIND_BENCH_DIV_PAYOUT_RATIO").asDouble();
	public static final DoubleField PIIND_BENCH_PEG_RATIO = FieldFactory.init(builder, "piindBenchPegRatio","PIIND_BENCH_PEG_RATIO").asDouble();

	static {
       // Static blocks run in textual position, so PORTF_ID and CALCUL_DATE are already non-null
       // here; the key is added as portfolio first, then date.
       builder.addKey(PORTF_ID);
       builder.addKey(CALCUL_DATE);
       // Called after both addKey calls, so an index derived from the key covers the portfolio and
       // the date together.
       builder.createIndexFromPk();
    }

}
