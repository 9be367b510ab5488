/*
 * Styles table rows by font alone: bold when the row's frequency type ID equals one of four listed
 * values, plain otherwise. The colour and border getters all return null, and isFullyFilled
 * returns false.
 */
package com.brabetor.client.utils.renderer;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

public class SpecialPeriodsRenderer implements RendererParameters
{

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Style getStyle(final ManagedObject mo)
	{
		// A new anonymous style is built on each call and keeps the given row, so the font is
		// worked out from that row when asked.
		return new Style()
		{	
			/**
			 * {@inheritDoc}
			 */
			@Override
			public boolean isFullyFilled()
			{
				return false;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Color getSelectedBackgroundColor()
			{
				return null;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Border getCellSelectionBorder()
			{
				return null;
			}
			
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Color getForegroundColor(boolean r)
			{
				return null;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public int getFontStyle()
			{
				// Each check rereads the ID; for example 110 fails the first three tests and gives
				// bold on the fourth, while 112 falls through to plain.
				if (mo.get(TFrequencyType.ID).intValue() == 109)
				{
					return Font.BOLD;
				}
				if (mo.get(TFrequencyType.ID).intValue() == 111)
				{
					return Font.BOLD;
				}
				if (mo.get(TFrequencyType.ID).intValue() == 118)
				{
					return Font.BOLD;
				}
				if (mo.get(TFrequencyType.ID).intValue() == 110)
				{
					return Font.BOLD;
				}
				return Font.PLAIN;
			}
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public Color getBackgroundColor()
			{
				return null;
			}
		};
	}

}
