/*
 * Builds one aggregated result object from many source objects by passing each source through a
 * fixed list of aggregators and then writing their totals into one shared builder. The constructor
 * registers sums for weights and effects, and weighted averages for returns. addMo feeds a source
 * to every aggregator, and getMo completes them, sets the father id and returns the built object.
 * Call getMo after all addMo calls, because completing writes the totals gathered so far.
 */
package com.brabetor.interfaces.eqafia.singerkarnosky;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Speciality: Aggregates the source mo's to an aggregated mo.
 * 
 */

public class CurrencyEffectAggregator {
	
	/**
	 * Contract: add accumulates one source, and complete writes the accumulated result into the
	 * builder.
	 */
	public interface Aggregator{
		public boolean matches(ManagedObject sourceMo);
		public void add(ManagedObject sourceMo);
		public void complete(ManagedObjectBuilder resultMoBuilder, ManagedObject parentResultMo);
	}

	public static class SimpleAggregator implements Aggregator{
		private final DoubleField attribField;
		private final DoubleField sourceField;
		private final DoubleAggregator doubleAggregator = new DoubleAggregator();
		public SimpleAggregator(DoubleField attribField, DoubleField sourceField){
			this.attribField = attribField;
			this.sourceField = sourceField;
		}
		public boolean matches(ManagedObject sourceMo){
			// A null source, or one whose object type differs from the source field's type, does
			// not match.
			return sourceMo != null && sourceField.getObjectType().equals(sourceMo.getObjectType());
		}
		public void add(ManagedObject sourceMo){
			this.doubleAggregator.add(sourceMo.get(this.sourceField));
		}
		public void complete(ManagedObjectBuilder resultMoBuilder, ManagedObject sourceMo){
			// The second parameter is not used; only the summed value is written.
			resultMoBuilder.set(attribField, this.doubleAggregator.getValue());
		}
	}
	
	/**
	 * Computes a weighted average of a return field, using the absolute weight of each source.
	 */
	private static class TestReturnAggregator implements Aggregator{
		private final DoubleField returnField;
		private final DoubleField weightField;
		private final DoubleAggregator weightedReturnAggregator = new DoubleAggregator();
		private final DoubleAggregator weightAggregator = new DoubleAggregator();
		
		TestReturnAggregator(DoubleField returnField, DoubleField weightField){
			this.returnField = returnField;
			this.weightField = weightField;
		}
		public boolean matches(ManagedObject sourceMo) {
			return true;
		}
		public void complete(ManagedObjectBuilder resultMoBuilder, ManagedObject parentResultMo) {
			Double weightedReturnValue = this.weightedReturnAggregator.getValue();
			Double weightValue = this.weightAggregator.getValue();
			resultMoBuilder.set(returnField, DoubleUtils.divide(weightedReturnValue, weightValue));
		}
		public void add(ManagedObject sourceMo) {
			Double returnValue = sourceMo.get(this.returnField);
			Double weightValue = sourceMo.get(this.weightField);
			// Null, NaN and zero weights are passed on unchanged; any other weight becomes
			// positive. For example, a return of 2.0 with weight -3 and a return of 4.0 with
			// weight 1 give 2·3 + 4·1 = 10 over 3 + 1 = 4, so the result is 2.5.
			if(!DoubleUtils.isNaNOrNullOrZero(weightValue)){
				weightValue = Math.abs(weightValue.doubleValue());
			}
			this.weightedReturnAggregator.add(DoubleUtils.multiply(returnValue, weightValue));
			this.weightAggregator.add(weightValue);
		}
	}
	
	public static CurrencyEffectAggregator initialise(ManagedObjectBuilder moBuilder) {
		return new CurrencyEffectAggregator(moBuilder);
	}

	private final ManagedObjectBuilder moBuilder;
	private final List<Aggregator> aggregators = new ArrayList<Aggregator>();
	
	private CurrencyEffectAggregator(ManagedObjectBuilder moBuilder) {
		this.moBuilder = moBuilder;
		// create aggregators
		registerSum(BrinsonCurrencyResultType.PORTF_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.PORTF_BEGIN_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.PORTF_END_WEIGHTING);
		// Each return uses the weighting of the same side (portfolio or benchmark) as its weight.
		registerReturn(BrinsonCurrencyResultType.PORTF_RFR_PERF, BrinsonCurrencyResultType.PORTF_WEIGHTING);
		registerReturn(BrinsonCurrencyResultType.PORTF_PERF_CURRENCY, BrinsonCurrencyResultType.PORTF_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.BENCH_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.BENCH_BEGIN_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.BENCH_END_WEIGHTING);
		registerReturn(BrinsonCurrencyResultType.BENCH_RFR_PERF, BrinsonCurrencyResultType.BENCH_WEIGHTING);
		registerReturn(BrinsonCurrencyResultType.BENCH_PERF_CURRENCY, BrinsonCurrencyResultType.BENCH_WEIGHTING);
		registerSum(BrinsonCurrencyResultType.CURRENCY_EFFECT);
		registerSum(BrinsonCurrencyResultType.CURRENCY_EXCESS_RETURN);
		registerSum(BrinsonCurrencyResultType.CURRENCY_TRADING_EFFECT);
	}
	
	/**
	 * Every aggregator gets every source; matches is not consulted here.
	 */
	public void addMo(ManagedObject mo){
		for (Aggregator aggregator : this.aggregators) {
			aggregator.add(mo);
		}
	}

	/**
	 * Reads from the builder's current object, so it reflects values set on the builder before
	 * aggregation.
	 */
	public Integer getId() {
		return this.moBuilder.getMo().get(BrinsonCurrencyResultType.ID);
	}

	public Integer getCurrencyId() {
		return this.moBuilder.getMo().get(BrinsonCurrencyResultType.CURRENCY_ID);
	}
	
	/**
	 * The accumulators are never reset, so a second call writes the totals again, including any
	 * sources added since.
	 */
	public ManagedObject getMo(Integer fatherId) {
		for (Aggregator aggregator : this.aggregators) {
			aggregator.complete(this.moBuilder, null);
		}
		this.moBuilder.set(BrinsonCurrencyResultType.FATHER_ID, fatherId);
		return this.moBuilder.getMo();
	}

	/**
	 * The same field serves as both input and output, so the result holds the sum of that field
	 * across all sources.
	 */
	private void registerSum(DoubleField field) {
		register(new SimpleAggregator(field, field));
	}
	
	private void registerReturn(DoubleField returnField, DoubleField weightField){
		register(new TestReturnAggregator(returnField, weightField));
	}
	
	private void register(Aggregator aggregator) {
		this.aggregators.add(aggregator);
	}

}
