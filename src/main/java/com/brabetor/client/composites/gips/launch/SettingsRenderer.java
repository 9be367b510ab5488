/*
 * Supplies the icon, font and text colour of each node in the composite-and-setting tree. Firm
 * rows, composites in LOM and other non-setting rows each get their own icon, while setting rows
 * get none. A composite that the result aggregator reports as deactivated is drawn in italic and
 * grey.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

class SettingsRenderer implements JMoTreeBuilder.ItemRenderer {

	private final ResultAggregator resultAggregator;
	private final MoSet moSet;

	SettingsRenderer(ResultAggregator resultAggregator, MoSet moSet) {
		this.resultAggregator = resultAggregator;
		this.moSet = moSet;
	}

	public ImageIcon getIcon(ManagedObject compositeAndSettingMo, boolean isSelected, boolean isExpanded, boolean isLeaf) {
		// The checks run in order, so a firm row gets the firm icon before the LOM test is made.
		if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
			return IconRepository.FIRM_ICON;

		if (CompositeAndSettingType.isCompositeInLom(compositeAndSettingMo, moSet))
			return IconRepository.COMPOSITE_IN_LOM_FIRM_ICON;

		if (!CompositeAndSettingType.isSettingMo(compositeAndSettingMo))
			return IconRepository.GIPS_ICON_ONE_LETTER;

		// Setting rows return null and are shown without an icon.
		return null;
	}

	public Font getFont(Font defaultFont, ManagedObject compositeAndSettingMo, boolean isSelected, boolean isExpanded, boolean isLeaf) {
		if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo))
			return defaultFont.deriveFont(Font.ITALIC);
		return defaultFont;
	}

	public Color getTextColor(ManagedObject compositeAndSettingMo, boolean isSelected, boolean isExpanded, boolean isLeaf) {
		// Selection takes precedence: a selected deactivated composite is drawn white, not grey,
		// although its font is still italic.
		if (isSelected)
			return Color.WHITE;
		else if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo))
			return Color.GRAY;

		return Color.BLACK;
	}


}
