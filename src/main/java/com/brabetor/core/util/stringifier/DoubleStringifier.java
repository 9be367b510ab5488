/*
 * Formats Double values for a DoubleField through a lazily built DecimalFormatInfo. That object
 * takes its decimal and grouping separators from the localised bundle, plus the constant-precision
 * flag and an optional explicit precision.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.metamodel.fields.DoubleField;

public class DoubleStringifier extends AbstractLocalisedStringifier
{

	private final DoubleField field;

	/**
	 * Cached formatter. It is created on first use by toString or getNonLocalizedPattern, and
	 * cleared when constant precision changes.
	 */
	private DecimalFormatInfo info;

	private boolean constantPrecision = false;
	
	private Integer precision;

	public DoubleStringifier(final DoubleField field)
	{
		this.field = field;
	}

	public void setConstantPrecision(boolean constantPrecision)
	{
		this.constantPrecision = constantPrecision;
		// Clearing the cache makes the next call rebuild the formatter with the new flag.
		this.info = null;
	}

	public void setPrecision(Integer precision) 
	{
		this.precision = precision;
	}
	
	@Override
	public String toString(final Object object)
	{
		createFormatInfo();
		// Any non-null object other than a Double fails this cast with a ClassCastException. A
		// null value yields an empty string.
		final Double value = (Double) object;
		return value != null ? info.toString(value) : "";
	}

	private void createFormatInfo()
	{
		if(info == null)
		{
			// An explicit precision selects the constructor that takes it. Otherwise the formatter
			// decides precision from the field.
			if(precision!=null)
			{
				info = new DecimalFormatInfo(field, getBundleValue("DecimalSeparator"), getBundleValue("GroupingSeparator"), constantPrecision, precision);
			}
			else
			{
				info = new DecimalFormatInfo(field, getBundleValue("DecimalSeparator"), getBundleValue("GroupingSeparator"), constantPrecision);
			}
		}
	}

	@Override
	public String getNonLocalizedPattern()
	{
		createFormatInfo();
		return info.toNonLocalizedPattern();
	}
}
