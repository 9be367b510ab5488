/*
 * Picks the tree icon for each portfolio composition node. A node with no PORTF_ID gets no icon.
 * Otherwise the linked portfolio is looked up in the shared MoSet, and its type selects the
 * aggregated, GIPS composite, sub-portfolio or standard icon. The root's direct children are
 * captured once in the constructor, so the sub-portfolio test reflects the MoSet at that moment.
 * Font and text colour return null.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions;

import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.portfolio.PortfolioCompoNodeType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.Color;
import java.awt.Font;
import java.util.List;

import javax.swing.ImageIcon;

public class PtfCompoRenderer implements JMoTreeBuilder.ItemRenderer {

	private final MoSet moSet;
	/**
	 * Nodes whose PARENT_ID equals the root node's ID; any other node that reaches the last test
	 * is drawn as a sub-portfolio.
	 */
	private final List<ManagedObject> rootChildPtfMos;

	public PtfCompoRenderer(MoSet moSet, ManagedObject rootPtfCompoNodeMo) {
		this.moSet = moSet;
		this.rootChildPtfMos = moSet.getAll(PortfolioCompoNodeType.INSTANCE, new MoFieldFilter(PortfolioCompoNodeType.PARENT_ID, rootPtfCompoNodeMo.get(PortfolioCompoNodeType.ID)));
	}

	@Override
	public ImageIcon getIcon(ManagedObject ptfCompoNodeMo, boolean selected, boolean expanded, boolean leaf) {
	    Integer portfId = ptfCompoNodeMo.get(PortfolioCompoNodeType.PORTF_ID);
	    if (portfId == null) {
	    	return null;
	    }
	    
	    ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
	    
		// The type checks come before the root-child test, so a composite nested two levels deep
		// still gets the composite icon rather than the sub-portfolio one.
		if (TPortfolioTypeType.isAggregated(portfMo)) {
			return IconRepository.AGGREGATED_PORTFOLIO_ICON;
		}
		if (TPortfolioTypeType.isGipsComposite(portfMo)) {
			return IconRepository.GIPS_COMPOSITE_ICON;
		}
		if (this.rootChildPtfMos != null && !this.rootChildPtfMos.contains(ptfCompoNodeMo)) {
			// Sous portefeuille
			return IconRepository.SUB_PORTFOLIO_ICON;
		}
		return IconRepository.STANDARD_PORTFOLIO_ICON;
	}

	@Override
	public Font getFont(Font defaultFont, ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		return null;
	}

	@Override
	public Color getTextColor(ManagedObject managedObject, boolean selected, boolean expanded, boolean leaf) {
		return null;
	}
}
