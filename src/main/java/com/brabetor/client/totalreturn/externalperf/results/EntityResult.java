package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.format.PercentFormat;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

/**
 * Base class for all entity result. Handles the selection and provides generic service such as generic getters (
 * {@link #getVarConfidenceLevel()} etc.) and calls to the right labelstringifier ({@link #getEntityName()} ).
 *
 *
 *
 */
abstract class EntityResult {

	/** Handler to interact with the model. */
	protected final MoSelectionHandler handler = new MoSelectionHandler();
	/** Result mo. */
	protected final ManagedObject resultMo;
	/** Memory MoSet. */
	protected final MoSet moSet;
	/** Formatter of numbers (percentage). */
	protected final PercentFormat percentFormat = new PercentFormat();
	/** Enity result mo (Benchmark or composite index). */
	protected final ManagedObject entityMo;
	// Results params
	/** Risk free rate id. */
	protected Integer riskFreeRateId;
	/** Var horizon. */
	protected Integer varHorizon;
	/** Var condifence level. */
	protected Double varConfidenceLevel;
	/** Entity name. */
	private final String entityName;

	/**
	 * Instantiates a new {@link EntityResult} object.
	 *
	 * @param resultMo {@link ManagedObject}, result to be shown.
	 * @param memQueryResultMoSet {@link MoSet}, result of the memQuery.
	 * @param entityMo benchmark or Composite index, may be null.
	 */
	protected EntityResult(final ManagedObject resultMo, final MoSet memQueryResultMoSet,
			final ManagedObject entityMo) {
		// These fields must be assigned before setParamValues is called below, because the
		// subclasses read entityMo and moSet there.
		this.resultMo = resultMo;
		this.moSet = memQueryResultMoSet;
		this.entityMo = entityMo;
		final EntityStringifierUtils.EntityStringifier stringifier = new EntityStringifierUtils.EntityStringifier(
				TotalReturnResultsTableType.ENTITY_TYPE_ID, TotalReturnResultsTableType.ENTITY_ID);

		// The name is computed once here from the result's ENTITY_TYPE_ID and ENTITY_ID, so later
		// changes to the memory set do not alter it.
		entityName = stringifier.toString(resultMo, memQueryResultMoSet);

		// Percentages show at most two decimals, so a confidence level of 0.975 displays with no
		// more than two digits after the point.
		percentFormat.setMaximumFractionDigits(2);
		// Calls an overridden method from the constructor, so subclass fields declared with
		// initialisers are not yet set when it runs.
		setParamValues(resultMo);

		// Starts with nothing selected in the results table; complete() later selects this result.
		handler.clearSelection(TotalReturnResultsTableType.INSTANCE);

	}

	/**
	 * Gets the result mo.
	 *
	 * @return the result mo
	 */
	public ManagedObject getResultMo() {
		return resultMo;
	}

	/**
	 * Default display : VarConfidenceLevel is already selected in the result entity.
	 *
	 * @return the var confidence level
	 */
	public String getVarConfidenceLevel() {
		if (varConfidenceLevel == null) {
			return "";
		}
		return percentFormat.format(varConfidenceLevel);
	}

	/**
	 * Gets the var horizon.
	 *
	 * @return the var horizon
	 */
	public String getVarHorizon() {
		if (varHorizon == null) {
			return "";
		}
		return varHorizon.toString();
	}

	/**
	 * Gets the risk free rate.
	 *
	 * @return the risk free rate
	 */
	public String getRiskFreeRate() {
		if (riskFreeRateId == null) {
			return "";
		}
		// The risk free rate is stored as a composite index id and shown by index name; an id with
		// no loaded index yields an empty string.
		final ManagedObject indexMo = moSet.findMo(KeyBuilder.createSingle(CompositeIndexType.INSTANCE, riskFreeRateId));
		if (indexMo == null) {
			return "";
		}
		return indexMo.get(CompositeIndexType.INDEX_NAME);
	}

	/**
	 * Gets the handler.
	 *
	 * @return the handler
	 */
	public MoSelectionHandler getHandler() {
		return handler;
	}

	/**
	 * Selects the result mo in the handler.
	 */
	public void complete() {
		handler.select(resultMo);
	}

	/**
	 * Service to call the right label stringifier
	 *
	 * @return the entity name
	 */
	public String getEntityName() {
		return entityName;
	}

	/**
	 * Sets the params values.
	 *
	 * @param mo the new params values
	 */
	abstract void setParamValues(ManagedObject mo);

}
