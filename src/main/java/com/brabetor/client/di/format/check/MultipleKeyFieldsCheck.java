/*
 * Checks how a stream's mappings address the drim tables they target. process gathers the impacted
 * stream fields: mapped fields, fields defaulting from a mapped field, and fields with a default
 * value. It derives the drim object types their main operations target. For each type it runs
 * checkKeysAreComplete to warn on key columns no field covers, then checkOneType to warn when
 * several stream fields write the same non-key column. Stream-specific KeyChecker entries in the
 * static map may excuse some missing keys before they are reported.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.operation.FieldOperation;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class MultipleKeyFieldsCheck implements SourceFormatCheck {

	/**
	 * Stream-specific key checkers, by stream name, which decide which missing
	 * key fields are acceptable for that stream.
	 */
	private static final Map<String, KeyChecker> SPECIFIC_KEY_CHECKER_BY_STREAM_NAME = new HashMap<>();

	private final Dictionary dictionary;
	private final Locale locale;
	private final MoDescriptionHandler descriptionHandler;

	public MultipleKeyFieldsCheck(Dictionary dictionary, MoDescriptionHandler descriptionHandler, Locale locale) {
		super();
		this.dictionary = dictionary;
		this.locale = locale;
		this.descriptionHandler = descriptionHandler;
		// Every construction puts these two entries again, replacing any earlier ones for the same
		// stream names. Other streams fall back to KeyChecker.NULL.
		SPECIFIC_KEY_CHECKER_BY_STREAM_NAME.put("BENCH_DEF_GENERIC", new KeyCheckerImpl(BenchmarkDefinitionType.ENTITY_ID, BenchmarkDefinitionType.ENTITY_TYPE_ID));
		SPECIFIC_KEY_CHECKER_BY_STREAM_NAME.put("BENCH_COMPO_GENERIC", new KeyCheckerImpl(BenchmarkWeightingsType.ENTITY_ID, BenchmarkWeightingsType.ENTITY_TYPE_ID));
	}

	@Override
	public void process(ManagedObject sourceMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		String streamName = sourceMo.get(SourceFormatType.STREAM);

		Dictionary.Stream stream = dictionary.getStream(streamName);

		// SourceMapping and SourceParameters objects with a non-empty FIELD both count as mapped,
		// so a parameter and a column mapping are treated alike.
		List<ManagedObject> mappingParameterMos = new ArrayList<>();
		// mapped fields.
		mappingParameterMos.addAll(moSet.getAll(SourceMappingType.INSTANCE, mo -> !StringUtils.isEmptyString(mo.get(SourceMappingType.FIELD))));
		// statics/business info
		mappingParameterMos.addAll(moSet.getAll(SourceParametersType.INSTANCE, mo -> !StringUtils.isEmptyString(mo.get(SourceParametersType.FIELD))));

		// Inverts the defaultField links: each key is the field named as a default, and its values
		// are the fields naming it.
		MultiValuesHashMap<Dictionary.StreamField, Dictionary.StreamField> streamFieldByDefaultValue = new MultiValuesHashMap<>();
		for (Dictionary.StreamField field : stream.getFields()) {
			String defaultField = field.getDefaultField();
			if (!StringUtils.isEmptyString(defaultField)) {
				streamFieldByDefaultValue.add(stream.getField(defaultField), field);
			}
		}

		Set<Dictionary.StreamField> impactedStreamFields = new HashSet<>();

		for (ManagedObject mappingParameterMo : mappingParameterMos) {
			// Both object types are read through their field named "field", so one loop handles
			// mappings and parameters.
			Field parameterField = mappingParameterMo.getObjectType().getField("field");
			String fieldName = (String) mappingParameterMo.get(parameterField);
			Dictionary.StreamField field = stream.getField(fieldName);
			impactedStreamFields.add(field);

			// For example, if B's default field is A and A is mapped, B is added as well.
			if (streamFieldByDefaultValue.containsKey(field)) {
				impactedStreamFields.addAll(streamFieldByDefaultValue.get(field));
			}
		}

		/*
		 * Also, fields with Default value are considered in all cases.
		 */
		for (Dictionary.StreamField field : stream.getFields()) {
			Object defaultValue = field.getDefaultValue();
			if (defaultValue != null) {
				impactedStreamFields.add(field);
			}
		}

		// Only main operations decide which object types are impacted; a field whose main
		// operation has no target adds no type.
		Set<ObjectType> impactedDrimTypes = new HashSet<>();
		for (Dictionary.StreamField streamField : impactedStreamFields) {
			Field targetedDrimField = streamField.getMainOperation().getTargetedField();
			if (targetedDrimField != null) {
				impactedDrimTypes.add(targetedDrimField.getObjectType());
			}
		}

		// All key checks run before any duplicate-target check, so key warnings come before
		// duplicate warnings in the report.
		for (ObjectType objectType : impactedDrimTypes) {
			checkKeysAreComplete(objectType, stream, impactedStreamFields, report, sourceMo);
		}

		for (ObjectType impactedDrimType : impactedDrimTypes) {
			checkOneType(sourceMo, moSet, report, stream, impactedStreamFields, impactedDrimType);
		}
	}

	@Override
	public void reset() {

	}

	/**
	 * Warns for each column of impactedDrimType that two or more impacted stream fields would
	 * write. Fields in a one-of-many group are skipped, and so is any field with at least one
	 * operation targeting a key field of the type. Every other operation target inside the type is
	 * recorded against the field's translated name. For example, if PRICE and CLOSE_PRICE both
	 * target the same column, one warning lists "CLOSE_PRICE, PRICE" with the column and table
	 * names.
	 */
	private void checkOneType(ManagedObject sourceMo, ReadOnlyMoSet moSet, MoReport report, Dictionary.Stream stream, Set<Dictionary.StreamField> impactedStreamFields, ObjectType impactedDrimType) {

		MultiValuesHashMap<Field, String> alreadyEncounteredTargetedDrimFields = new MultiValuesHashMap<>();

		for (Dictionary.StreamField streamField : impactedStreamFields) {
			String fieldName = stream.getI18N().getTranslation(streamField.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS);

			FieldOperation[] operations = streamField.getOperations();
			if (StringUtils.isNotEmpty(streamField.getOneOfMany())) {
				continue;
			}

			// A single operation that hits a key excludes the whole field, including its non-key
			// targets.
			boolean willImpactKey = false;
			for (FieldOperation operation : operations) {
				Field targetedField = operation.getTargetedField();
				if (targetedField != null) {
					if (impactedDrimType.getKeyFields().contains(targetedField)) {
						willImpactKey = true;
					}
				}
			}

			if (willImpactKey) {
				continue;
			}

			for (FieldOperation operation : operations) {
				Field targetedField = operation.getTargetedField();
				if (targetedField != null) {
					if (impactedDrimType.getFields().contains(targetedField)) {
						alreadyEncounteredTargetedDrimFields.add(targetedField, fieldName);
					}
				}
			}
		}

		for (Map.Entry<Field, List<String>> entry : alreadyEncounteredTargetedDrimFields.entries()) {
			Field field = entry.getKey();
			List<String> list = entry.getValue();
			// Copied before sorting so the map's own list is left as it was.
			if (list != null && list.size() > 1) {
				list = new ArrayList<>(list);
				Collections.sort(list);
				StringBuilder buffer = new StringBuilder();
				for (String fieldName : list) {
					// Each name is followed by ", "; the trailing separator is trimmed after the loop.
					buffer.append(fieldName).append(", ");
				}
				buffer.setLength(buffer.length() - 2);

				String tableName = field.getObjectType().getTableName();
				report.addMessage(sourceMo.getKey(), null,
						Message.warning("msg.di.dictionaryMultipleTargetedFieldError").set("TARGETED_FIELD", field.getColumnName()).set("TABLE", tableName).set("FIELDS", buffer.toString())
						.set("STREAM", stream.getName()));
			}
		}
	}

	/**
	 * Works on a copy of the type's key fields, so removals never touch the type, and single-key
	 * types are skipped. Keys covered by the impacted fields' targeted drim fields, or by the
	 * transposition's input and output fields, are struck out. The stream's KeyChecker may strike
	 * out more, and any remainder is reported in one warning. For example, keys (A, B, C) with A
	 * mapped and B covered by the transposition give a warning listing only C.
	 */
	private void checkKeysAreComplete(ObjectType objectType, Dictionary.Stream stream, Set<Dictionary.StreamField> impactedStreamFields, MoReport report, ManagedObject formatMo) {
		List<Field> keyFields = new ArrayList<>(objectType.getKeyFields());

		if (keyFields.size() == 1) {
			return;
		}

		removeFromKeyFields(keyFields, impactedStreamFields);
		Dictionary.Transposition transposition = stream.getTransposition();

		if (transposition != null) {
			removeFromKeyFields(keyFields, transposition.getInputFields());
			removeFromKeyFields(keyFields, transposition.getOutputFields());
		}

		getSpecificKeyChecker(stream.getName()).check(stream, keyFields, report, formatMo);

		if (!keyFields.isEmpty()) {
			String collect = keyFields.stream().map(descriptionHandler::getName).collect(Collectors.joining(","));
			// Names are joined with a bare comma, unlike the ", " used in the other messages.
			report.addMessage(formatMo.getKey(), null, Message.warning("msg.di.formatError.requestedTableNotComplete").set("FIELDS", collect));
		}
	}

	/**
	 * List.remove(Object) drops only the first equal element and does nothing for absent fields,
	 * so a key covered twice is simply removed once.
	 */
	private void removeFromKeyFields(List<Field> keyFields, Collection<Dictionary.StreamField> fields) {
		for (Dictionary.StreamField streamField : fields) {
			for (Field targetedDrimField : streamField.getTargetedDrimFields()) {
				keyFields.remove(targetedDrimField);
			}
		}

	}

	private static KeyChecker getSpecificKeyChecker(String streamName) {
		KeyChecker keyChecker = SPECIFIC_KEY_CHECKER_BY_STREAM_NAME.get(streamName);
		// KeyChecker.NULL leaves the list unchanged, so for streams without an entry every
		// remaining key is reported.
		return keyChecker != null ? keyChecker : KeyChecker.NULL;
	}

	private static interface KeyChecker {

		static KeyChecker NULL = (stream, missingKeyFields, report, formatMo) -> {
		};

		/**
		 * The stream is completed with all required keyfield of one drim table.
		 * You must remove all key fields which are considered acceptable for the
		 * specific stream. Remaining key field are missing and will be reported.
		 */
		void check(Dictionary.Stream stream, List<Field> missingKeyFields, MoReport report, ManagedObject formatMo);
	}

	/**
	 * Inner rather than static, so it can read the enclosing check's locale, which may differ from
	 * the moSet locale used elsewhere.
	 */
	private class KeyCheckerImpl implements KeyChecker {

		private final Field entityField;
		private final Field entityTypeField;

		private KeyCheckerImpl(Field entityField, Field entityTypeField) {
			this.entityField = entityField;
			this.entityTypeField = entityTypeField;
		}

		@Override
		public void check(Dictionary.Stream stream, List<Field> missingKeyFields, MoReport report, ManagedObject formatMo) {
			// When the entity field is missing, one warning names the translated INDEX_CODE,
			// PSH_CODE and BENCHMARK_CODE fields in a single list.
			if (missingKeyFields.contains(entityField)) {
				StringBuilder builder = new StringBuilder();
				builder.append(stream.getI18N().getTranslation("INDEX_CODE", MultipleKeyFieldsCheck.this.locale, Dictionary.NodeType.FIELDS)).append(", ")
						.append(stream.getI18N().getTranslation("PSH_CODE", MultipleKeyFieldsCheck.this.locale, Dictionary.NodeType.FIELDS)).append(", ").append(stream.getI18N()
								.getTranslation("BENCHMARK_CODE", MultipleKeyFieldsCheck.this.locale, Dictionary.NodeType.FIELDS));
				report.addMessage(formatMo.getKey(), null, Message.warning("msg.di.formatError.atLeastOneIsMissing").set("FIELDS", builder.toString()));
			}
			// Both entity fields are removed whether or not a warning was added, so the generic
			// incomplete-key warning never lists them for these streams.
			missingKeyFields.remove(entityField);
			missingKeyFields.remove(entityTypeField);
		}
	}
}
