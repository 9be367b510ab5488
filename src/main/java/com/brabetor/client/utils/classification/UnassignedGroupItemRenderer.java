/*
 * Chooses the font and text colour for rows of a result tree so that rows tied to a segment's
 * unassigned group stand out. A row counts as being in that group when its segment, looked up in
 * the MoSet, lists the row's group id as its unassigned group. The three link fields say where
 * each row keeps its instrument, segment and group ids. They are taken either from an AttrResult
 * or given directly.
 */
package com.brabetor.client.utils.classification;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;

/**
 * Renderer for Holdings result in unassigned group.
 * 
 * 
 */
public class UnassignedGroupItemRenderer implements JMoTreeBuilder.ItemRenderer {

	private final MoSet moSet;
	private final LinkField instrumentField;
	private final LinkField udSegmentField;
	private final LinkField userDefinedGroupField;
	private final OffPortfolioSecurity offPortfolioSecurity;

	public interface OffPortfolioSecurity {

		/**
		 * Default callback that reports no instrument as off-portfolio, so the blue and cyan
		 * colours never apply when it is used.
		 */
		public static final OffPortfolioSecurity NULL = new OffPortfolioSecurity() {

			@Override
			public boolean isOffPortfolioSecurity(Integer instrumentId) {
				return false;
			}
		};

		boolean isOffPortfolioSecurity(Integer instrumentId);
	}

	public UnassignedGroupItemRenderer(MoSet moSet, AttrResult result) {
		this(moSet, result, OffPortfolioSecurity.NULL);
	}

	public UnassignedGroupItemRenderer(MoSet moSet, AttrResult result, OffPortfolioSecurity offPortfolioSecurity) {
		this.moSet = moSet;
		this.instrumentField = result.getInstrumentField();
		this.udSegmentField = result.getUdSegmentField();
		this.userDefinedGroupField = result.getUserDefinedGroupField();
		this.offPortfolioSecurity = offPortfolioSecurity;
	}

	/**
	 * For callers that know the link fields but have no AttrResult. Off-portfolio detection is
	 * turned off.
	 */
	public UnassignedGroupItemRenderer(MoSet moSet, LinkField instrumentField,
			LinkField udSegmentField, LinkField userDefinedGroupField) {
		this.moSet = moSet;
		this.instrumentField = instrumentField;
		this.udSegmentField = udSegmentField;
		this.userDefinedGroupField = userDefinedGroupField;
		this.offPortfolioSecurity = OffPortfolioSecurity.NULL;
	}

	@Override
	public ImageIcon getIcon(ManagedObject mo, boolean isSelected,
			boolean isExpanded, boolean isLeaf) {
		// no icon
		return null;
	}

	@Override
	public Font getFont(Font defaultFont, ManagedObject resultMo,
			boolean isSelected, boolean isExpanded, boolean isLeaf) {
		// bold for the unassigned group item itself (no instrument)
		if (isUnassignedGroup(resultMo) && resultMo.get(instrumentField) == null) {
			// Only the unassigned group row itself, which carries no instrument, is bold; the
			// holdings inside that group stay plain.
			return defaultFont.deriveFont(Font.BOLD);
		}

		return defaultFont.deriveFont(Font.PLAIN);
	}

	@Override
	public Color getTextColor(ManagedObject resultMo, boolean isSelected,
			boolean isExpanded, boolean isLeaf) {
		// red for unassigned group item and pink when selected
		Integer segmentId = resultMo.get(udSegmentField);
		Integer udGroupId = resultMo.get(userDefinedGroupField);
		Integer instrumentId = resultMo.get(instrumentField);
		
		// Red also covers an instrument row whose group id equals its segment id, even when that
		// segment is not found in moSet.
		if (isUnassignedGroup(resultMo) || (instrumentId != null && Utils.equals(segmentId, udGroupId))) {
			return isSelected ? Color.PINK : Color.RED;
		}

		// This check comes only after the unassigned rules, so red wins over blue for an
		// instrument that meets both.
		if (offPortfolioSecurity.isOffPortfolioSecurity(instrumentId)) {
			return isSelected ? Color.CYAN : Color.BLUE;
		}

		return isSelected ? Color.WHITE : Color.BLACK;
	}

	private boolean isUnassignedGroup(ManagedObject resultMo) {
		Integer segmentId = resultMo.get(udSegmentField);

		ManagedObject segmentMo = moSet.findMo(KeyBuilder.createSingle(
				UdSegmentType.INSTANCE, segmentId));
		
		// When the segment is not in moSet, the row is treated as outside the unassigned group.
		if (segmentMo != null) {
			Integer udGroupId = resultMo.get(userDefinedGroupField);
			Integer unassignedGroupId = segmentMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
			if (Utils.equals(unassignedGroupId, udGroupId)) {
				return true;
			}
		}

		return false;
	}

}
