/*
 * Converts a string into a value of a field's type. After setString, the visit method for the
 * field's type stores the converted value, and getObject returns it. A null string yields null for
 * every converting type, short and link fields yield null, and strings pass through unchanged.
 * Dates are parsed with the pattern held in the REPORTING_TOOL_DATE_FORMAT parameter.
 */
package com.brabetor.attrib.client.panels.reporting.generation;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.misc.ATTRParamType;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * A field visitor for destringifying a field value
 *
 */
public class DestringifierFieldVisitor implements FieldVisitor {
	/**
	 * Input for the next visit; it is kept between visits until replaced.
	 */
	private String string;

	/**
	 * Result of the last visit; it is null until a visit runs.
	 */
	private Object value;

	private static final String BO_DATE_FORMAT = "REPORTING_TOOL_DATE_FORMAT";
	/**
	 * Shared by all instances. Once any constructor has loaded the pattern, later constructors
	 * skip the query and do not use their moAccess.
	 */
	private static String currentDateFormat = null; 
	private final SimpleDateFormat simpleDateFormat;
	
	/**
	 *  Constructs the destringifier visitor.
	 * @param moAccess to retrieve the parameter
	 */

	public DestringifierFieldVisitor(MoAccess moAccess) {
		if(null == currentDateFormat){
			final MoQuery moQuery = moAccess.startQuery(ATTRParamType.INSTANCE, 
					Constraints.equal(ATTRParamType.ATTR_NAME, BO_DATE_FORMAT));
			final List list = moQuery.select(ATTRParamType.ATTR_VALUE).execute();
			if (list.isEmpty()) {
				throw new InvalidDataException(Message.error("msg.reportGenerator.noBODateFormat"));
			}
			ManagedObject format = (ManagedObject) list.get(0);
			currentDateFormat = format.get(ATTRParamType.ATTR_VALUE);
		}
		// Each instance still gets its own SimpleDateFormat, built from the shared pattern.
		simpleDateFormat = new SimpleDateFormat(currentDateFormat);	
	}
	
	public void setString(String string) {
		this.string = string;
	}

	public void visitDate(DateField field) throws Exception {
		// Text that does not match the pattern throws a ParseException out of the visit.
		value = (string == null) ? null : simpleDateFormat.parse(string);
	}

	public void visitBoolean(BooleanField field) throws Exception {
		// Boolean.valueOf gives true only for "true" in any letter case. Any other text, for
		// example "yes", gives false.
		value = (string == null) ? null : Boolean.valueOf(string);
	}

	public void visitInteger(IntegerField field) throws Exception {
		// Non-numeric text such as "12a" throws a NumberFormatException, and the other numeric
		// visits behave the same way.
		value = (string == null) ? null : Integer.valueOf(string);
	}

	public void visitShort(ShortField field) throws Exception {
		value = null;
	}

	public void visitString(StringField field) throws Exception {
		value = string;
	}

	public void visitFloat(FloatField field) throws Exception {
		value = (string == null) ? null : Float.valueOf(string);
	}

	public void visitDouble(DoubleField field) throws Exception {
		value = (string == null) ? null : Double.valueOf(string);
	}

	public void visitLink(LinkField field) throws Exception {
		value = null;
	}

	public void visitLong(LongField field) throws Exception {
		value = (string == null) ? null : Long.valueOf(string);
	}

	public void visitLongLink(LongLinkField field) throws Exception {
		value = null;
	}

	public Object getObject() {
		return value;
	}	
}
