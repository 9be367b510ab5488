package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

/**
 * Instantiate the right entity result according to the entity type of the result mo.  
 * @see EntityResult 
 */
class EntityResultFactory {

	/**
	 *
	 * @param resultMo result to be shown
	 * @param moSet memory set.
	 * @param descriptionHandler portfolio types description
	 * @return the right entity type (IndexResult, BenchmarkResult or ShareResult)
	 */
	public static EntityResult getEntityResult(final ManagedObject resultMo, final MoSet moSet,
			final MoDescriptionHandler descriptionHandler) {
		// A null entity type id throws a NullPointerException on intValue() below, not
		// InvalidCodeException.
		final Integer entityTypeId = resultMo.get(TotalReturnResultsTableType.ENTITY_TYPE_ID);
		if (TEntityTypeType.PORTF_SHARE == entityTypeId.intValue()) {
			// Only shares need the description handler; benchmark and index results read their
			// parameters from their calc setting.
			return new ShareResult(resultMo, moSet, descriptionHandler);
		} else if (TEntityTypeType.BENCHMARK == entityTypeId.intValue()) {
			return new BenchmarkResult(resultMo, moSet);
		} else if (TEntityTypeType.INDEX == entityTypeId.intValue()) {
			return new IndexResult(resultMo, moSet);
		} else {
			// Any other entity type is rejected, so callers must pass only results for shares,
			// benchmarks or composite indexes.
			throw new InvalidCodeException("Unknown Entity Type Id");
		}
	}
}
