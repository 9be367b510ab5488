package com.brabetor.interfaces.datamgt.operations.benchmark;

import com.brabetor.core.message.KeySerializer;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.metamodel.BrabetorTypesRepository;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object type manager for the benchmark valorization
 *
 */
public class BenchmarkValorizationObjectTypeManager {

	/**
	 * Valorization object type name
	 */
	public static final String BENCHMARK_VALORIZATION_DETAILS_TYPE = "BenchmarkValorizationDetailsType";

	private final Collection<Key> constituentKeys;

	private final ObjectTypeBuilder benchmarkValorizationObjectTypeBuilder;
	private final Map<Key, Fields> constituentsFields = new HashMap<>();
	private DateField valorizationDateField;
	private DoubleField benchmarkValueField;
	private BooleanField rebalDateFlagField;

	private BenchmarkValorizationObjectTypeManager(Collection<Key> constituentKeys) {
		this.constituentKeys = constituentKeys;
		benchmarkValorizationObjectTypeBuilder = new ObjectTypeBuilder(BENCHMARK_VALORIZATION_DETAILS_TYPE);
		createObjectType();
	}

	public static BenchmarkValorizationObjectTypeManager init(Collection<Key> constituentKeys) {
		return new BenchmarkValorizationObjectTypeManager(constituentKeys);
	}

	/**
	 * Get object type
	 * @return benchmark valorization object type
	 */
	public ObjectType getObjectType() {
		return benchmarkValorizationObjectTypeBuilder.getObjectType();
	}

	/**
	 * Get the valorization date field
	 * @return the valorization date field
	 */
	public DateField getValorizationDateField() {
		return valorizationDateField;
	}

	/**
	 * Get the benchmark value field
	 * @return the benchmark value field
	 */
	public DoubleField getBenchmarkValueField() {
		return benchmarkValueField;
	}

	/**
	 * Get the rebalancing date flag field
	 * @return the rebalancing date flag field
	 */
	public BooleanField getRebalDateFlagField() {
		return rebalDateFlagField;
	}

	/**
	 * Get constituents fields
	 * @return the benchmark valorization constituent fields 
	 */
	public Map<Key, Fields> getConstituentsFields() {
		return constituentsFields;
	}

	/**
	 * Deserialize the manager 
	 * @param objectInputStream
	 * @return the deserialized manager
	 * @throws Exception 
	 */
	public static BenchmarkValorizationObjectTypeManager deserialize(
			ObjectInputStream objectInputStream) throws Exception {
		final int size = objectInputStream.readInt();

		final List<Key> readKeys = new ArrayList<>();

		for (int i = 0; i < size; i++) {
			final Key constituentKey = KeySerializer.read(objectInputStream,
					BrabetorTypesRepository.get());
			readKeys.add(constituentKey);
		}

		return init(readKeys);		
	}

	private void createObjectType() {
		valorizationDateField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, "valorizationDate", "VALORIZATION_DATE").asDate();
		benchmarkValueField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, "benchmarkValue", "BENCHMARK_VALUE").asDouble();
		rebalDateFlagField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, "rebalDateFlag", "REBAL_DATE_FLAG").asBoolean();

		benchmarkValorizationObjectTypeBuilder.addKey((Field) valorizationDateField);

		int uniqueValue = 0;

		for (Key constituentKey : constituentKeys) {
			constituentsFields.put(constituentKey, getConstituentFields(constituentKey, uniqueValue));
			uniqueValue++;
		}

	}

	private Fields getConstituentFields(Key constituentKey, int uniqueValue) {
		// Dynamic columns
		final String idFieldName = "constId_"+uniqueValue;
		final String valueFieldName = "constValue_"+uniqueValue;
		final String realDateFieldName = "constRealDate_"+uniqueValue;
		final String weightFieldName = "constWeight_"+uniqueValue;

		final LinkField constituentIdField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, idFieldName, idFieldName).asLink(constituentKey.getObjectType());
		final DoubleField constituentValueField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, valueFieldName, valueFieldName).asDouble();			
		final DateField constituentRealDateField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, realDateFieldName, realDateFieldName).asDate();
		final DoubleField benchmarkWeightField = FieldFactory.init(benchmarkValorizationObjectTypeBuilder, weightFieldName, weightFieldName).asDouble(DoubleFormat.PERCENT);

		return new Fields(constituentIdField, constituentValueField, constituentRealDateField, benchmarkWeightField);
	}

	/**
	 * Serialize the object type
	 * @param objectOutputStream
	 * @throws Exception
	 */
	public void serializeObjectType(ObjectOutputStream objectOutputStream) throws Exception {
		objectOutputStream.writeInt(constituentKeys.size());		
		for (Key constituentKey : constituentKeys) {
			KeySerializer.write(constituentKey, objectOutputStream);
		}
	}

	/**
	 * Dynamic fields of a benchmark constituent
	 */
	public static class Fields {
		
		LinkField constituentIdField;
		DoubleField constituentValueField;
		DateField constituentRealDateField;

		private final DoubleField constituentWeightField;

		private Fields(LinkField constituentIdField, DoubleField constituentValueField, DateField constituentRealDateField, DoubleField constituentWeightField) {
			super();
			this.constituentIdField = constituentIdField;
			this.constituentValueField = constituentValueField;
			this.constituentRealDateField = constituentRealDateField;
			this.constituentWeightField = constituentWeightField;
		}
		
		
		/**
		 * Get constituent ID field
		 * @return the constituent ID field
		 */
		public LinkField getConstituentIdField() {
			return constituentIdField;
		}
		
		/**
		 * Get constituent value field
		 * @return the constituent value field
		 */
		public DoubleField getConstituentValueField() {
			return constituentValueField;
		}

		/**
		 * Get constituent real date field
		 * @return the constituent real date field
		 */
		public DateField getConstituentRealDateField() {
			return constituentRealDateField;
		}

		/**
		 * Get constituent weight field
		 * @return the constituent weight field
		 */
		public DoubleField getConstituentWeightField() {
			return constituentWeightField;
		}

	}


}
