/*
 * Supplies tree icons for firm-and-composite objects. Firms get the firm icon; composites for
 * which FirmAndCompositeType.isCompositeInLom holds against the MoSet get the in-LOM icon;
 * everything else gets the one-letter GIPS icon. The firm test runs first, so a firm never reaches
 * the composite check. Font and text colour are not customised: both methods return null.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.gips.FirmAndCompositeType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class CompositeRenderer implements JMoTreeBuilder.ItemRenderer
{

	/**
	 * Needed only for the in-LOM check in getIcon.
	 */
	private final MoSet moSet;
	
	CompositeRenderer(final MoSet moSet)
	{
		this.moSet = moSet;
	}

	@Override
	public ImageIcon getIcon(final ManagedObject firmAndCompositeMo, final boolean isSelected, final boolean isExpanded, final boolean isLeaf)
	{
		if (FirmAndCompositeType.isFirm(firmAndCompositeMo))
			return IconRepository.FIRM_ICON;
		
		if (FirmAndCompositeType.isCompositeInLom(firmAndCompositeMo, moSet))
			return IconRepository.COMPOSITE_IN_LOM_FIRM_ICON;
		
		return IconRepository.GIPS_ICON_ONE_LETTER;
	
	}

	@Override
	public Font getFont(final Font defaultFont, final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf)
	{
		return null;
	}

	@Override
	public Color getTextColor(final ManagedObject managedObject, final boolean selected, final boolean expanded, final boolean leaf)
	{
		return null;
	}
	
}
