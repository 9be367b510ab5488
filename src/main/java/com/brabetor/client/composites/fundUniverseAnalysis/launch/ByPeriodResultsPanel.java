/*
 * Shows fund-universe-analysis results by period, with a tree of result objects on the left and a
 * table on the right. The table lists the result rows that match the node selected in the tree.
 * The incoming moSet is split into resultsMoSet, which holds every non-result type plus a filtered
 * set of results. Each tree selection refilters those results by period, currency, entity type,
 * entity and group. Callers can read and set the table model, precision, tree state and selected
 * entity; a new model rebuilds the table in place. Toolbar buttons open related classification,
 * portfolio, entity and valuation views, and each is shown only when the current selection carries
 * the ids it needs.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.client.actions.entities.OpenEntityActionBuilder;
import com.brabetor.client.actions.entities.OpenEntityValuationAction;
import com.brabetor.client.components.portfolio.PortfolioCharacteristicsAction;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.precision.PrecisionManager;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.actions.CollapseAllMoAction;
import com.brabetor.gui.mo.jtree.actions.ExpandAllMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTablePanel;
import com.brabetor.gui.mo.table.column.JMoTableButtonColumn;
import com.brabetor.gui.mo.table.column.JMoTableContainmentColumn;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.column.JMoTableEditableColumn;
import com.brabetor.gui.mo.table.column.JMoTableIconColumn;
import com.brabetor.gui.mo.table.filter.JMoFilterDialog;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

public class ByPeriodResultsPanel extends FUAResultsPanel {

	/**
	 * This handler tracks selection in the results table, while the inherited selectionHandler
	 * tracks the tree. Only table selection controls the reference buttons.
	 */
	private final MoSelectionHandler resultsSelectionHandler = new MoSelectionHandler();
	/**
	 * Feeds the table: all non-result objects of moSet plus only the result rows that match the
	 * tree selection.
	 */
	protected MoSet resultsMoSet;

	private HierarchyManager hierarchyManager;
	private JMoTree resultsTree;
	private JMoTablePanel resultsTable;
	private PrecisionManager precisionManager;
	private TableModelChangesListener tableModelChangesListener;
	private JPanel resultTablePanel;

	public ByPeriodResultsPanel(MoSet moSet, boolean isOutsourced, MoAccess moAccess, TechWrapper techWrapper) {
		this.moSet = moSet;
		this.isOutsourced = isOutsourced;
		this.moAccess = moAccess;
		this.techWrapper = techWrapper;

		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		// Starts with the default table model for result objects; setModelId later replaces it.
		this.modelId = techWrapper.getDefaultTableModelInstance(FUAResultsType.INSTANCE);

		// The results set must exist before createLayout builds the table on it, and listeners are
		// registered only after the tree and table exist.
		loadResultsMoset();
		createLayout();
		registerListeners();
		initDefaultValues();
		setName("byPeriodResultsPanel");
	}

	private void loadResultsMoset() {
		final MoSetBuilder builder = MoSetBuilder.init();

		// Every contained type except results is copied as is; results are added separately by
		// reloadResults.
		for (ObjectType objectType : moSet.getContainedTypes()) {
			if (!FUAResultsType.INSTANCE.equals(objectType)) {
				builder.addAll(moSet.getAll(objectType));
			}
		}
		resultsMoSet = builder.getMoSet();
		reloadResults();
	}

	/**
	 * Method which reloads the stored results.
	 */
	private void reloadResults() {

		MoList resultMos = new MoList();
		final ManagedObject selectedShareOrSectorMo = selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
		// With no tree selection, resultMos stays empty and the table shows no rows.
		if (selectedShareOrSectorMo != null) {
			// A row is kept only when all five fields equal the selected node's values. For
			// example, a node with period 3, currency 1 and entity 12 keeps only rows with period
			// 3, currency 1 and entity 12 that also match its entity type and group.
			resultMos = moSet.getAll(FUAResultsType.INSTANCE, new AndFilter(new MoFilter[] {
					new MoFieldFilter(FUAResultsType.PERIOD_ID, selectedShareOrSectorMo.get(FUAResultsType.PERIOD_ID)), new MoFieldFilter(
							FUAResultsType.CURRENCY_ID, selectedShareOrSectorMo.get(FUAResultsType.CURRENCY_ID)), new MoFieldFilter(
							FUAResultsType.ENTITY_TYPE_ID, selectedShareOrSectorMo.get(FUAResultsType.ENTITY_TYPE_ID)), new MoFieldFilter(
							FUAResultsType.ENTITY_ID, selectedShareOrSectorMo.get(FUAResultsType.ENTITY_ID)), new MoFieldFilter(
							FUAResultsType.UD_GROUP_ID, selectedShareOrSectorMo.get(FUAResultsType.UD_GROUP_ID)) }));
		}

		// Replaces only the result-type contents of resultsMoSet, leaving the other copied types
		// untouched.
		resultsMoSet.reset(FUAResultsType.INSTANCE, resultMos);
	}

	/**
	 * Adds a listener on top of the base class listeners so that each tree selection refilters the
	 * table's rows.
	 */
	protected void registerListeners() {
		super.registerListeners();
		selectionHandler.addListener(FUAResultsType.INSTANCE, new MoSingleSelectionListener() {
			@Override
			public void moSelected(final ManagedObject resultsMo) {
				reloadResults();
			}
		});
	}

	@Override
	void setModelId(Integer modelId) {

		// Selecting the already active model rebuilds nothing.
		if (IntegerUtils.equals(this.modelId, modelId)) {
			return;
		}

		this.modelId = modelId;
		// The old table is removed, and a new one is built with the new model over the same
		// resultsMoSet. The last tree selection is then applied again to the handler and the tree.
		resultTablePanel.removeAll();
		createResultTableScrollPane();
		setSelectedEntity(selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE));
		// repaint
		this.revalidate();
		// The swapped component is revalidated, updated and repainted so it is laid out and shown.
		this.updateUI();
		this.repaint();
	}

	/**
	 * Tree state, precision and selected entity accessors let a caller capture this panel's view
	 * and restore it later.
	 */
	JMoTreeState getTreeState() {
		return resultsTree.getCurrentState();
	}

	void setTreeState(JMoTreeState state) {
		state.apply(resultsTree);
	}

	int getPrecision() {
		return precisionManager.getPrecision().getPrecision();
	}

	void setPrecision(int precision) {
		precisionManager.applyPrecision(precision);
	}

	ManagedObject getSelectedEntity() {
		return selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
	}

	/**
	 * Null clears the result selection in both the handler and the tree; otherwise both are forced
	 * onto the given object.
	 */
	void setSelectedEntity(ManagedObject entityMo) {
		if (entityMo == null) {
			selectionHandler.clearSelection(FUAResultsType.INSTANCE);
			resultsTree.clearSelection();
		} else {
			selectionHandler.forceSelect(entityMo);
			resultsTree.selectNode(entityMo);
		}
	}

	/**
	 * Resetting the hierarchy rebuilds the tree's structure from moSet before it is revalidated.
	 */
	void refreshTable() {
		hierarchyManager.reset();
		resultsTree.revalidate();
	}

	private void createLayout() {
		this.add(createFiltersPanel(), BorderLayout.NORTH);
		this.add(createResutsTablePanel(), BorderLayout.CENTER);
	}

	private JPanel createResutsTablePanel() {
		final JPanel resutsTablePanel = new JPanel(new BorderLayout());

		final JToolBar toolBar = new JToolBar();
		resutsTablePanel.add(toolBar, BorderLayout.NORTH);

		resutsTablePanel.add(createTablesPanel(), BorderLayout.CENTER);
		// Toolbar actions are added after the tables panel because they need resultsTree and
		// precisionManager, which are created there.
		createAdditionalToolbarActions(toolBar);

		return resutsTablePanel;
	}

	private JComponent createTablesPanel() {
		// Lets the table's model chooser read the current model id and route a new choice to
		// setModelId.
		tableModelChangesListener = new TableModelChangesListener() {
			public Integer getCurrentModelId() {
				return modelId;
			}

			public void newModelSelected(ObjectType tableType, Integer newModelId) {
				setModelId(newModelId);
			}
		};

		// A precision change only re-renders the current table; the table is not rebuilt.
		precisionManager = new PrecisionManager(new PrecisionManager.ApplyPrecisionFunctor() {
			public void apply() {
				resultsTable.getTable().revalidate();
				resultsTable.getTable().updateUI();
				resultsTable.getTable().repaint();
			}
		});

		// This container is kept in a field so setModelId can swap the table inside it without
		// touching the split pane.
		resultTablePanel = new JPanel(new BorderLayout());
		createResultTableScrollPane();

		return GUISplitPanelBuilder.initHorizontal().setLeft(createResultsTreePanel()).setRight(resultTablePanel).getSplitPane();

	}

	private JComponent createResultsTreePanel() {
		// The tree's hierarchy is built over the full moSet, not resultsMoSet.
		hierarchyManager = createHierarchyManager(moSet);

		// The tree shares selectionHandler with the filtering and toolbar listeners, draws result
		// nodes with FUResultRenderer and hides its root.
		final JMoTreePanel treePanel = JMoTreeBuilder.init(new DefaultMoTreeModel(hierarchyManager), moSet, selectionHandler, descriptionHandler,
				false).useObjectTypeRenderer(FUAResultsType.INSTANCE, new FUResultRenderer()).setRootAsNotVisible().getTreePanel();

		resultsTree = treePanel.getTree();
		resultsTree.setName("resultsTree");
		final JPanel resultsTreePanel = new JPanel(new BorderLayout());
		resultsTreePanel.add(new JScrollPane(resultsTree), BorderLayout.CENTER);

		JComponentUtils.resizeComponent(resultsTreePanel, new Dimension(200, 200));

		return resultsTreePanel;
	}

	private void createResultTableScrollPane() {
		// The table uses its own selection handler, the current model id and precision, and has
		// header sorting turned off.
		resultsTable = TableModelBuilderFactory
				.initTable(FUAResultsType.INSTANCE, techWrapper, modelId, tableModelChangesListener, resultsSelectionHandler, resultsMoSet, moAccess,
						false).useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
				.setPrecision(precisionManager.getPrecision()).setSortable(false).getJMoTablePanelWithFilter(JMoFilterDialog.ParentProvider.NULL);

		// Row comparables are installed on the newly built table, so each rebuild by setModelId
		// gets them again.
		sortTable();

		resultTablePanel.add(new JScrollPane(resultsTable.getTable()), BorderLayout.CENTER);
	}

	private void createAdditionalToolbarActions(JToolBar toolBar) {
		toolBar.add(new CollapseAllMoAction(resultsTree)).setName("collapseAllButton");
		toolBar.add(new ExpandAllMoAction(resultsTree)).setName("expandAllButton");
		toolBar.add(precisionManager.getMorePrecisionAction()).setName("morePrecisionButton");
		toolBar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecisionButton");

		toolBar.addSeparator();

		// Like the other action buttons, it starts hidden and is shown by the selection listeners
		// below.
		final JButton viewClassificationButton = toolBar.add(new FUAOpenClassificationGroupFrameAction(selectionHandler, moAccess));
		viewClassificationButton.setVisible(false);
		viewClassificationButton.setName("viewClassificationButton");

		final PortfolioCharacteristicsAction viewPortfolioAction = PortfolioCharacteristicsAction.Builder.initialise(moAccess)
				.withFunctor(new PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor() {
					@Override
					public ManagedObject getPortfolioMo() {
						// The portfolio is found in two hops, from the result's ENTITY_ID to its
						// share class and from the share class's PORTF_ID to the portfolio. With
						// no selection or no entity id, the result is null.
						final ManagedObject resultMo = selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
						if (resultMo != null) {
							if (resultMo.get(FUAResultsType.ENTITY_ID) != null) {
								final ManagedObject shareMo = MoLinkUtils.findTargetMo(resultMo, FUAResultsType.ENTITY_ID,
										PortfolioShareClassType.INSTANCE, moSet);
								return MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, moSet);
							}
						}
						return null;
					}
				}).getAction();

		final OpenEntityActionBuilder.OpenEntityAction openEntityAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler, FUAResultsType.INSTANCE, moAccess)
				.withEntityTypeField(FUAResultsType.ENTITY_TYPE_ID).withEntityIdField(FUAResultsType.ENTITY_ID).get();

		final OpenEntityValuationAction openEntityValuationAction = new OpenEntityValuationAction(moSet, selectionHandler, FUAResultsType.INSTANCE,
				FUAResultsType.ENTITY_TYPE_ID, FUAResultsType.ENTITY_ID, moAccess, new FUAValuationDateProvider());
		final JButton viewPortfolioButton = toolBar.add(viewPortfolioAction);

		viewPortfolioButton.setVisible(false);
		viewPortfolioButton.setName("viewPortfolioButton");

		final JButton openEntityButton = toolBar.add(openEntityAction);

		openEntityButton.setVisible(false);
		openEntityButton.setName("openEntityButton");

		final JButton openEntityValuationButton = toolBar.add(openEntityValuationAction);

		openEntityValuationButton.setVisible(false);
		openEntityValuationButton.setName("openEntityValuationButton");
		openEntityValuationButton.setEnabled(true);

		// The reference variants also read REFERENCE_TYPE_ID and REFERENCE_ID from the selected
		// result.
		final OpenEntityActionBuilder.OpenEntityAction openReferenceAction = OpenEntityActionBuilder.init(this, moSet, selectionHandler, FUAResultsType.INSTANCE, moAccess)
				.withEntityTypeField(FUAResultsType.ENTITY_TYPE_ID).withEntityIdField(FUAResultsType.ENTITY_ID)
				.withReferenceField(FUAResultsType.REFERENCE_TYPE_ID, FUAResultsType.REFERENCE_ID).get();

		final OpenEntityValuationAction openReferenceValuationAction = new OpenEntityValuationAction(moSet, selectionHandler, FUAResultsType.INSTANCE,
				FUAResultsType.ENTITY_TYPE_ID, FUAResultsType.ENTITY_ID, FUAResultsType.REFERENCE_TYPE_ID, FUAResultsType.REFERENCE_ID, moAccess,
				new FUAValuationDateProvider());

		final JButton openReferenceButton = toolBar.add(openReferenceAction);

		openReferenceButton.setVisible(false);
		openReferenceButton.setName("openReferenceButton");

		final JButton openReferenceValuationButton = toolBar.add(openReferenceValuationAction);

		openReferenceValuationButton.setVisible(false);
		openReferenceValuationButton.setEnabled(true);
		openReferenceValuationButton.setName("openReferenceValuationButton");

		selectionHandler.addListener(FUAResultsType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject fuaResultMo) {
				// Tree selection shows the classification button only for non-outsourced analyses.
				// The portfolio, entity and valuation buttons need a selected result with an
				// ENTITY_ID.
				viewClassificationButton.setVisible(fuaResultMo != null && !isOutsourced);
				viewPortfolioButton.setVisible(fuaResultMo != null && fuaResultMo.get(FUAResultsType.ENTITY_ID) != null);
				openEntityButton.setVisible(fuaResultMo != null && fuaResultMo.get(FUAResultsType.ENTITY_ID) != null);
				openEntityValuationButton.setVisible(fuaResultMo != null && fuaResultMo.get(FUAResultsType.ENTITY_ID) != null);
			}
		});

		// Table row selection controls the reference buttons, which need the selected row to carry
		// a REFERENCE_ID.
		resultsSelectionHandler.addListener(FUAResultsType.INSTANCE, new MoSingleSelectionListener() {
			public void moSelected(final ManagedObject fuaResultMo) {
				openReferenceButton.setVisible(fuaResultMo != null && fuaResultMo.get(FUAResultsType.REFERENCE_ID) != null);
				openReferenceValuationButton.setVisible(fuaResultMo != null && fuaResultMo.get(FUAResultsType.REFERENCE_ID) != null);
			}
		});

	}

	private void sortTable() {
		final JMoTable table = resultsTable.getTable();
		// Every column is visited, but only default columns are changed; the other column kinds
		// are left as they are.
		for (int i = 0; i < table.getColumnCount(); i++) {
			final Column column = table.getColumn(i);
			column.visit(new Column.ColumnVisitor() {

				@Override
				public void acceptButtonColumn(JMoTableButtonColumn column) {
				}

				@Override
				public void acceptContainmentColumn(JMoTableContainmentColumn column) {
				}

				@Override
				public void acceptDefaultColumn(JMoTableDefaultColumn column) {
					// Rows whose PERIOD_ID equals their FREQUENCY_ID compare as
					// DateUtils.MIN_DATE, and all other rows compare by END_DATE. For example, a
					// row with period 4 and frequency 4 gets MIN_DATE, while a row with period 5
					// and frequency 4 gets its end date.
					column.setProvider(new MoComparableProvider() {

						@Override
						public Comparable get(ManagedObject mo, ReadOnlyMoSet moSet, MoDescriptionHandler descriptionHandler) {

							final Integer periodId = mo.get(FUAResultsType.PERIOD_ID);
							final Integer frequencyId = mo.get(FUAResultsType.FREQUENCY_ID);
							final Date calculDate = mo.get(FUAResultsType.END_DATE);

							if (IntegerUtils.equals(periodId, frequencyId)) {
								return DateUtils.MIN_DATE;
							}

							return calculDate;
						}
					});

				}

				@Override
				public void acceptEditableColumn(JMoTableEditableColumn column) {
				}

				@Override
				public void acceptIconColumn(JMoTableIconColumn column) {
				}
			});
		}
	}
}
