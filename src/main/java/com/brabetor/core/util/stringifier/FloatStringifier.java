/*
 * Formats Float values for a FloatField with a cached DecimalFormatInfo. The cache is built from
 * bundle separators and the constant-precision flag, and rebuilt after that flag changes.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.metamodel.fields.FloatField;

public class FloatStringifier extends AbstractLocalisedStringifier
{

	private final FloatField field;

	private DecimalFormatInfo info;

	private boolean constantPrecision = false;

	public FloatStringifier(final FloatField field)
	{
		this.field = field;
	}

	public void setConstantPrecision(boolean constantPrecision)
	{
		this.constantPrecision = constantPrecision;
		this.info = null;
	}

	@Override
	public String toString(final Object object)
	{
		createFormatInfo();
		// Only Float or null are accepted. Null gives an empty string.
		final Float value = (Float) object;
		return value != null ? info.toString(value) : "";
	}

	private void createFormatInfo()
	{
		if(info == null)
		{
			info = new DecimalFormatInfo(field, getBundleValue("DecimalSeparator"), getBundleValue("GroupingSeparator"), constantPrecision);
		}
	}

	@Override
	public String getNonLocalizedPattern()
	{
		createFormatInfo();
		return info.toNonLocalizedPattern();
	}
}
