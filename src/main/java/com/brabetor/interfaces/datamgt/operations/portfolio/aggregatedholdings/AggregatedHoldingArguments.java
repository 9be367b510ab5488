/*
 * Carries the parameters of an aggregated-holdings load and converts them to and from a byte
 * array. A caller creates it with the four-value constructor and chains the with-methods. Each
 * with-method changes this same instance and returns it, so the object is mutable. serialise()
 * writes every field in a fixed order, and the byte-array constructor reads them back in exactly
 * that order. Values never set keep their defaults: false for the flags, empty lists, and null for
 * the column name and locale.
 */
package com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.serializer.FieldSerializer;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AggregatedHoldingArguments implements HoldingClassificationInstrument {

	private Integer ptfId;

	private Integer configId;

	private Date date;

	/**
	 * Flags start false and travel as primitive booleans, so unlike the boxed ids they cannot
	 * arrive as null.
	 */
	private boolean fundInFundSelected = false;

	private boolean isAggregated = false;

	private boolean isHeadStockAnalysis = false;

	private boolean withBenchmarkInstuments = false;

	private Integer segmentationId;

	/**
	 * Starts as an immutable empty list; a with-method replaces the reference with whatever list
	 * it is given, including null.
	 */
	private List<Integer> indicatorTypeIds = Collections.emptyList();

	private List<Field> extraAttrInstrumentFields = Collections.emptyList();

	private List<Integer> filteredInstrumentTypeIds = Collections.emptyList();

	private String instrColNameForClassificationDynamic;

	private Locale locale;

	/**
	 * Rebuilds the arguments from bytes produced by serialise(), overwriting the field defaults
	 * with the stored values.
	 */
	public AggregatedHoldingArguments(byte[] data) throws InvalidDataException {
		// Read order must match serialise()
		SerializationUtils.deserializeFromByteArray(data, inputStream -> {
			ptfId = (Integer) inputStream.readObject();
			segmentationId = (Integer) inputStream.readObject();
			configId = (Integer) inputStream.readObject();
			date = (Date) inputStream.readObject();
			fundInFundSelected = inputStream.readBoolean();
			isAggregated = inputStream.readBoolean();
			isHeadStockAnalysis = inputStream.readBoolean();
			indicatorTypeIds = (List<Integer>) inputStream.readObject();
			instrColNameForClassificationDynamic = (String) inputStream.readObject();
			locale = (Locale) inputStream.readObject();
			// The stream position follows serialise(), not the field declarations, so this flag is
			// read after locale even though it is declared earlier.
			withBenchmarkInstuments = inputStream.readBoolean();
			filteredInstrumentTypeIds = (List<Integer>) inputStream.readObject();
			// The extra fields come last and go through FieldSerializer with the global types
			// repository instead of readObject, so each field is resolved against the known types.
			extraAttrInstrumentFields = FieldSerializer.deserialiseFields(inputStream, BrabetorTypesRepository.get());
		});
	}

	/**
	 * Sets only the four core values; everything else is added through the with-methods.
	 */
	public AggregatedHoldingArguments(Integer ptfId, Integer configId, Date date, Integer segmentationId) {
		this.ptfId = ptfId;
		this.configId = configId;
		this.date = date;
		this.segmentationId = segmentationId;
	}

	/**
	 * Returns this rather than a copy, so a chain of calls configures a single shared instance.
	 */
	public AggregatedHoldingArguments withFundInFund(boolean fundInFundSelected) {
		this.fundInFundSelected = fundInFundSelected;
		return this;
	}

	public AggregatedHoldingArguments withAggregated(boolean isAggregated) {
		this.isAggregated = isAggregated;
		return this;
	}

	public AggregatedHoldingArguments withHeadStockAnalysis(boolean isHeadStockAnalysis) {
		this.isHeadStockAnalysis = isHeadStockAnalysis;
		return this;
	}

	public AggregatedHoldingArguments withBenchmarkInstuments(boolean withBenchmarkInstuments) {
		this.withBenchmarkInstuments = withBenchmarkInstuments;
		return this;
	}

	public AggregatedHoldingArguments withIndicatorTypeIds(List<Integer> indicatorTypeIds) {
		this.indicatorTypeIds = indicatorTypeIds;
		return this;
	}

	public AggregatedHoldingArguments withExtraAttrInstrumentFields(List<Field> extraAttrInstrumentFields) {
		this.extraAttrInstrumentFields = extraAttrInstrumentFields;
		return this;
	}

	public AggregatedHoldingArguments withInstrColNameForClassificationDynamic(String instrColNameForClassificationDynamic) {
		this.instrColNameForClassificationDynamic = instrColNameForClassificationDynamic;
		return this;
	}

	public AggregatedHoldingArguments withFilteredInstrumentTypeIds(List<Integer> filteredInstrumentTypeIds) {
		this.filteredInstrumentTypeIds = filteredInstrumentTypeIds;
		return this;
	}

	public AggregatedHoldingArguments withLocale(Locale locale) {
		this.locale = locale;
		return this;
	}

	/**
	 * The config id, date and portfolio id getters satisfy HoldingClassificationInstrument.
	 */
	@Override
	public Integer getConfigId() {
		return configId;
	}

	@Override
	public Date getDate() {
		return date;
	}

	public boolean isFundInFundSelected() {
		return fundInFundSelected;
	}

	public boolean isAggregated() {
		return isAggregated;
	}

	public boolean isHeadStockAnalysis() {
		return isHeadStockAnalysis;
	}

	@Override
	public Integer getPtfId() {
		return ptfId;
	}

	public Integer getSegmentationId() {
		return segmentationId;
	}

	public List<Field> getExtraAttrInstrumentFields() {
		return extraAttrInstrumentFields;
	}

	public String getInstrColNameForClassificationDynamic() {
		return instrColNameForClassificationDynamic;
	}

	public Locale getLocale() {
		return locale;
	}

	public boolean isWithBenchmarkInstuments() {
		return withBenchmarkInstuments;
	}

	public List<Integer> getFilteredInstrumentTypeIds() {
		return filteredInstrumentTypeIds;
	}

	public List<Integer> getIndicatorTypeIds() {
		return indicatorTypeIds;
	}

	/**
	 * Package-private and called by the operation context to build its request payload. Any new
	 * field must be written here and read in the byte-array constructor at the same position, or
	 * every later value is read from the wrong place.
	 */
	byte[] serialise() throws InvalidDataException {
		return SerializationUtils.serializeInByteArray(outputStream -> {
			outputStream.writeObject(ptfId);
			outputStream.writeObject(segmentationId);
			outputStream.writeObject(configId);
			outputStream.writeObject(date);
			outputStream.writeBoolean(fundInFundSelected);
			outputStream.writeBoolean(isAggregated);
			outputStream.writeBoolean(isHeadStockAnalysis);
			outputStream.writeObject(indicatorTypeIds);
			outputStream.writeObject(instrColNameForClassificationDynamic);
			outputStream.writeObject(locale);
			outputStream.writeBoolean(withBenchmarkInstuments);
			outputStream.writeObject(filteredInstrumentTypeIds);
			// Written with FieldSerializer so the reading side can rebuild the fields from the
			// types repository.
			FieldSerializer.serialiseFields(outputStream, extraAttrInstrumentFields);
		});
	}
}
