/*
 * Builds the synthesis tab: a result tree table on the left and a fixed-income results panel on
 * the right, inside a horizontal split pane. createPanel must run before the inherited getters are
 * used, because it is the only place that assigns rightTreeTable and resultsPanel. The tree table
 * and the results panel share treeTablesSelectionHandler. The toolbar and popup menu come from the
 * base class, which wires the actions onto the same tree table.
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
import javax.swing.JToolBar;

public class SynthesisPanel extends TabPanel {

	public SynthesisPanel(ObjectType tableObjectType, TableModelInstanceProvider techWrapper, Integer modelId, MoSet moSet, MoAccess moAccess, ObjectType resultObjectType,
			MoSelectionHandler treeTablesSelectionHandler, RestitutionFIAClassifPanel parentPanel) {
		super(tableObjectType, techWrapper, modelId, moSet, moAccess, resultObjectType, treeTablesSelectionHandler, parentPanel);
	}

	public SynthesisPanel createPanel(boolean simulation, OpenFrameAction openFrameAction, HierarchyManager hierarchyManager, Set<Integer> offPortfolioAdditionalInstrumentIds,
			Integer portfId, Integer portfConfigId) {
		// Build the tree table
		setLayout(new BorderLayout());
		// One stringifier instance labels the result nodes and also fills the extra user-defined
		// group column, so both show the same text for a node.
		MoStringifier stringifier = new SegmentableNodeStringifier(result, descriptionHandler);
		// The renderer gets the off-portfolio instrument ids so it can treat those instruments
		// apart from the ones in the portfolio.
		UnassignedGroupItemRenderer itemRenderer = new UnassignedGroupItemRenderer(moSet, result, new OffPortfolioSecurityImpl(offPortfolioAdditionalInstrumentIds));
		JTreeTableScrollPane treeScroll = JMoTreeTableBuilder.init(moSet, hierarchyManager, resultObjectType, true, descriptionHandler,
				treeTablesSelectionHandler).setSpecificLabelStringifier(resultObjectType, stringifier)
				.addColumn(descriptionHandler.getName(result.getUserDefinedGroupField()), stringifier).useObjectTypeRenderer(resultObjectType, itemRenderer).getTreeTable();

		final JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		// A weight of 0.4 gives the left side 40% of any extra width when the split is resized;
		// the starting position comes from setDividerLocation below.
		split.setResizeWeight(0.4);
		split.setContinuousLayout(true);

		final JPanel panel = new JPanel(new BorderLayout());
		panel.setName("Synthesis.left");
		final JToolBar toolBar = createToolbarAndMenu(simulation, treeScroll, openFrameAction, hierarchyManager);
		panel.add(toolBar, BorderLayout.NORTH);
		// Only the right table of the tree scroll pane is shown, wrapped in a new scroll pane. The
		// toolbar built above still acts on that same table.
		rightTreeTable = treeScroll.getRightTable();
		rightTreeTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		panel.add(new JScrollPane(rightTreeTable), BorderLayout.CENTER);
		// "left" and "right" are the JSplitPane constraint strings that pick each component's
		// side.
		split.add(panel, "left");

		resultsPanel = FixedIncomeResultsPanel.initialise(portfId, portfConfigId, resultObjectType, treeTablesSelectionHandler, moAccess, false);
		resultsPanel.setName("Synthesis.right");

		split.add(resultsPanel, "right");

		// The divider is placed at 250 pixels, which overrides the proportional start for the
		// first display.
		split.setDividerLocation(250);

		add(split, BorderLayout.CENTER);
		// Returns this so the caller can construct and build the panel in one expression.
		return this;
	}

}
