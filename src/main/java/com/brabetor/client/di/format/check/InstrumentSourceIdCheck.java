/*
 * Looks up the format's stream in the dictionary and acts only when isImpactedStream finds an
 * optional stream field targeting InstrumentTypogenType.SOURCE_ID. It then gathers the drim fields
 * targeted by the main operations of the stream fields that pass CHECK_IF_FIELD_IS_MAPPED. It
 * counts how many of those belong to the instrument typogen type and how many are the source id,
 * and adds at most one warning keyed on the format object.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * For streams with an optional field targeting the instrument typogen source
 * id, warns when only the source id or only other instrument typogen fields
 * are mapped.
 */
public class InstrumentSourceIdCheck implements SourceFormatCheck {

	private final Dictionary dictionary;

	public InstrumentSourceIdCheck(Dictionary dictionary) {
		super();
		this.dictionary = dictionary;
	}

	@Override
	public void process(ManagedObject sourceMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		String streamName = sourceMo.get(SourceFormatType.STREAM);

		if (isImpactedStream(streamName)) {
			Dictionary.Stream stream = dictionary.getStream(streamName);
			Dictionary.StreamField[] fields = stream.getFields();

			// Collected into a set, so two stream fields targeting the same drim field count once.
			Set<Field> allMappedField = Arrays.stream(fields)
					.filter(field -> CHECK_IF_FIELD_IS_MAPPED.apply(field, moSet) && field.getMainOperation().getTargetedField() != null)
					.map(streamField -> streamField.getMainOperation().getTargetedField()).collect(Collectors.toSet());

			long numberOfTypogen = allMappedField.stream().filter(field -> field.getObjectType().equals(InstrumentTypogenType.INSTANCE)).count();
			long sourceIdSelected = allMappedField.stream().filter(InstrumentTypogenType.SOURCE_ID::equals).count();
			// numberOfTypogen includes the source id itself, so the difference is zero exactly
			// when every mapped typogen field is the source id. For example, counts 1 and 1 give
			// uc2, counts 3 and 0 give uc1, and counts 3 and 1 give neither.
			boolean useCaseOnlySourceMapped = numberOfTypogen - sourceIdSelected == 0 && sourceIdSelected > 0;
			boolean useCaseOnlyTypoMapped = numberOfTypogen > 0 && sourceIdSelected == 0;

			// The two cases cannot both hold, since one needs sourceIdSelected above 0 and the
			// other needs it to be 0.
			if (useCaseOnlyTypoMapped) {
				report.addMessage(sourceMo.getKey(), null, Message.warning("msg.di.format.instrumentSourceIdCheck.uc1"));
			} else if (useCaseOnlySourceMapped) {
				report.addMessage(sourceMo.getKey(), null, Message.warning("msg.di.format.instrumentSourceIdCheck.uc2"));
			}
		}
	}

	private boolean isImpactedStream(String streamName) {
		Dictionary.Stream stream = dictionary.getStream(streamName);
		Dictionary.StreamField[] fields = stream.getFields();

		Predicate<Dictionary.StreamField> testFieldNotMandatory = ((Predicate<Dictionary.StreamField>) streamField -> streamField.isMandatory()).negate();
		Predicate<Dictionary.StreamField> testInstrumentTypogen = streamField -> InstrumentTypogenType.SOURCE_ID
				.equals(streamField.getMainOperation().getTargetedField());

		// The stream qualifies when at least one non-mandatory field's main operation targets the
		// source id. Mandatory source-id fields alone do not make it qualify.
		long count = Arrays.stream(fields).filter(streamField -> testFieldNotMandatory.and(testInstrumentTypogen).test(streamField)).count();

		return count > 0;
	}

	@Override
	public void reset() {

	}

}
