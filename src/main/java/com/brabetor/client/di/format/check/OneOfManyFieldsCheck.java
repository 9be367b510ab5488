/*
 * Groups the format's stream fields by their oneOfMany key. For each group it warns when no member
 * is named by the FIELD of any SourceParameters object in the moSet. Only SourceParameters objects
 * are consulted, not SourceMapping objects. The warning lists the group's translated field names
 * and the translated stream name.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceParametersType;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class OneOfManyFieldsCheck implements SourceFormatCheck {

	private final Dictionary dictionary;

	public OneOfManyFieldsCheck(Dictionary dictionary) {
		super();
		this.dictionary = dictionary;
	}

	@Override
	public void process(ManagedObject formatMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		String streamName = formatMo.get(SourceFormatType.STREAM);

		Dictionary.Stream stream = dictionary.getStream(streamName);
		Dictionary.StreamField[] fields = stream.getFields();

		MultiValuesHashMap<String, Dictionary.StreamField> oneOfManyFieldsByKey = new MultiValuesHashMap<>();
		for (Dictionary.StreamField field : fields) {
			if (StringUtils.isNotEmpty(field.getOneOfMany())) {
				oneOfManyFieldsByKey.add(field.getOneOfMany(), field);
			}
		}

		for (Map.Entry<String, List<Dictionary.StreamField>> entry : oneOfManyFieldsByKey.entries()) {
			// Starts as missing and is cleared by the first matching field. The loop does not
			// break, so later fields are still queried.
			boolean missingField = true;

			for (Dictionary.StreamField field : entry.getValue()) {
				if (moSet.hasObjects(SourceParametersType.INSTANCE, SourceParametersType.FIELD, field.getName())) {
					missingField = false;
				}
			}

			if (missingField) {
				// For example, a group of ISIN and SEDOL with neither present as a parameter gives
				// one warning listing both translated names.
				report.addMessage(formatMo.getKey(), null, Message.warning("msg.di.format.missingOneOfManyField").set("FIELDS", getTranslatedKeyFields(entry.getValue(), stream, moSet))
						.set("STREAM", stream.getI18N().getTranslation(stream.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS)));
			}
		}

	}

	private String getTranslatedKeyFields(List<Dictionary.StreamField> fields, Dictionary.Stream stream, ReadOnlyMoSet moSet) {
		StringBuilder builder = new StringBuilder();
		for (Dictionary.StreamField field : fields) {
			builder.append(stream.getI18N().getTranslation(field.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS));
			builder.append(", ");
		}

		// drop the trailing separator
		builder.delete(builder.length() - 2, builder.length());
		return builder.toString();

	}

	@Override
	public void reset() {

	}

}
