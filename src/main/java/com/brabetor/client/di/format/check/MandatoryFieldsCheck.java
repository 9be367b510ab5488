/*
 * Warns once for each mandatory field of the format's stream that fails
 * CHECK_IF_FIELD_HAS_PARAMETER against the moSet. Each warning names the field and the stream by
 * their translations in the moSet's current locale. Optional fields are never reported, and the
 * loop never stops early, so a stream with several unmet mandatory fields gets several warnings on
 * the format's key.
 */
package com.brabetor.client.di.format.check;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.metamodel.format.SourceFormatType;

import java.util.Date;

public class MandatoryFieldsCheck implements SourceFormatCheck {

	private final Dictionary dictionary;

	public MandatoryFieldsCheck(Dictionary dictionary) {
		super();
		this.dictionary = dictionary;
	}

	@Override
	public void process(ManagedObject formatMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
		String streamName = formatMo.get(SourceFormatType.STREAM);

		Dictionary.Stream stream = dictionary.getStream(streamName);
		Dictionary.StreamField[] fields = stream.getFields();

		for (Dictionary.StreamField field : fields) {
			// isMandatory is tested first, so the parameter lookup runs only for mandatory fields.
			if (field.isMandatory() && !CHECK_IF_FIELD_HAS_PARAMETER.apply(field, moSet)) {
				report.addMessage(formatMo.getKey(), null,
						Message.warning("msg.di.format.missingMandatoryField")
						.set("FIELD", stream.getI18N().getTranslation(field.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.FIELDS))
						.set("STREAM", stream.getI18N().getTranslation(stream.getName(), moSet.getCurrentLocale(), Dictionary.NodeType.STREAM)));
			}
		}

	}

	@Override
	public void reset() {

	}

}
