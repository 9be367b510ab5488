/*
 * Lets the user pick shares for a static universe from a filterable table. The user then sends
 * them to the universe with an add button. A filter panel sits above the share table in a vertical
 * split, and the filter's refresh callback redraws the table. One selection handler links the
 * table to the add action. Calls about the universe id and composition refresh are forwarded to
 * the parent StaticUniversePanel.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.actions.AddToUniverseAction;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

/**
 * Panel used to show the list of all shares available to build up the Static
 * Universe.
 * 
 */
@SuppressWarnings({ "serial" })
public class AvailableEntitiesPanel extends JPanel {

	private final MoSet moSet;
	private final MoAccess moAccess;
	private final boolean isRightReadOnly;
	private final StaticUniversePanel mainPanel;
	// One instance is shared by the editor factory, the table and the add action, so the action
	// works on the rows selected in the table.
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	// Created in createLayout; the add button is built through it, so it also receives the
	// read-only flag.
	private JMoEditorFactory editorFactory;

	private JMoTable availableEntitiesTable;
	private AvailableEntitiesFilterPanel availableEntitiesFilterPanel;

	/**
	 * Constructor
	 * 
	 * @param moSet
	 *            {@link MoSet}
	 * @param moAccess
	 *            {@link MoAccess}
	 * @param isRightReadOnly
	 *            Indicates if the panel is read-only
	 * @param mainPanel
	 *            Parent panel
	 */
	public AvailableEntitiesPanel(MoSet moSet, MoAccess moAccess, boolean isRightReadOnly, StaticUniversePanel mainPanel) {
		super(new BorderLayout());
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.isRightReadOnly = isRightReadOnly;
		this.mainPanel = mainPanel;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.setName("availableEntitiesPanel");
		createLayout();
	}

	/**
	 * Gets the id of the current Static Universe.
	 */
	public Integer getManagementId() {
		return mainPanel.getManagementId();
	}

	/**
	 * Refreshes the Composition panel when modifying the list of Shares.
	 */
	public void refreshUniverseComposition() {
		mainPanel.refreshUniverseComposition();
	}

	/**
	 * Allows to unselect all rows of the shares available table
	 */
	public void clearSelection() {
		availableEntitiesTable.clearSelection();
	}

	// Resets filters in both modes as well as the table selection, so a reloaded universe starts
	// from the unfiltered list.
	void reInitialize() {
		availableEntitiesFilterPanel.clearFilters();
		availableEntitiesTable.clearSelection();
	}

	/**
	 * Builds the UI
	 */
	private void createLayout() {
		// The editor factory is built first because createAddToUniverseButtonPanel, reached
		// through createAvailableEntitiesPanel below, needs it.
		editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);
		// The filter panel must exist before the table, since the table builder takes it as its
		// filter. Its refresh callback can therefore run while the table field is still null, and
		// the check below skips the refresh in that case.
		availableEntitiesFilterPanel = new AvailableEntitiesFilterPanel(moSet, moAccess, () -> {
			if (availableEntitiesTable == null) {
				return;
			}
			availableEntitiesTable.refresh();
			availableEntitiesTable.repaint();
		});

		availableEntitiesFilterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fund.universe.analysis.management.universe.filters")));
		// The filter area gets the top 150 pixels of the vertical split, and the table with its
		// button sits below.
		final JSplitPane splitPane = GUISplitPanelBuilder.initVertical().setTop(availableEntitiesFilterPanel).setBottom(createAvailableEntitiesPanel())
				.setDividerLocation(150).getSplitPane();

		add(splitPane, BorderLayout.CENTER);
	}

	private JPanel createAvailableEntitiesPanel() {
		// Multiple selection lets one add action move several shares at once. Every row is passed
		// through availableEntitiesFilterPanel.accept before it is shown.
		availableEntitiesTable = JMoTableBuilder.init(PortfolioShareClassType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL,
						isRightReadOnly).addColumn(PortfolioShareClassType.PSH_CODE).addColumn(PortfolioShareClassType.NAME)
				.addColumn(PortfolioShareClassType.CURRENCY_ID).addColumn(PortfolioShareClassType.P_SHARE_TYPE_ID).setScrollable(true)
				.setSelectionMultiple(true).setFilter(availableEntitiesFilterPanel).getTable();
		availableEntitiesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		availableEntitiesTable.setName("availableEntitiesTable");

		// resize fixed columns width
		TableUtils.fixSizeColumn(availableEntitiesTable, 2, 100);
		// Indices 2 and 3, counted from zero in the column order above, are the currency and share
		// type columns, each fixed at 100 wide.
		TableUtils.fixSizeColumn(availableEntitiesTable, 3, 100);

		JScrollPane scrollPane = new JScrollPane(availableEntitiesTable);
		scrollPane.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("fund.universe.analysis.management.universe.available")));
		JPanel availableEntitiesPanel = new JPanel(new BorderLayout());

		availableEntitiesPanel.add(scrollPane, BorderLayout.CENTER);
		availableEntitiesPanel.add(createAddToUniverseButtonPanel(), BorderLayout.SOUTH);

		return availableEntitiesPanel;
	}

	private JPanel createAddToUniverseButtonPanel() {
		// The action receives this panel, whose public methods give it the universe id, the
		// composition refresh and selection clearing.
		JButton addToUniverseButton = editorFactory.getJButton(JButtonBuilder.init()
				.withAbstractAction(new AddToUniverseAction(moAccess, moSet, selectionHandler, isRightReadOnly, this)).withName("addToUniverseButton")
				.withIcon(IconsResource.getImageIcon("2downarrow.icon")));

		// Blank panels fill the grid cells on either side of the button.
		return GUIGridPanelBuilder.init().add(new JPanel()).add(addToUniverseButton).add(new JPanel()).getFilledPanel();
	}
}
