/*
 * Validates a header-based source format. It returns at once unless the format is flagged
 * header-based. Otherwise it reports errors on the format's key for a header count below 1, for a
 * header reference line that is null, 0 or past the header count, for mapped fields with no header
 * name, and for mappings with no target field. All mapping objects come from the same moSet, and
 * each listed field is named by the stringifier from getMappingFieldMoStringifier. No check stops
 * the ones after it, so one call can add up to four errors.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;

import java.io.Serializable;
import java.util.Date;
import java.util.stream.Collectors;

public class HeaderBasedFieldsCheck implements SourceFormatCheck {

	private final Dictionary dictionary;

	public HeaderBasedFieldsCheck(Dictionary dictionary) {
		super();
		this.dictionary = dictionary;
	}

	@Override
	public void process(ManagedObject formatMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {

		Boolean isHeaderBased = formatMo.get(SourceFormatType.IS_HEADER_BASED);
		if (!isHeaderBased) {
			return;
		}

		Integer headerCount = formatMo.get(SourceFormatType.HEADER_COUNT);
		// Reporting a bad count does not return. The line check below still runs, and it skips its
		// upper bound when the count is null.
		if (headerCount == null || headerCount < 1) {
			report.addMessage(formatMo.getKey(), null, Message.error("msg.di.format.wrongHeaderCount").set("FORMAT", (Serializable) formatMo.get(SourceFormatType.FORMAT_NAME)));
		}

		Integer headerLine = formatMo.get(SourceFormatType.HEADER_REFERENCES_LINE);
		// For example, with headerCount 3 a headerLine of 4 is rejected, while 1 to 3 pass.
		if (headerLine == null || headerLine == 0 || (headerCount != null && headerLine > headerCount)) {
			report.addMessage(formatMo.getKey(), null, Message.error("msg.di.format.wrongHeaderLine").set("FORMAT", (Serializable) formatMo.get(SourceFormatType.FORMAT_NAME)));
		}

		MoList allSourceMappingMos = moSet.getAll(SourceMappingType.INSTANCE);
		// Keeps the mappings that have a FIELD but an empty HEADER_BASED_NAME; each one adds a
		// name to the error.
		MoList fieldsWithEmptyHeader = allSourceMappingMos
				.filter((MoFilter) mo -> !StringUtils.isEmptyString(mo.get(SourceMappingType.FIELD)) && StringUtils.isEmptyString(mo.get(SourceMappingType.HEADER_BASED_NAME)));

		if (fieldsWithEmptyHeader.isNotEmpty()) {
			// Names are sorted before joining, so the list comes out in a fixed order, e.g.
			// "AMOUNT, COL_3".
			String impactedFields = fieldsWithEmptyHeader.stream().map(mappingFieldMo -> getMappingFieldMoStringifier().toString(mappingFieldMo, moSet)).sorted().collect(Collectors.joining(", "));
			report.addMessage(formatMo.getKey(), null, Message.error("msg.di.format.missingHeaderBasedNameForFields").set("FIELDS", impactedFields)
					.set("FORMAT", (Serializable) formatMo.get(SourceFormatType.FORMAT_NAME)));
		}

		// Mappings with an empty FIELD are treated as variable fields, and in a header-based
		// format every one of them is reported as unused.
		MoList variableFields = allSourceMappingMos
				.filter((MoFilter) mo -> StringUtils.isEmptyString(mo.get(SourceMappingType.FIELD)));
		if(variableFields.isNotEmpty()) {
			String impactedFields = variableFields.stream().map(mappingFieldMo -> getMappingFieldMoStringifier().toString(mappingFieldMo, moSet)).sorted().collect(Collectors.joining(", "));
			report.addMessage(formatMo.getKey(), null, Message.error("msg.di.format.unusedHeaderBasedVariableFields").set("FIELDS", impactedFields)
					.set("FORMAT", (Serializable) formatMo.get(SourceFormatType.FORMAT_NAME)));
		}
		
	}

	private MoStringifier getMappingFieldMoStringifier() {
		return (mo, moSet) -> {
			String field = mo.get(SourceMappingType.FIELD);
			
			// Unnamed mapping fields are shown by their 1-based column position
			if (StringUtils.isEmptyString(field)) {
				// POSITION is 0-based, so position 2 is shown as COL_3.
				int position = mo.get(SourceMappingType.POSITION);
				return "COL_"+(position+1);
			} else {
				return field;
			}
		};
	}

	@Override
	public void reset() {

	}

}
