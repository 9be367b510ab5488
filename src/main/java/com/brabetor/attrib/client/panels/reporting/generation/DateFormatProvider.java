/*
 * Reads the reporting date pattern from the ATTR parameter table once, at construction, and
 * exposes it as a SimpleDateFormat.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.text.SimpleDateFormat;
import java.util.List;

public class DateFormatProvider {

	private final SimpleDateFormat simpleDateFormat;

	public DateFormatProvider(MoAccess moAccess) {
		final MoQuery moQuery = moAccess.startQuery(ATTRParamType.INSTANCE, Constraints.equal(ATTRParamType.ATTR_NAME, "REPORTING_TOOL_DATE_FORMAT"));
		final List list = moQuery.select(ATTRParamType.ATTR_VALUE).execute();
		// With no parameter row there is no pattern to use, so construction fails with an
		// InvalidDataException instead of returning a provider.
		if (list.size() == 0) {
			throw new InvalidDataException(Message.error("msg.reportGenerator.noBODateFormat"));
		}
		// If several rows match, only the first row's value is used.
		ManagedObject format = (ManagedObject) list.get(0);
		simpleDateFormat = new SimpleDateFormat(format.get(ATTRParamType.ATTR_VALUE));
	}
	public SimpleDateFormat getSimpleDateFormat(){
		return simpleDateFormat;
	}
}
