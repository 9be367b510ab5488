/*
 * Packs the parameters of an aggregated-holdings load into bytes and unpacks the reply into model
 * objects and messages. Callers configure a Builder, whose get() hands every value to the private
 * constructor, which copies them into an AggregatedHoldingArguments. getArgumentsImpl then
 * serialises those arguments. processOperationResult builds a type repository and reads one block
 * per registered type into resultList, followed by the message list. The getters return the same
 * list instances on every call, so each processed result replaces what earlier callers saw.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.ClassifiedAggregatIndicatorType;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoadAggregatedHoldingsOperationContext extends AbstractMoOperationContext {

	/**
	 * Final and reused: it is cleared and refilled for each result rather than replaced.
	 */
	private final MoList resultList = new MoList();

	private final List<Message> messages = new ArrayList<>();

	private final AggregatedHoldingArguments aggregatedHoldingArguments;

	/**
	 * Only the Builder calls this constructor. Its parameter order differs from the
	 * AggregatedHoldingArguments constructor, which takes ptfId, configId, date and then
	 * segmentationId.
	 */
	private LoadAggregatedHoldingsOperationContext(Integer ptfId, Integer segmentationId, Integer configId, Date date, boolean fundInFundSelected, boolean isAggregated,
			boolean isHeadStockAnalysis, boolean withBenchmarkInstuments, List<Integer> indicatorTypeIds, List<Field> extraAttrInstrumentFields, String instrumentColumnName,
			List<Integer> filteredInstrumentTypeIds, Locale locale, MoOperationErrorCallback errorCallback) {
		// Registers the operation under the aggregated-holdings constant and keeps the caller's
		// error callback.
		super(OperationConstants.LOAD_AGGREGATED_HOLDINGS, errorCallback);
		// Maps each constructor parameter onto its with-method. instrumentColumnName becomes
		// instrColNameForClassificationDynamic.
		aggregatedHoldingArguments = new AggregatedHoldingArguments(ptfId, configId, date, segmentationId).withFundInFund(fundInFundSelected).withAggregated(isAggregated)
				.withHeadStockAnalysis(isHeadStockAnalysis).withBenchmarkInstuments(withBenchmarkInstuments).withIndicatorTypeIds(indicatorTypeIds)
				.withExtraAttrInstrumentFields(extraAttrInstrumentFields).withInstrColNameForClassificationDynamic(instrumentColumnName)
				.withFilteredInstrumentTypeIds(filteredInstrumentTypeIds).withLocale(locale);
	}

	@Override
	protected byte[] getArgumentsImpl() throws Exception {
		return aggregatedHoldingArguments.serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Clearing first stops a second result from being appended to the first.
		resultList.clear();
		messages.clear();

		// The repository must hold every type that appears in the reply so that each block can be
		// rebuilt.
		ObjectTypeRepositoryBuilder builder = ObjectTypeRepositoryBuilder.init().add(AggregatedHoldingType.INSTANCE).add(ClassifiedAggregatIndicatorType.INSTANCE)
				.add(ATTRInstrumentType.INSTANCE).add(AttrInstrumentTypogenType.INSTANCE);

		// The extended holding type may be absent. In that case it is neither registered nor read,
		// and the reply must carry one block fewer.
		ObjectType extendedType = ExtendedModel.getExtendedType(ATTRHoldingType.INSTANCE);
		if (extendedType != null) {
			builder.add(extendedType);
		}

		ObjectTypesRepository repo = builder.getRepository();

		// One serialized block per registered type, followed by the messages
		SerializationUtils.deserializeFromByteArray(result, (ObjectInputStream is) -> {
			// Every block is appended to the same resultList, so all types end up mixed in one
			// list. With an extended type the reply holds five blocks and then the messages;
			// without one it holds four blocks and then the messages.
			MoSerializer.deserialize(is, repo, resultList);
			MoSerializer.deserialize(is, repo, resultList);
			MoSerializer.deserialize(is, repo, resultList);
			MoSerializer.deserialize(is, repo, resultList);
			if (extendedType != null) {
				MoSerializer.deserialize(is, repo, resultList);
			}
			// The messages come after all object blocks and are read as a single serialized list.
			messages.addAll((List<Message>) is.readObject());
		});
	}

	public MoList getResultMos() {
		return resultList;
	}

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * Takes the required values in init and the optional ones through chained with-methods; get()
	 * creates the context.
	 */
	public static class Builder {

		private final Integer ptfId;

		private final Integer segmentationId;

		/**
		 * Stays null unless withConfig is called.
		 */
		private Integer configId = null;

		private final Date date;

		private final boolean fundInFundSelected;

		private final boolean isAggregated;

		private final boolean isHeadStockAnalysis;

		private final MoOperationErrorCallback errorCallback;

		private List<Field> extraAttrInstrumentFields = Collections.emptyList();

		private List<Integer> indicatorTypeIds = Collections.emptyList();

		private boolean isWithBenchmarkInstuments;

		private String instrumentColumnName;

		private Locale locale;

		/**
		 * Unlike the other lists this one starts as null, and get() passes it on as is, replacing
		 * the empty-list default in AggregatedHoldingArguments.
		 */
		private List<Integer> filteredInstrumentTypeIds;

		public static Builder init(Integer ptfId, Integer segmentationId, Date date, boolean fundInFundSelected, boolean isAggregated, boolean isHeadStockAnalysis, String lang,
				MoOperationErrorCallback errorCallback) {
			return new Builder(ptfId, segmentationId, date, fundInFundSelected, isAggregated, isHeadStockAnalysis, lang, errorCallback);
		}

		private Builder(Integer ptfId, Integer segmentationId, Date date, boolean fundInFundSelected, boolean isAggregated, boolean isHeadStockAnalysis, String lang,
				MoOperationErrorCallback errorCallback) {
			this.ptfId = ptfId;
			this.segmentationId = segmentationId;
			this.date = date;
			this.fundInFundSelected = fundInFundSelected;
			this.isAggregated = isAggregated;
			this.isHeadStockAnalysis = isHeadStockAnalysis;
			this.errorCallback = errorCallback;
			// The locale comes from a language tag, so "fr-CH" yields French for Switzerland.
			// Locale.forLanguageTag throws on a null tag, so lang must be non-null.
			this.locale = Locale.forLanguageTag(lang);
		}

		public Builder withIndicatorTypeIds(List<Integer> indicatorTypeIds) {
			this.indicatorTypeIds = indicatorTypeIds;
			return this;
		}

		public Builder withConfig(Integer configId) {
			this.configId = configId;
			return this;
		}

		public Builder withExtraAttrInstrumentFields(Field... extraAttrInstrumentFields) {
			// Varargs: calling with no fields gives an empty list. A null array also maps to an
			// empty list; otherwise Arrays.asList gives a fixed-size view backed by the array.
			this.extraAttrInstrumentFields = extraAttrInstrumentFields == null ? Collections.emptyList() : Arrays.asList(extraAttrInstrumentFields);
			return this;
		}

		public Builder withBenchmarkInstruments(boolean withBenchmarkInstruments) {
			this.isWithBenchmarkInstuments = withBenchmarkInstruments;
			return this;
		}

		/**
		 * Replaces the locale derived from lang in init, even when the new locale is null.
		 */
		public Builder withDynamicInstrumentClassification(String instrumentColumnName, Locale locale) {
			this.instrumentColumnName = instrumentColumnName;
			this.locale = locale;
			return this;
		}

		public Builder withFilteredInstrumentTypes(List<Integer> filteredInstrumentTypeIds) {
			this.filteredInstrumentTypeIds = filteredInstrumentTypeIds;
			return this;
		}

		/**
		 * Builds a new context from the current values on each call. Lists are passed by
		 * reference, not copied.
		 */
		public LoadAggregatedHoldingsOperationContext get() {
			return new LoadAggregatedHoldingsOperationContext(ptfId, segmentationId, configId, date, fundInFundSelected, isAggregated, isHeadStockAnalysis,
					isWithBenchmarkInstuments, indicatorTypeIds, extraAttrInstrumentFields, instrumentColumnName, filteredInstrumentTypeIds, locale, errorCallback);
		}
	}
}
