/*
 * Price/income tab: a horizontal split with the result tree table and its toolbar on the left and
 * a price/income results panel on the right. The constructor only passes its arguments to
 * TabPanel. `createPanel` then builds the layout and fills the inherited `rightTreeTable` and
 * `resultsPanel` fields, returning this for chaining. The left tree uses the same stringifier and
 * off-portfolio renderer setup as the composition tab.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.RestitutionFIAClassifPanel;
import com.brabetor.attribtaux.client.restitution.fixedIncome.summarypanels.FixedIncomeResultsPanel;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.metamodel.results.SegmentableNodeStringifier;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

public class PriceIncomePanel extends TabPanel {

	public PriceIncomePanel(ObjectType tableObjectType, TableModelInstanceProvider techWrapper, Integer modelId, MoSet moSet, MoAccess moAccess, ObjectType resultObjectType, MoSelectionHandler treeTablesSelectionHandler, RestitutionFIAClassifPanel parentPanel) {
		super(tableObjectType, techWrapper, modelId, moSet, moAccess, resultObjectType, treeTablesSelectionHandler, parentPanel);
	}

	public PriceIncomePanel createPanel(boolean simulation, OpenFrameAction openFrameAction,
                          HierarchyManager hierarchyManager,
                          Set<Integer> offPortfolioAdditionalInstrumentIds, Integer portfId, Integer portfConfigId) {
		setLayout(new BorderLayout());

		// One stringifier serves both the node label and the group column, so the two show the
		// same text.
		final MoStringifier stringifier = new SegmentableNodeStringifier(result, descriptionHandler);

		UnassignedGroupItemRenderer itemRenderer = new UnassignedGroupItemRenderer(moSet, result, new OffPortfolioSecurityImpl(offPortfolioAdditionalInstrumentIds));
		// The boolean argument and the builder's defaults come from JMoTreeTableBuilder. Here the
		// builder sets the group column title from the result's user-defined group field and uses
		// the off-portfolio renderer for result rows.
		JTreeTableScrollPane treeScroll = JMoTreeTableBuilder.init(moSet, hierarchyManager, resultObjectType, true, descriptionHandler, treeTablesSelectionHandler)
				.setSpecificLabelStringifier(resultObjectType, stringifier)
				.addColumn(descriptionHandler.getName(result.getUserDefinedGroupField()), stringifier)
				.useObjectTypeRenderer(resultObjectType, itemRenderer)
				.getTreeTable();

		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// When the split is resized, 40% of the extra width goes to the left side and 60% to the
		// results panel.
		split.setResizeWeight(0.4d);
		split.setContinuousLayout(true);

        JPanel panel = new JPanel(new BorderLayout());
		panel.setName("PriceIncome.left"); //$NON-NLS-1$
		// The toolbar is built from the tree scroll pane even though only its right table is
		// placed in the layout below.
		panel.add(createToolbarAndMenu(simulation, treeScroll, openFrameAction, hierarchyManager), BorderLayout.NORTH);
		rightTreeTable = treeScroll.getRightTable();
		rightTreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The right table gets its own JScrollPane here instead of sitting inside the
		// JTreeTableScrollPane.
		panel.add(new JScrollPane(rightTreeTable), BorderLayout.CENTER);
		split.add(panel, JSplitPane.LEFT);

		// The results panel is tied to the same selection handler as the tree, along with the
		// portfolio and configuration ids.
		resultsPanel = FixedIncomeResultsPanel.initialisePriceIncome(portfId, portfConfigId, treeTablesSelectionHandler, moAccess);
		resultsPanel.setName("PriceIncome.right"); //$NON-NLS-1$
		split.add(resultsPanel, JSplitPane.RIGHT);
		// Sets the starting width of the left side to 250 pixels; the resize weight above governs
		// later resizing.
		split.setDividerLocation(250);

		add(split, BorderLayout.CENTER);
		return this;
	}

}
