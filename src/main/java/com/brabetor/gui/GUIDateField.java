/*
 * A text field that shows and reads a Date in one of three forms chosen by the type code: 5 for
 * date, 4 for date-time and 6 for time, all formatted and parsed through LocaleManager. getDate
 * reparses the text on every call and sets the invalid flag on a ParseException. checkInput uses
 * it to rewrite valid text in canonical form and to report validity through actionOnInvalid.
 */
package com.brabetor.gui;

import com.brabetor.LocaleManager;

import java.text.ParseException;
import java.util.Date;

public class GUIDateField extends GUIDataField
{
	private final LocaleManager localeManager = LocaleManager.getInstance();

	private int		type;
	private Date	date	= null;

	public GUIDateField()
	{
		// The default field has width 0 and type 5, date only.
		this(0);
	}

	/**
	 * Constructor for GUIDateField.
	 * 
	 */
	private GUIDateField(int _width)
	{
		this(_width, 5);
	}

	private GUIDateField(int _width, int _type)
	{
		super(_width);
		this.setType(_type);
	}

	public void setType(int _type)
	{
		type = _type;
		validateInput();
	}

	public void setDate(Date _date)
	{
		date = _date;
		String s = "";

		if (_date != null)
		{
			// Any other type code leaves the text empty.
			if (type == 5)
			{
				s = localeManager.formatDate(_date);
			} else if (type == 4)
			{
				s = localeManager.formatDateTime(_date);
			} else if (type == 6)
			{
				s = localeManager.formatTime(_date);
			}
		}

		setText(s);
		invalid = false;
		actionOnInvalid(invalid);
	}

	@Override
	public boolean isInputRequired()
	{
		if (getText().isEmpty())
		{
			date = null;
		}
		return super.isInputRequired();
	}

	public Date getDate()
	{

		String text = getText().trim();

		try
		{
			// On a parse failure the previous date is kept here. invalid is raised, and
			// actionOnInvalid(true) later nulls it.
			if (type == 5)
				date = localeManager.parseDate(text);
			else if (type == 4)
				date = localeManager.parseDateTime(text);
			else if (type == 6)
				date = localeManager.parseTime(text);
		} catch (ParseException ex)
		{
			invalid = true;
		}

		return date;

	}

	@Override
	protected void actionOnInvalid(boolean _invalid)
	{

		if (_invalid)
		{
			date = null;
		}
		super.actionOnInvalid(_invalid);
	}

	@Override
	protected boolean checkInput()
	{
		// Valid text is reparsed and written back through setDate, which normalises its format and
		// clears invalid.
		invalid = false;
		final Date d = getDate();
		if (!invalid)
		{
			setDate(d);
		}
		actionOnInvalid(invalid);

		return !invalid;
	}

}
