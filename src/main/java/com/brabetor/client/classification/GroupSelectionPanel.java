/*
 * Panel showing the group hierarchy as a tree built from the HierarchyManager and the MoSet, with
 * selection events sent to the given MoSelectionHandler. UdGroupType nodes use a custom renderer:
 * an open or closed icon that follows the expanded state, and an italic font for the unassigned,
 * cash and aggregated groups named by the selected segment. selectGroup looks a group up by id in
 * the MoSet and selects its node in the tree.
 */
package com.brabetor.client.classification;

import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class GroupSelectionPanel extends JPanel {

	private final MoSet moSet;
	private final JMoTreePanel treePanel;

	public GroupSelectionPanel(ManagedObject selectedClassifMo,
			HierarchyManager hierarchyManager,
			MoDescriptionHandler descriptionHandler,
			MoSelectionHandler selectionHandler, MoSet moSet) {
		super(new BorderLayout());
		this.moSet = moSet;

		// Only UdGroupType nodes get the custom renderer; other object types keep the builder's
		// default rendering.
		treePanel = JMoTreeBuilder
				.init(new DefaultMoTreeModel(hierarchyManager), moSet,
						selectionHandler, descriptionHandler, true)
				.useObjectTypeRenderer(UdGroupType.INSTANCE,
						createRenderer(selectedClassifMo)).getTreePanel();

		add(treePanel, BorderLayout.CENTER);
	}

	public void selectGroup(Integer groupId) {
		// Returns early when there is no id or no tree, so callers may pass a null group id.
		if ((groupId == null) || (treePanel == null)) {
			return;
		}

		ManagedObject udGroupMo = moSet.findMo(KeyBuilder.createSingle(
				UdGroupType.INSTANCE, groupId));
		// An id with no matching group in the set leaves the current tree selection as it is.
		if (udGroupMo == null)
			return;

		treePanel.selectNode(udGroupMo);
	}

	/**
	 * The three special group ids are read once, when the renderer is built, so later edits to the
	 * segment object do not change which nodes are italic.
	 */
	private JMoTreeBuilder.ItemRenderer createRenderer(ManagedObject selectedClassifMo) {
		// TODO : table de classification et TreeModel pour avoir le vrai
		// noeud virtuel
		final Integer unassignedGroupId = selectedClassifMo == null ? null
				: (Integer) selectedClassifMo.get(UdSegmentType.UNASSIGNED_GROUP_ID);
		final Integer cashGroupId = selectedClassifMo == null ? null
				: (Integer) selectedClassifMo.get(UdSegmentType.CASH_GROUP_ID);
		final Integer aggregatedGroupId = selectedClassifMo == null ? null
				: (Integer) selectedClassifMo.get(UdSegmentType.AGGREGATED_GROUP_ID);

		JMoTreeBuilder.ItemRenderer renderer = new JMoTreeBuilder.ItemRenderer() {
			@Override
			public Color getTextColor(ManagedObject managedObject,
					boolean selected, boolean expanded, boolean leaf) {
				return null;
			}

			@Override
			public ImageIcon getIcon(ManagedObject managedObject,
					boolean selected, boolean expanded, boolean leaf) {
				// Icon depends only on the expanded flag, so leaves and inner nodes look alike.
				if (expanded) {
					return ClassificationIcons.UD_GROUP_OPENED_ICON;
				}

				return ClassificationIcons.UD_GROUP_CLOSED_ICON;
			}

			@Override
			public Font getFont(Font defaultFont, ManagedObject udGroupMo,
					boolean selected, boolean expanded, boolean leaf) {
				Integer udGroupId = udGroupMo.get(UdGroupType.ID);

				// Example: if the segment's CASH_GROUP_ID is 7, the group whose ID is 7 is drawn
				// in italic and the others in the default font.
				if (Utils.equals(unassignedGroupId, udGroupId)
						|| Utils.equals(cashGroupId, udGroupId)
						|| Utils.equals(aggregatedGroupId, udGroupId)) {
					return defaultFont.deriveFont(Font.ITALIC);
				}

				return defaultFont;
			}
		};
		return renderer;
	}
}
