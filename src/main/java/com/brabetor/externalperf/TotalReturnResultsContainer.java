/*
 * Groups performance, extended performance, period indicator and KIID result objects under a
 * shared composite key, then turns each group into rows of the total return results table. The key
 * is read from each object through field mappings that its object type declares. Indicators always
 * land in a NET or GROSS group. The other kinds join any existing NET and GROSS groups for the
 * same key, and otherwise fall into a group with no valuation type, so indicators must be added
 * first for the others to merge with them. processResults builds the rows, fills them with the
 * entity's portfolio and currency from a supplied object set and with mapped result fields, sorts
 * them, and records per row id whether both performance and indicator data were present.
 */
package com.brabetor.externalperf;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldsComparatorBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.TotalReturnResult;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultMapping;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Container for storing total return results of all types and allows their transformation into managed objects
 * of type TotalReturnResultsTableType
 */
public class TotalReturnResultsContainer {

	/**
	 * One entry per distinct ResultKey; filled by the add methods and read only by processResults
	 * and getResultCount.
	 */
	private final Map<ResultKey,Data> dataByKey = new HashMap<>();

	/**
	 * Supplies a fresh ID for each table row and for each base builder made in processResults.
	 */
	private final ResultsIdProvider idProvider;

	/**
	 * Keyed by the ID of each emitted row; entries accumulate over every processResults call and
	 * are never cleared.
	 */
	private final Map<Integer,Boolean> aggregateDataCompleteStatusByIds = new HashMap<>();


	//----------------------------------------------------------------------------------------------------

	private enum ValuationType
	{
		NET, GROSS;

		/**
		 * Only an id equal to 2 maps to NET; any other id maps to GROSS, so indicators never get a
		 * null valuation type.
		 */
		public static ValuationType fromValuationTypeId(Integer valuationTypeId)
		{
			if (IntegerUtils.equals(valuationTypeId, 2))
				return NET;
			return GROSS;
		}

		/**
		 * Inverse mapping for the table column: NET gives 2, GROSS gives 3 and null gives null. An
		 * indicator id of 5 is read as GROSS and written back as 3.
		 */
		public static Integer toValuationTypeId(ValuationType valuationType)
		{
			if (valuationType == null)
				return null;
			switch (valuationType)
			{
				case NET:   return 2;
				case GROSS: return 3;
			}
			return null;
		}
	}

	//----------------------------------------------------------------------------------------------------

	public interface ResultsIdProvider
	{
		/**
		 * DEFAULT is a single interface constant, so every container built with the no-argument
		 * constructor draws from the same counter, starting at 1, and their row IDs do not repeat.
		 */
		ResultsIdProvider DEFAULT = new ResultsIdProvider() {
			private int keyId = 1;
			@Override
			public int getNextId() {
				return keyId++;
			}
		};
		int getNextId();
	}

	//----------------------------------------------------------------------------------------------------

	/**
	 * Constructor that initializes the container with the default ResultsIdProvider
	 */
	public TotalReturnResultsContainer()
	{
		idProvider = ResultsIdProvider.DEFAULT;
	}

	/**
	 * Constructor that initializes the container with the specified ResultsIdProvider
	 * @param idProvider the provider to be used
	 */
	public TotalReturnResultsContainer(ResultsIdProvider idProvider)
	{
		this.idProvider = idProvider;
	}

	/**
	 * Counts groups, not rows: a group with three indicator containers yields three rows from
	 * processResults.
	 */
	public int getResultCount()
	{
		return dataByKey.size();
	}

	/**
	 * Net, gross and no-valuation keys are built from the same field values. When indicators have
	 * already created a NET group, a GROSS group or both, the same perf object is attached to each
	 * of them. Otherwise it goes to the group with no valuation type. If indicators for that key
	 * arrive later, they open separate groups, and the perf data ends up on a row of its own.
	 */
	public void addPerfResult(ManagedObject perfMo)
	{
		ResultKey keyNet = createKeyForObjectType(perfMo, ValuationType.NET, PortfolioPerformancesType.INSTANCE);
		ResultKey keyGross = createKeyForObjectType(perfMo, ValuationType.GROSS, PortfolioPerformancesType.INSTANCE);
		ResultKey keyUndefined = createKeyForObjectType(perfMo, null, PortfolioPerformancesType.INSTANCE);

		// containsKey is checked before getOrCreateData so that a NET or GROSS group is never
		// created here, only reused.
		if (!dataByKey.containsKey(keyNet) && !dataByKey.containsKey(keyGross))
		{
			getOrCreateData(keyUndefined).perfMo = perfMo;
		}
		else
		{
			if (dataByKey.containsKey(keyNet))
				getOrCreateData(keyNet).perfMo = perfMo;
			if (dataByKey.containsKey(keyGross))
				getOrCreateData(keyGross).perfMo = perfMo;
		}
	}

	/**
	 * Records the given extended performance mo.
	 * @param extendedPerfMo the extended perf mo to record
	 */
	public void addExtendedPerfResult(ManagedObject extendedPerfMo, @NotNull ObjectType extendedType)
	{
		// Uses the same merge rule as addPerfResult, with the key fields located through the
		// extended type passed in. A later extended object for the same group replaces the earlier
		// one.
		ResultKey keyNet = createKeyForObjectType(extendedPerfMo, ValuationType.NET, extendedType);
		ResultKey keyGross = createKeyForObjectType(extendedPerfMo, ValuationType.GROSS, extendedType);
		ResultKey keyUndefined = createKeyForObjectType(extendedPerfMo, null, extendedType);

		if (!dataByKey.containsKey(keyNet) && !dataByKey.containsKey(keyGross))
		{
			getOrCreateData(keyUndefined).addExtendedPerf(extendedPerfMo);
		}
		else
		{
			if (dataByKey.containsKey(keyNet))
				getOrCreateData(keyNet).addExtendedPerf(extendedPerfMo);
			if (dataByKey.containsKey(keyGross))
				getOrCreateData(keyGross).addExtendedPerf(extendedPerfMo);
		}
	}

	public void addIndicatorResult(ManagedObject indicMo)
	{
		// The valuation type comes from the indicator's own VALUATION_TYPE_ID, so this call
		// creates the NET or GROSS groups that the other add methods look for.
		ResultKey key = createKeyForObjectType(indicMo, ValuationType.fromValuationTypeId(indicMo.get(PortfOverPeriodIndicType.VALUATION_TYPE_ID)), PortfOverPeriodIndicType.INSTANCE);

		getOrCreateData(key).addIndicator(indicMo);
	}

	/**
	 * Uses the same merge rule as addPerfResult; inside the group, the KIID is filed under its
	 * currency and perf frequency, sharing a container with an indicator that has the same pair.
	 */
	public void addKIIDResult(ManagedObject kiidMo)
	{
		ResultKey keyNet = createKeyForObjectType(kiidMo, ValuationType.NET, PortfolioKIIDResultType.INSTANCE);
		ResultKey keyGross = createKeyForObjectType(kiidMo, ValuationType.GROSS, PortfolioKIIDResultType.INSTANCE);
		ResultKey keyUndefined = createKeyForObjectType(kiidMo, null, PortfolioKIIDResultType.INSTANCE);

		if (!dataByKey.containsKey(keyNet) && !dataByKey.containsKey(keyGross))
		{
			getOrCreateData(keyUndefined).addKIID(kiidMo);
		}
		else
		{
			if (dataByKey.containsKey(keyNet))
				getOrCreateData(keyNet).addKIID(kiidMo);
			if (dataByKey.containsKey(keyGross))
				getOrCreateData(keyGross).addKIID(kiidMo);
		}
	}

	public MoList processResults(ReadOnlyMoSet moSet)
	{
		MoList tableMos = new MoList();

		for (Map.Entry<ResultKey,Data> entry : dataByKey.entrySet())
		{
			ResultKey key = entry.getKey();
			// Draws a new ID for the group's base row. That ID reaches the output only when the
			// group has no indicator containers, because createIndicMo gives each indicator row a
			// fresh ID.
			ManagedObjectBuilder builder = initialiseBuilder(key, moSet);

			Data data = entry.getValue();
			// Perf fields are copied before extended perf fields, so where both map to the same
			// table field the extended value wins.
			updatePerfMo(data.perfMo, builder);
			updateExtendedPerfMo(data.extendedPerfMo, builder);

			if (data.indicatorContainersByKey.isEmpty()) {
				//add a table entry without any indicator or kiid data but with perf and ext perf data
				tableMos.add(builder.getMo());
				// The row just added is the last element, so its ID is recorded as incomplete
				// because no indicator data exists for it.
				aggregateDataCompleteStatusByIds.put(tableMos.getLastOrNull().get(TotalReturnResultsTableType.ID),Boolean.FALSE);
			}
			else
			{
				for (Map.Entry<IndicatorKey, IndicatorContainer> entryContainer : data.indicatorContainersByKey.entrySet())
				{
					tableMos.add(createIndicMo(entryContainer.getKey(), entryContainer.getValue(), builder));
					// The status is TRUE only when the group holds a perf object and this
					// container holds an indicator. A container with only a KIID gives FALSE.
					aggregateDataCompleteStatusByIds.put(tableMos.getLastOrNull().get(TotalReturnResultsTableType.ID), totalReturnAndStatisticsAreAggregated(data, entryContainer));
				}
			}
		}

		// Sorting makes the output order independent of HashMap iteration. ID and CURRENCY_ID are
		// not compared, so rows equal on every listed field keep the order in which they were
		// produced.
		Collections.sort(tableMos,MoFieldsComparatorBuilder.init()
			.compareFields(
				TotalReturnResultsTableType.ENTITY_ID,
				TotalReturnResultsTableType.ENTITY_TYPE_ID,
				TotalReturnResultsTableType.PORTF_ID,
				TotalReturnResultsTableType.REF_ENTITY_TYPE_ID,
				TotalReturnResultsTableType.REF_ID,
				TotalReturnResultsTableType.PERF_CURRENCY_ID,
				TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID,
				TotalReturnResultsTableType.SOURCE_HOLDING_ID,
				TotalReturnResultsTableType.NAV_TYPE_ID,
				TotalReturnResultsTableType.CALCUL_DATE,
				TotalReturnResultsTableType.FREQUENCY_ID,
				TotalReturnResultsTableType.PERF_FREQUENCY_ID,
				TotalReturnResultsTableType.VALUATION_TYPE_ID,
				TotalReturnResultsTableType.PERF_BEGIN_DATE,
				TotalReturnResultsTableType.PERF_END_DATE,
				TotalReturnResultsTableType.INDIC_BEGIN_DATE,
				TotalReturnResultsTableType.INDIC_END_DATE,
				TotalReturnResultsTableType.BACKFILL_USED,
				TotalReturnResultsTableType.B_TO_A_USED)
			.get());

		return tableMos;
	}

	/**
	 * Returns the live map, not a copy, so changes made by the caller or by later processResults
	 * calls are shared.
	 */
	public Map<Integer,Boolean> getAggregateDataCompleteStatusByIds()
	{
		return aggregateDataCompleteStatusByIds;
	}

	/**
	 * Checks the group's perf object and the container's indicator; the KIID is not considered.
	 */
	private boolean totalReturnAndStatisticsAreAggregated(Data data, Map.Entry<IndicatorKey, IndicatorContainer> entryContainer)
	{
		return data.perfMo != null && entryContainer.getValue().indicatorMo != null;
	}

	//----------------------------------------------------------------------------------------------------

	private ResultKey createKeyForObjectType(ManagedObject perfMo, ValuationType valuationType, ObjectType objectType) {
		// The TotalReturnResult attached to the object type names which field of the given object
		// holds each key part. Objects of different types with equal values in those fields
		// therefore produce equal keys and meet in one group.
		TotalReturnResult elementaryResult = objectType.getAdditionalData(TotalReturnResult.ID);
		return new ResultKey(
			perfMo.get(elementaryResult.getEntityIdField()),
			perfMo.get(elementaryResult.getEntityTypeIdField()),
			perfMo.get(elementaryResult.getRefEntityTypeField()),
			perfMo.get(elementaryResult.getRefField()),
			perfMo.get(elementaryResult.getPerfCurrencyField()),
			perfMo.get(elementaryResult.getNavPriceAssocField()),
			perfMo.get(elementaryResult.getSourceHoldingField()),
			perfMo.get(elementaryResult.getNavTypeField()),
			perfMo.get(elementaryResult.getBackfillUsedField()),
			perfMo.get(elementaryResult.getBToAUsedField()),
			perfMo.get(elementaryResult.getCalculDateField()),
			perfMo.get(elementaryResult.getFrequencyField()),
			valuationType);
	}

	private ManagedObjectBuilder initialiseBuilder(ResultKey key, ReadOnlyMoSet moSet) {
		// These -1 defaults remain when the entity type matches none of the three branches or the
		// entity is missing from moSet. For index and benchmark entities, portfId always stays -1.
		Integer portfId = -1;
		Integer entityCurrencyId = -1;
		// The comparison unboxes entityTypeId, so every key reaching this point needs a non-null
		// entity type id.
		if (11 == key.entityTypeId) // PortfolioShareClassType
		{
			Key portfShareKey = KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, key.entityId);
			ManagedObject portfShareMo = moSet.findMo(portfShareKey);
			if (portfShareMo != null)
			{
				portfId = portfShareMo.get(PortfolioShareClassType.PORTF_ID);
				entityCurrencyId = portfShareMo.get(PortfolioShareClassType.CURRENCY_VALUATION_POINT_ID);
				// A share class whose valuation-point currency is null or undefined falls back to
				// its CURRENCY_ID. The same rule applies to benchmarks below.
				if (entityCurrencyId == null || TCurrencyType.UNDEFINED_CURRENCY.equals(entityCurrencyId))
					entityCurrencyId = portfShareMo.get(PortfolioShareClassType.CURRENCY_ID);
			}
		}
		else if (4 == key.entityTypeId) // CompositeIndexType
		{
			Key indexKey = KeyBuilder.createSingle(CompositeIndexType.INSTANCE, key.entityId);
			ManagedObject indexMo = moSet.findMo(indexKey);
			if (indexMo != null)
			{
				// No fallback here: a null CURRENCY_ID on the index leaves the row currency null
				// rather than -1.
				entityCurrencyId = indexMo.get(CompositeIndexType.CURRENCY_ID);
			}
		}
		else if (2 == key.entityTypeId) // BenchmarkType
		{
			Key benchKey = KeyBuilder.createSingle(BenchmarkType.INSTANCE, key.entityId);
			ManagedObject benchMo = moSet.findMo(benchKey);
			if (benchMo != null)
			{
				entityCurrencyId = benchMo.get(BenchmarkType.CURRENCY_VALUATION_POINT_ID);
				if (entityCurrencyId == null || TCurrencyType.UNDEFINED_CURRENCY.equals(entityCurrencyId))
					entityCurrencyId = benchMo.get(BenchmarkType.CURRENCY_ID);
			}
		}
		// Only key components and looked-up entity data are set here; dates and figures come from
		// the mapped result fields copied afterwards.
		return ManagedObjectBuilder.init(TotalReturnResultsTableType.INSTANCE)
			.set(TotalReturnResultsTableType.ID, idProvider.getNextId())
			.set(TotalReturnResultsTableType.ENTITY_ID, key.entityId)
			.set(TotalReturnResultsTableType.ENTITY_TYPE_ID, key.entityTypeId)
			.set(TotalReturnResultsTableType.PORTF_ID, portfId)
			.set(TotalReturnResultsTableType.REF_ENTITY_TYPE_ID, key.refEntityTypeId)
			.set(TotalReturnResultsTableType.REF_ID, key.refId)
			.set(TotalReturnResultsTableType.CURRENCY_ID, entityCurrencyId)
			.set(TotalReturnResultsTableType.PERF_CURRENCY_ID, key.perfCurrencyId)
			.set(TotalReturnResultsTableType.NAV_PRICE_ASSOC_ID, key.navPriceAssocId)
			.set(TotalReturnResultsTableType.SOURCE_HOLDING_ID, key.sourceHoldingId)
			.set(TotalReturnResultsTableType.NAV_TYPE_ID, key.navTypeId)
			.set(TotalReturnResultsTableType.CALCUL_DATE, key.calculDate)
			.set(TotalReturnResultsTableType.FREQUENCY_ID, key.periodId)
			.set(TotalReturnResultsTableType.BACKFILL_USED, key.backfillUsed)
			.set(TotalReturnResultsTableType.B_TO_A_USED, key.bToAused)
			.set(TotalReturnResultsTableType.VALUATION_TYPE_ID, ValuationType.toValuationTypeId(key.valuationType));
	}

	private void updatePerfMo(ManagedObject perfMo, ManagedObjectBuilder builder) {
		if (perfMo == null)
			return;

		// Every performance field with a table mapping is copied, overwriting any value already in
		// the builder; unmapped fields are skipped.
		for (Field resultField : PortfolioPerformancesType.INSTANCE.getFields()) {
			Field tableField = TotalReturnResultMapping.findTableField(resultField);
			if (tableField != null)
				builder.set(tableField, perfMo.get(resultField));
		}
	}

	private void updateExtendedPerfMo(ManagedObject extendedPerfMo, ManagedObjectBuilder builder) {
		// The extended type comes from PortfolioPerformancesType, not from the type given to
		// addExtendedPerfResult. Without a registered extended type, stored extended objects are
		// ignored. Key fields are skipped, so key columns already set from the ResultKey are not
		// overwritten.
		ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
		if (extendedPerfMo == null || extendedType == null)
			return;

		for (Field resultField : extendedType.getFieldsWithoutKeyFields()) {
			Field tableField = TotalReturnResultMapping.findTableField(resultField);
			if (tableField != null)
				builder.set(tableField, extendedPerfMo.get(resultField));
		}
	}

	private ManagedObject createIndicMo(IndicatorKey key, IndicatorContainer indicatorContainer, ManagedObjectBuilder builder) {
		// Each indicator row starts from the group's base object, including its perf values, then
		// gets its own ID and the container's perf frequency.
		ManagedObjectBuilder managedObjectBuilder = builder.getMo().cloneBuilder()
			.set(TotalReturnResultsTableType.ID, idProvider.getNextId())
			.set(TotalReturnResultsTableType.PERF_FREQUENCY_ID, key.perfFrequency);
		// Indicator fields are copied before KIID fields, so where both map to the same table
		// field the KIID value wins.
		if (indicatorContainer.indicatorMo != null) {
			for (Field resultField : PortfOverPeriodIndicType.INSTANCE.getFields()) {
				Field tableField = TotalReturnResultMapping.findTableField(resultField);
				if (tableField != null)
					managedObjectBuilder.set(tableField, indicatorContainer.indicatorMo.get(resultField));
			}
		}
		if (indicatorContainer.kiidMo != null) {
			for (Field resultField : PortfolioKIIDResultType.INSTANCE.getFields()) {
				Field tableField = TotalReturnResultMapping.findTableField(resultField);
				if (tableField != null)
					managedObjectBuilder.set(tableField, indicatorContainer.kiidMo.get(resultField));
			}
		}
		return managedObjectBuilder.getMo();
	}

	/**
	 * Returns the existing group or registers an empty one. The perf, extended and KIID add
	 * methods call it only for keys already present or for the key with no valuation type.
	 */
	private Data getOrCreateData(ResultKey key)
	{
		if (dataByKey.containsKey(key))
			return dataByKey.get(key);

		Data data = new Data();
		dataByKey.put(key, data);
		return data;
	}

	/**
	 * Either member may be null: a container is created by whichever of indicator or KIID arrives
	 * first for its currency and perf frequency.
	 */
	private static class IndicatorContainer {
		private ManagedObject indicatorMo;
		private ManagedObject kiidMo;
	}

	/**
	 * Holds one group: at most one perf and one extended perf object, the last one added winning,
	 * plus indicator containers keyed by currency and perf frequency.
	 */
	private static class Data
	{
		private ManagedObject perfMo;
		private ManagedObject extendedPerfMo;

		private final Map<IndicatorKey,IndicatorContainer> indicatorContainersByKey = new HashMap<>();

		/**
		 * A second indicator with the same currency and perf frequency replaces the first, while a
		 * KIID already in that container is kept.
		 */
		public void addIndicator(ManagedObject indicMo)
		{
			IndicatorKey indicatorKey = new IndicatorKey(indicMo.get(PortfOverPeriodIndicType.CURRENCY_ID), indicMo.get(PortfOverPeriodIndicType.PERF_FREQUENCY_ID));
			IndicatorContainer container = indicatorContainersByKey.get(indicatorKey);
			if (container == null) {
				container = new IndicatorContainer();
				container.indicatorMo = indicMo;
				indicatorContainersByKey.put(indicatorKey, container);
			} else {
				container.indicatorMo = indicMo;
			}
		}

		/**
		 * Mirrors addIndicator: a later KIID with the same currency and perf frequency replaces
		 * the earlier one and leaves the indicator untouched.
		 */
		public void addKIID(ManagedObject kiidMo)
		{
			IndicatorKey indicatorKey = new IndicatorKey(kiidMo.get(PortfolioKIIDResultType.CURRENCY_ID), kiidMo.get(PortfolioKIIDResultType.PERF_FREQUENCY_ID));
			IndicatorContainer container = indicatorContainersByKey.get(indicatorKey);
			if (container == null) {
				container = new IndicatorContainer();
				container.kiidMo = kiidMo;
				indicatorContainersByKey.put(indicatorKey, container);
			} else {
				container.kiidMo = kiidMo;
			}
		}

		public void addExtendedPerf(ManagedObject extendedPerfMo)
		{
			this.extendedPerfMo = extendedPerfMo;
		}
	}

	/**
	 * Null components are allowed; two keys are equal when both currency and perf frequency match,
	 * with null equal only to null.
	 */
	private static class IndicatorKey
	{
		private final Integer currency;
		private final Integer perfFrequency;

		private IndicatorKey(Integer currency, Integer perfFrequency)
		{
			this.currency = currency;
			this.perfFrequency = perfFrequency;
		}

		@Override
	    public boolean equals(Object o) {
	        if (this == o) return true;
	        if (o == null || getClass() != o.getClass()) return false;

	        IndicatorKey that = (IndicatorKey) o;

	        if (currency != null ? !currency.equals(that.currency) : that.currency != null) return false;
	        return perfFrequency != null ? perfFrequency.equals(that.perfFrequency) : that.perfFrequency == null;

	    }

	    @Override
	    public int hashCode() {
	        int result = currency != null ? currency.hashCode() : 0;
	        result = 31 * result + (perfFrequency != null ? perfFrequency.hashCode() : 0);
	        return result;
	    }
	}

	/**
	 * Identifies one group. valuationType is null for groups that received perf, extended or KIID
	 * objects when no NET or GROSS group existed for the same values.
	 */
	private static class ResultKey
	{
		private final Integer entityId;
		private final Integer refEntityTypeId;
		private final Integer refId;
		private final Integer perfCurrencyId;
		private final Integer navPriceAssocId;
		private final Integer sourceHoldingId;
		private final Integer navTypeId;
		private final Integer entityTypeId;
		private final Boolean backfillUsed;
		private final Boolean bToAused;
		/**
		 * calculDate takes part in equals and hashCode, so results calculated on different dates
		 * form separate groups.
		 */
		private final Date calculDate;
		private final Integer periodId;
		private final ValuationType valuationType;

		private ResultKey(
				Integer entityId,
				Integer entityTypeId,
				Integer refEntityTypeId,
				Integer refId,
				Integer perfCurrencyId,
				Integer navPriceAssocId,
				Integer sourceHoldingId,
				Integer navTypeId,
				Boolean backfillUsed,
				Boolean bToAused,
				Date calculDate,
				Integer periodId,
				ValuationType valuationType) {
			this.entityTypeId = entityTypeId;
			this.backfillUsed = backfillUsed;
			this.bToAused = bToAused;
			this.calculDate = calculDate;
			this.navTypeId = navTypeId;
			this.navPriceAssocId = navPriceAssocId;
			this.perfCurrencyId = perfCurrencyId;
			this.periodId = periodId;
			this.entityId = entityId;
			this.refEntityTypeId = refEntityTypeId;
			this.refId = refId;
			this.sourceHoldingId = sourceHoldingId;
			this.valuationType = valuationType;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ResultKey)) return false;

			ResultKey key = (ResultKey) o;

			// Every component is compared, with null equal only to null; hashCode combines the
			// same thirteen components, keeping equal keys in the same bucket.
			if (calculDate != null ? !calculDate.equals(key.calculDate) : key.calculDate != null) return false;
			if (entityId != null ? !entityId.equals(key.entityId) : key.entityId != null) return false;
			if (entityTypeId != null ? !entityTypeId.equals(key.entityTypeId) : key.entityTypeId != null) return false;
			if (navPriceAssocId != null ? !navPriceAssocId.equals(key.navPriceAssocId) : key.navPriceAssocId != null)
				return false;
			if (navTypeId != null ? !navTypeId.equals(key.navTypeId) : key.navTypeId != null) return false;
			if (perfCurrencyId != null ? !perfCurrencyId.equals(key.perfCurrencyId) : key.perfCurrencyId != null)
				return false;
			if (periodId != null ? !periodId.equals(key.periodId) : key.periodId != null) return false;
			if (refEntityTypeId != null ? !refEntityTypeId.equals(key.refEntityTypeId) : key.refEntityTypeId != null)
				return false;
			if (refId != null ? !refId.equals(key.refId) : key.refId != null) return false;
			if (sourceHoldingId != null ? !sourceHoldingId.equals(key.sourceHoldingId) : key.sourceHoldingId != null)
				return false;
			if (backfillUsed != null ? !backfillUsed.equals(key.backfillUsed) : key.backfillUsed != null) return false;
			if (bToAused != null ? !bToAused.equals(key.bToAused) : key.bToAused != null) return false;
			// Delegates to the overload below for the valuation type.
			return equals(valuationType, key.valuationType);
		}

		/**
		 * Equivalent to comparing the constants by identity: two nulls are equal, and a null never
		 * equals NET or GROSS.
		 */
		private boolean equals(ValuationType valuationType1, ValuationType valuationType2)
		{
			if (valuationType1 == null && valuationType2 == null)
				return true;
			if (valuationType1 == null)
				return false;
			if (valuationType2 == null)
				return false;

			switch (valuationType1)
			{
				case NET: return valuationType2 == ValuationType.NET;
				case GROSS: return valuationType2 == ValuationType.GROSS;
			}
			return true;
		}

		@Override
		public int hashCode() {
			int result = entityId != null ? entityId.hashCode() : 0;
			result = 31 * result + (refEntityTypeId != null ? refEntityTypeId.hashCode() : 0);
			result = 31 * result + (refId != null ? refId.hashCode() : 0);
			result = 31 * result + (perfCurrencyId != null ? perfCurrencyId.hashCode() : 0);
			result = 31 * result + (navPriceAssocId != null ? navPriceAssocId.hashCode() : 0);
			result = 31 * result + (sourceHoldingId != null ? sourceHoldingId.hashCode() : 0);
			result = 31 * result + (navTypeId != null ? navTypeId.hashCode() : 0);
			result = 31 * result + (backfillUsed != null ? backfillUsed.hashCode() : 0);
			result = 31 * result + (bToAused != null ? bToAused.hashCode() : 0);
			result = 31 * result + (entityTypeId != null ? entityTypeId.hashCode() : 0);
			result = 31 * result + (calculDate != null ? calculDate.hashCode() : 0);
			result = 31 * result + (periodId != null ? periodId.hashCode() : 0);
			result = 31 * result + (valuationType != null ? valuationType.hashCode() : 0);
			return result;
		}
	}
}
