/*
 * Builds a Swing panel that shows risk ampere results as a fixed tree table under a bold total
 * root, or a "no results" label when there are none. Each call to refreshResultsView clears the
 * panel and rebuilds the tree, the toolbar and the popup menus from the shared MoSet and the
 * current table model, risk type and floor. The fields set by that call, together with the
 * selection handler's last selected result, feed every series, sector and securities action, so
 * these actions read the current selection when they run. Changing the table model or the risk
 * type captures the tree's state, rebuilds the view and applies the state to the new tree.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.classif.OpenClassificationGroupFrameAction;
import com.brabetor.client.framemanager.types.SecuritiesContext;
import com.brabetor.client.framemanager.types.ViewSeriesContextProvider;
import com.brabetor.client.risk.ampere.restitution.viewSeries.ViewSeriesMoAction;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.comparators.MoStringifierComparator;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.RiskAmpereResultType;
import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTrackingErrorResultTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

/**
 * Holds the inputs needed to rebuild the view, so the model selector and the risk combo can
 * trigger a rebuild without asking the caller again.
 */
class RiskAmpereResultsTreePanel extends JPanel {

	private static final boolean HAS_RESULTS = true;
	private static final boolean IS_COPYABLE = true;
	private static final boolean IS_EXPORTABLE = true;
	private final MoSet moSet;
	private final Integer rootId;
	private final TechWrapper techWrapper;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final MoSelectionHandler selectionHandler;
	private final ObjectType modelType;
	private final ResultTableModelChangesListener resultTableModelChangesListener;
	private final MoFilter effectTypeFilter;
	private final RiskTypeColumnFilter columnFilter;
	/**
	 * Starts as the tech wrapper's default instance for modelType and is replaced when another
	 * table model is chosen; every tree build and securities context reads it.
	 */
	private Integer currentModelId;
	/**
	 * Stays null until the first build that finds sub-roots; later builds replace it, and
	 * getFirstColumnSize reads the old one before that happens.
	 */
	private JTreeTableScrollPane resultTreeTable;
	private Integer portfolioId;
	private Integer configId;
	private Date resultsCalculDate;
	/**
	 * Copy of the risk type last passed to refreshResultsView; initComponentState reads it, while
	 * live lookups go through columnFilter.
	 */
	private SecuritiesContext.RiskTypeItem riskTypeItem;
	private Date theoricalCalculDate;
	/**
	 * One floor object shared by the tree builder and the floor text field, so a value typed into
	 * the field reaches the rendered tree without a rebuild.
	 */
	private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();
	private JComboBox riskComboBox;
	private JMenu viewSeriesMenu;

	/**
	 * Only stores collaborators and the default model id; nothing is added to the panel until
	 * refreshResultsView is called.
	 */
	RiskAmpereResultsTreePanel(ObjectType modelType, MoFilter effectTypeFilter, Integer rootId, MoSet moSet,
							   TechWrapper techWrapper, MoAccess moAccess) {
		super(new BorderLayout());
		this.moSet = moSet;
		this.rootId = rootId;
		this.techWrapper = techWrapper;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.moAccess = moAccess;
		this.effectTypeFilter = effectTypeFilter;
		this.modelType = modelType;

		this.currentModelId = techWrapper.getDefaultTableModelInstance(modelType);
		this.resultTableModelChangesListener = new ResultTableModelChangesListener();
		this.selectionHandler = new MoSelectionHandler();
		this.columnFilter = new RiskTypeColumnFilter();
	}

	/**
	 * Rebuilds the whole panel: stores the context fields first because the actions and the combo
	 * rebuild read them back, then clears all children so a repeat call replaces the old tree
	 * instead of stacking a second one.
	 */
	void refreshResultsView(boolean hasResults, Integer portfolioId, Integer configId, Date resultsCalculDate,
							SecuritiesContext.RiskTypeItem riskTypeItem, Date theoricalCalculDate) {
		this.portfolioId = portfolioId;
		this.configId = configId;
		this.resultsCalculDate = resultsCalculDate;
		this.riskTypeItem = riskTypeItem;
		this.theoricalCalculDate = theoricalCalculDate;
		// The column filter must hold the new risk type before the tree is built, because the tree
		// uses it to pick columns and the securities contexts read the risk type from it.
		this.columnFilter.setRiskTypeItem(riskTypeItem);

		removeAll();

		if (hasResults) {
			viewSeriesMenu = new JMenu(ATRResource.getString("risk.ampere.intermediate.result"));
			viewSeriesMenu.add(createViewExAnteSeriesAction());
			viewSeriesMenu.add(createViewExPostSeriesAction());
			viewSeriesMenu.add(createViewReconciliationSeriesAction());
			// The series menu is enabled only for a selected result that carries an effect type
			// id; with no selection or a node without an effect it is disabled.
			selectionHandler.addListener(RiskAmpereResultType.INSTANCE, (MoSingleSelectionListener) mo -> viewSeriesMenu.setEnabled((mo != null) && (mo.get(RiskAmpereResultType.EFFECT_TYPE_ID) != null)));

			// Sub-roots are results with no parent but with an effect type; they become the direct
			// children of the total root in createHierarchyManager.
			MoList subRootMos = moSet.getAll(RiskAmpereResultType.INSTANCE, new AndFilter(new IsNullFilter(RiskAmpereResultType.PARENT_ID), new IsNotNullFilter(RiskAmpereResultType.EFFECT_TYPE_ID)));
			// With results but no sub-roots, the method returns here, so the panel is left with no
			// children and revalidate is not reached.
			if (subRootMos.isEmpty()) {
				return;
			}
			// Read before resultTreeTable is reassigned, so a rebuild keeps the width of the
			// previous first column; the first build gets 220.
			int firstColSize = getFirstColumnSize();
			resultTreeTable = TableModelBuilderFactory.initTree(modelType, techWrapper, currentModelId, moSet, createHierarchyManager(subRootMos), selectionHandler, resultTableModelChangesListener, moAccess)
					.asFixedTree()
					.setFloor(floor)
					.setNodeNameField(new ResultNodeStringifier())
					.setColumnFiltering(columnFilter)
					.setColumnsRenderer(new RendererParameters())
					.setItemRenderer(new ItemRenderer())
					.useExcelFunctionalities(HAS_RESULTS, IS_COPYABLE, ATRFormat.getInstance().getExcelDecimalSeparator())
					.addMenuItem(createViewSecuritiesAction(portfolioId, configId, resultsCalculDate))
					.addMenuItem(createViewSectorAction())
					.addMenu(viewSeriesMenu)
					.getJMoTreeTable();
			// Applies the saved width to column 0 of the fixed left table, for example 220 on the
			// first build.
			TableUtils.resizeColumn(resultTreeTable.getLeftTable(), 0, firstColSize);
			// Both the fixed left table and the scrolling right table get the listener, so a
			// double-click on either part of a row opens the securities view.
			resultTreeTable.getLeftTable().addMouseListener(new DoubleClickViewSecuritiesMouseListener());
			resultTreeTable.getRightTable().addMouseListener(new DoubleClickViewSecuritiesMouseListener());


			// The toolbar starts from the new tree's default toolbar, so it can only be built
			// after resultTreeTable is assigned above.
			add(createToolbar(portfolioId, configId, resultsCalculDate), BorderLayout.NORTH);
			add(resultTreeTable, BorderLayout.CENTER);
		} else {
			// Without results, only a label is shown at the top with a 10 pixel inset on the top
			// and left.
			add(GUIGridPanelBuilder.init().add(new JLabel(ATRResource.getString("noResultsFound")), new Insets(10, 10, 0, 0)).getFilledPanel(), BorderLayout.NORTH);
		}
		revalidate();
	}

	/**
	 * The provider reads the last selected result each time the action asks for it; both methods
	 * return null when nothing is selected or the result has no user-defined group.
	 */
	private OpenClassificationGroupFrameAction createViewSectorAction() {
		OpenClassificationGroupFrameAction.GroupProvider groupProvider = new OpenClassificationGroupFrameAction.GroupProvider() {
			@Override
			public Integer getClassifId() {
				ManagedObject selectedMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedMo == null || selectedMo.get(RiskAmpereResultType.UD_GROUP_ID) == null) {
					return null;
				}
				// The classification id handed to the frame is the result's segment id, taken only
				// once a group id is known to be present.
				return selectedMo.get(RiskAmpereResultType.UD_SEGMENT_ID);
			}

			@Override
			public Integer getUdGroupId() {
				ManagedObject selectedMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedMo == null || selectedMo.get(RiskAmpereResultType.UD_GROUP_ID) == null) {
					return null;
				}
				return selectedMo.get(RiskAmpereResultType.UD_GROUP_ID);
			}
		};
		return new OpenClassificationGroupFrameAction(moAccess, groupProvider);
	}

	/**
	 * Ex-ante series use the selected result's ex-ante begin and end dates as the period, and flag
	 * tracking error only when the panel shows the tracking error table type.
	 */
	private ViewSeriesMoAction createViewExAnteSeriesAction() {
		ViewSeriesContextProvider provider = new ViewSeriesContextProvider() {
			@Override
			public ManagedObject getPortfolioMo() {
				// The portfolio is looked up in the shared MoSet by the id stored at the last
				// refresh, so it changes with each refreshResultsView call.
				return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
			}

			@Override
			public Integer getConfigId() {
				return configId;
			}

			@Override
			public Date getBeginDate() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.BEGIN_DATE_EX_ANTE);
				}
				return null;
			}

			@Override
			public Date getCalculDate() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.END_DATE_EX_ANTE);
				}
				return null;
			}

			@Override
			public Integer getGroupId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.UD_GROUP_ID);
				}
				return null;
			}

			@Override
			public CalculMethod getCalculMethod() {
				return CalculMethod.EX_ANTE;
			}

			@Override
			public boolean isTrackingError() {
				/* True if Ex-Ante series for tracking error table model is requested */
				return RiskAmpereTrackingErrorResultTableType.INSTANCE.equals(modelType);
			}

			@Override
			public Integer getEffectTypeId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID);
				}
				return null;
			}

			@Override
			public String getEffectTypeName() {
				// Uses getEffectTypeId, so the effect's name follows the current selection; the
				// key is built even when no result is selected.
				ManagedObject effectMo = moSet.findMo(KeyBuilder.createSingle(TRiskAmpereEffectType.INSTANCE, getEffectTypeId()));
				return TypeStringifiers.getStringifier(TRiskAmpereEffectType.INSTANCE).toString(effectMo, moSet);
			}

			@Override
			public String getName() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					// The menu label embeds the effect name of the selected result, or an empty
					// string when there is no selection or no effect type.
					return ATRResource.getMessage("risk.ampere.view.serie.ex.ante", getEffectName(selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID)));
				}
				return ATRResource.getMessage("risk.ampere.view.serie.ex.ante", "");
			}
		};

		return new ViewSeriesMoAction(provider, moAccess, selectionHandler);
	}

	/**
	 * Ex-post series start at the selected result's ex-post begin date but end at
	 * theoricalCalculDate from the last refresh, not at a date taken from the result.
	 */
	private ViewSeriesMoAction createViewExPostSeriesAction() {
		ViewSeriesContextProvider provider = new ViewSeriesContextProvider() {
			@Override
			public ManagedObject getPortfolioMo() {
				return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
			}

			@Override
			public Integer getConfigId() {
				return configId;
			}

			@Override
			public Date getBeginDate() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.BEGIN_DATE_EX_POST);
				}
				return null;
			}

			@Override
			public Date getCalculDate() {
				return theoricalCalculDate;
			}

			@Override
			public Integer getGroupId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.UD_GROUP_ID);
				}
				return null;
			}

			@Override
			public CalculMethod getCalculMethod() {
				return CalculMethod.EX_POST;
			}

			@Override
			public boolean isTrackingError() {
				/* True if Ex-Post series for tracking error table model is requested */
				return RiskAmpereTrackingErrorResultTableType.INSTANCE.equals(modelType);
			}

			@Override
			public Integer getEffectTypeId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID);
				}
				return null;
			}

			@Override
			public String getEffectTypeName() {
				ManagedObject effectMo = moSet.findMo(KeyBuilder.createSingle(TRiskAmpereEffectType.INSTANCE, getEffectTypeId()));
				return TypeStringifiers.getStringifier(TRiskAmpereEffectType.INSTANCE).toString(effectMo, moSet);
			}

			@Override
			public String getName() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return ATRResource.getMessage("risk.ampere.view.serie.ex.post", getEffectName(selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID)));
				}
				return ATRResource.getMessage("risk.ampere.view.serie.ex.post", "");
			}
		};

		return new ViewSeriesMoAction(provider, moAccess, selectionHandler);
	}

	/**
	 * Reconciliation series use the ex-ante begin date with theoricalCalculDate as the end and
	 * request CalculMethod.ALL.
	 */
	private ViewSeriesMoAction createViewReconciliationSeriesAction() {
		ViewSeriesContextProvider provider = new ViewSeriesContextProvider() {
			@Override
			public ManagedObject getPortfolioMo() {
				return moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
			}

			@Override
			public Integer getConfigId() {
				return configId;
			}

			@Override
			public Date getBeginDate() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.BEGIN_DATE_EX_ANTE);
				}
				return null;
			}

			@Override
			public Date getCalculDate() {
				return theoricalCalculDate;
			}

			@Override
			public Integer getGroupId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.UD_GROUP_ID);
				}
				return null;
			}

			@Override
			public CalculMethod getCalculMethod() {
				return CalculMethod.ALL;
			}

			@Override
			public boolean isTrackingError() {
				/* True if Reconciliation series for tracking error table model is requested */
				return RiskAmpereTrackingErrorResultTableType.INSTANCE.equals(modelType);
			}

			@Override
			public Integer getEffectTypeId() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID);
				}
				return null;
			}

			@Override
			public String getEffectTypeName() {
				ManagedObject effectMo = moSet.findMo(KeyBuilder.createSingle(TRiskAmpereEffectType.INSTANCE, getEffectTypeId()));
				return TypeStringifiers.getStringifier(TRiskAmpereEffectType.INSTANCE).toString(effectMo, moSet);
			}

			@Override
			public String getName() {
				ManagedObject selectedResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (selectedResultMo != null) {
					return ATRResource.getMessage("risk.ampere.view.serie.reconciliation", getEffectName(selectedResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID)));
				}
				return ATRResource.getMessage("risk.ampere.view.serie.reconciliation", "");
			}
		};

		return new ViewSeriesMoAction(provider, moAccess, selectionHandler);
	}

	/**
	 * Turns an effect type id into a display name with a visitor over the effect types; a null id
	 * gives an empty string, so the series labels still format.
	 */
	private String getEffectName(Integer effectTypeId) {
		if (effectTypeId == null) {
			return "";
		}
		EffectTypeVisitor effectTypeVisitor = new EffectTypeVisitor();
		TRiskAmpereEffectType.visit(effectTypeId, effectTypeVisitor);
		return effectTypeVisitor.getName();
	}

	/**
	 * Adds the securities button and the risk and floor controls after a separator on the tree's
	 * own toolbar.
	 */
	private JToolBar createToolbar(Integer portfolioId, Integer configId, Date resultsCalculDate) {
		JToolBar toolBar = resultTreeTable.getDefaultTreeToolBar();
		toolBar.addSeparator();
		toolBar.add(createViewSecuritiesButton(portfolioId, configId, resultsCalculDate));
		toolBar.add(createRiskTypeComboAndFloorTextBox());
		return toolBar;
	}

	/**
	 * Places the risk combo and, after glue, the floor label, the floor field and the unit label
	 * in one row.
	 */
	private JPanel createRiskTypeComboAndFloorTextBox() {
		return GUIGridPanelBuilder.init()
				.add(createRiskTypeComboBox(), new Insets(0, 10, 0, 0))
				.add((JComponent) Box.createGlue(), new Insets(0, 0, 0, 0))
				.add(new JLabel(ATRResource.getString("stringifier.floor")), new Insets(0, 10, 0, 0))
				.add(createFloorGUINumericField(), new Insets(0, 5, 0, 0))
				.add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(5, 5, 5, 5))
				.getPanel();
	}

	/**
	 * The floor takes effect only when Enter is pressed: the field validates its input, its value
	 * goes to the shared floor, and the panel is revalidated and repainted so the tree redraws
	 * with the new floor.
	 */
	private GUINumericField createFloorGUINumericField() {
		GUINumericField floorTextBox = new GUINumericField();
		floorTextBox.setName("floorTextBox");
		floorTextBox.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					floorTextBox.validateInput();
					// The second argument, 0.0001, goes with the value typed next to the label
					// keyed bps.with.paranthesis.
					floor.setValue(floorTextBox.getValue(), 0.0001);
					RiskAmpereResultsTreePanel.this.revalidate();
					RiskAmpereResultsTreePanel.this.repaint();
				}
			}
		});
		floorTextBox.setPreferredSize(new Dimension(80, 20));
		floorTextBox.setMinimumSize(new Dimension(80, 20));
		return floorTextBox;
	}

	/**
	 * Builds its own action instance and clears its name, so the toolbar button shows no text
	 * while the popup menu item, built from a separate instance, keeps its name.
	 */
	private JButton createViewSecuritiesButton(Integer portfolioId, Integer configId, Date resultsCalculDate) {
		ViewSecuritiesResultsAction viewSecuritiesAction = createViewSecuritiesAction(portfolioId, configId, resultsCalculDate);
		viewSecuritiesAction.putValue(Action.NAME, "");
		JButton viewSecuritiesButton = new JButton(viewSecuritiesAction);
		viewSecuritiesButton.setName("viewSecuritiesButton");
		return viewSecuritiesButton;
	}

	/**
	 * Choosing a risk type saves the left table's state, rebuilds the view and applies the saved
	 * state to the new left table; the state must be captured first because the rebuild replaces
	 * resultTreeTable.
	 */
	private JComboBox createRiskTypeComboBox() {
		riskComboBox = RiskTypeComboBuilder.init(columnFilter).getComboBox(() -> {
			JMoTreeTableState currentState = resultTreeTable.getLeftTable().getCurrentState();
			refreshResultsView();
			currentState.applyOn(resultTreeTable.getLeftTable());
		});
		return riskComboBox;
	}

	/**
	 * True for any risk type other than EX_ANTE and EX_POST; this decides whether the risk combo
	 * is enabled.
	 */
	private boolean isNotExAnteOrExPost() {
		return !riskTypeItem.equals(SecuritiesContext.RiskTypeItem.EX_ANTE) && !riskTypeItem.equals(SecuritiesContext.RiskTypeItem.EX_POST);
	}

	/**
	 * Rebuild with results forced on, reusing the stored context but taking the risk type from the
	 * column filter, where the combo stores its choice.
	 */
	private void refreshResultsView() {
		refreshResultsView(true, portfolioId, configId, resultsCalculDate, columnFilter.getRiskTypeItem(), theoricalCalculDate);
	}

	/**
	 * The context captures portfolio, config, date and currentModelId now, so the menu and button
	 * actions keep the model id of the build that created them.
	 */
	private ViewSecuritiesResultsAction createViewSecuritiesAction(Integer portfolioId, Integer configId, Date resultsCalculDate) {
		BasicSecuritiesContext context = new BasicSecuritiesContext(portfolioId, configId, columnFilter, resultsCalculDate, currentModelId, techWrapper);
		return new ViewSecuritiesResultsAction(context, selectionHandler, moSet, moAccess);
	}

	private int getFirstColumnSize() {
		if (resultTreeTable == null) {
			return 220;
		}
		Dimension dimension = resultTreeTable.getLeftTable().getSize();
		return dimension.width;
	}

	/**
	 * First writes the association objects that tie the root to each sub-root, then declares two
	 * links: root to sub-roots through those associations, limited to ids in subRootIds that also
	 * pass effectTypeFilter, and parent to child through PARENT_ID under the same filter. The tree
	 * is rooted at the result whose id is rootId.
	 */
	private HierarchyManager createHierarchyManager(MoList subRootMos) {
		createRootAssocMos(subRootMos);
		// For example, sub-roots with ids 5 and 7 give subRootIds [5, 7], and only those results
		// hang directly under the root.
		List<Integer> subRootIds = MoUtils.getValues(subRootMos, RiskAmpereResultType.ID);
		return HierarchyManagerBuilder.init(moSet)
				.declare(RiskAmpereResultType.ID, RiskAmpereResultType.ID, HierarchyAssocType.ROOT_ID, HierarchyAssocType.ASSOCIATION_ID,
						MoFilter.ALL,
						new AndFilter(effectTypeFilter, new InMoFilter(RiskAmpereResultType.ID, subRootIds)))
				.declare(RiskAmpereResultType.ID, RiskAmpereResultType.PARENT_ID, effectTypeFilter, effectTypeFilter)
				.registerSorter(RiskAmpereResultType.INSTANCE, new RiskAmpereResultSorter())
				.get(moSet.findMo(KeyBuilder.createSingle(RiskAmpereResultType.INSTANCE, rootId)));
	}

	/**
	 * Builds one association per sub-root from rootId to that sub-root's ID; with rootId 1 and
	 * sub-roots 5 and 7 this gives the pairs (1, 5) and (1, 7). The list is handed to moSet.reset
	 * for the association type on every rebuild.
	 */
	private void createRootAssocMos(List<ManagedObject> subRootResultMos) {
		ArrayList<ManagedObject> assocMos = new ArrayList<ManagedObject>();
		for (ManagedObject subRootResultMo : subRootResultMos) {
			assocMos.add(HierarchyAssocType.createAssociation(rootId, subRootResultMo.get(RiskAmpereResultType.ID)));
		}

		moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, assocMos);
	}

	/**
	 * Enables the risk combo only when the stored risk type is neither ex-ante nor ex-post; before
	 * the first build with results the combo does not exist and the call does nothing.
	 */
	public void initComponentState() {
		if (riskComboBox != null) {
			riskComboBox.setEnabled(isNotExAnteOrExPost());
		}
	}

	/**
	 * Connects the tree's table model selector to this panel: it reports the model in use and
	 * rebuilds the view when another one is picked.
	 */
	private class ResultTableModelChangesListener implements TableModelChangesListener {

		@Override
		public Integer getCurrentModelId() {
			return currentModelId;
		}

		/**
		 * currentModelId must change before refreshResultsView because the tree build reads it;
		 * the tree state is captured before and applied after, so the expansion and selection
		 * carry over to the new tree, and updateUI runs even if the rebuild throws.
		 */
		public void newModelSelected(ObjectType tableType, Integer modelId) {
			try {
				currentModelId = modelId;
				JMoTreeTableState currentState = resultTreeTable.getLeftTable().getCurrentState();
				refreshResultsView();
				currentState.applyOn(resultTreeTable.getLeftTable());
			} finally {
				updateUI();
			}
		}
	}

	/**
	 * Orders sibling nodes by effect type, then by classification group, then by display name,
	 * each key used only to break a tie in the one before.
	 */
	private class RiskAmpereResultSorter implements HierarchyManagerBuilder.Sorter {

		private final ClassificationSorter classificationSorter;
		private final MoStringifierComparator stringifierComparator;

		private RiskAmpereResultSorter() {
			// Group order comes from the classification of UD_GROUP_ID with INSTR_ID, resolved
			// against the shared MoSet.
			this.classificationSorter = new ClassificationSorter(RiskAmpereResultType.UD_GROUP_ID, RiskAmpereResultType.INSTR_ID, moSet);

			MoStringifier riskAmpereResultStringifier = descriptionHandler.getStringifier(RiskAmpereResultType.INSTANCE);
			this.stringifierComparator = new MoStringifierComparator(riskAmpereResultStringifier, moSet);
		}

		public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {

			Arrays.sort(nodes, (node1, node2) -> {
				/* Sort by effect */
				MoFieldComparator effectComparator = new MoFieldComparator(RiskAmpereResultType.EFFECT_TYPE_ID);
				int compare = effectComparator.compare(node1.getMo(), node2.getMo());

				/* Sort by group */
				if (compare == 0)
					compare = classificationSorter.compare(node1, node2);

				/* sort by name */
				if (compare == 0)
					compare = stringifierComparator.compare(node1.getMo(), node2.getMo());

				return compare;
			});
		}

		/**
		 * The sorter keeps no cache, so there is nothing to clear.
		 */
		public void clearCache() {
		}

	}

	/**
	 * Names tree nodes: the root reads "total", a node whose group id equals its segment id shows
	 * its effect type's name, and any other node uses the result type's own description.
	 */
	private class ResultNodeStringifier implements MoStringifier {

		@Override
		public String toString(ManagedObject riskResultMo, ReadOnlyMoSet moSet) {
			if (isRoot(riskResultMo)) {
				return ATRResource.getString("total");
			} else if (Utils.equals(riskResultMo.get(RiskAmpereResultType.UD_GROUP_ID), riskResultMo.get(RiskAmpereResultType.UD_SEGMENT_ID))) {
				MoStringifier effectStringifier = descriptionHandler.getStringifier(TRiskAmpereEffectType.INSTANCE);
				ManagedObject effectMo = MoLinkUtils.findTargetMo(riskResultMo, RiskAmpereResultType.EFFECT_TYPE_ID, moSet);
				return effectStringifier.toString(effectMo, moSet);
			} else {
				MoStringifier resultStringifier = descriptionHandler.getStringifier(RiskAmpereResultType.INSTANCE);
				return resultStringifier.toString(riskResultMo, moSet);
			}
		}
	}

	/**
	 * A result is the root when its ID equals rootId; the stringifier and both renderers rely on
	 * this test.
	 */
	private boolean isRoot(ManagedObject mo) {
		return Utils.equals(mo.get(RiskAmpereResultType.ID), rootId);
	}

	/**
	 * Only the font style varies: the root row is bold and every other row plain, while all colors
	 * and borders are returned as null.
	 */
	private class RendererParameters implements com.brabetor.gui.mo.table.renderers.RendererParameters {

		public Style getStyle(final ManagedObject riskAmpereResultMo) {
			return new Style() {

				public Color getForegroundColor(boolean selected) {
					return null;
				}

				public Color getBackgroundColor() {
					return null;
				}

				public int getFontStyle() {
					if (isRoot(riskAmpereResultMo)) {
						return Font.BOLD;
					}
					return Font.PLAIN;
				}

				public Color getSelectedBackgroundColor() {
					return null;
				}

				public Border getCellSelectionBorder() {
					return null;
				}

				public boolean isFullyFilled() {
					return false;
				}

			};
		}

	}

	/**
	 * Makes the root's label bold in the tree column while keeping the default font's name and
	 * size; no icon or text color is supplied.
	 */
	private class ItemRenderer implements JMoTreeBuilder.ItemRenderer {

		public ImageIcon getIcon(ManagedObject riskAmpereResultMo, boolean selected,
								 boolean expanded, boolean leaf) {
			return null;
		}

		public Font getFont(Font defaultFont, ManagedObject riskAmpereResultMo, boolean selected,
							boolean expanded, boolean leaf) {
			if (!isRoot(riskAmpereResultMo)) {
				return defaultFont;
			}
			return new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize());
		}

		public Color getTextColor(ManagedObject riskAmpereResultMo, boolean selected,
								  boolean expanded, boolean leaf) {
			return null;
		}

	}

	/**
	 * Context handed to the securities view: portfolio, config, date and model id are fixed at
	 * construction, while the risk type is read from the shared column filter and the group and
	 * effect come from the last selected result when asked.
	 */
	private class BasicSecuritiesContext implements SecuritiesContext {

		private final Integer portfolioId;
		private final Integer configId;
		private final RiskTypeColumnFilter columnFilter;
		private final Integer currentModelId;
		private final TableModelInstanceProvider modelInstanceProvider;
		private final Date resultsCalculDate;

		private BasicSecuritiesContext(Integer portfolioId, Integer configId, RiskTypeColumnFilter columnFilter,
									   Date resultsCalculDate, Integer currentModelId, TableModelInstanceProvider modelInstanceProvider) {
			this.portfolioId = portfolioId;
			this.configId = configId;
			this.columnFilter = columnFilter;
			this.resultsCalculDate = resultsCalculDate;
			this.currentModelId = currentModelId;
			this.modelInstanceProvider = modelInstanceProvider;
		}

		@Override
		public Integer getPortfolioId() {
			return portfolioId;
		}

		@Override
		public Integer getConfigId() {
			return configId;
		}

		@Override
		public Date getCalculDate() {
			return resultsCalculDate;
		}

		@Override
		public Integer getCurrentModelId() {
			return currentModelId;
		}

		@Override
		public TableModelInstanceProvider getModelInstanceProvider() {
			return modelInstanceProvider;
		}

		@Override
		public RiskTypeItem getRiskTypeItem() {
			return columnFilter.getRiskTypeItem();
		}

		@Override
		public Integer getUdGroupId() {
			ManagedObject riskAmpereResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
			if (riskAmpereResultMo == null) {
				return null;
			}
			return riskAmpereResultMo.get(RiskAmpereResultType.UD_GROUP_ID);
		}

		@Override
		public Integer getEffectTypeId() {
			ManagedObject riskAmpereResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
			if (riskAmpereResultMo == null) {
				return null;
			}
			return riskAmpereResultMo.get(RiskAmpereResultType.EFFECT_TYPE_ID);
		}

		@Override
		public ObjectType getModelType() {
			return modelType;
		}

		@Override
		public ReadOnlyMoSet getGlobalMoSet() {
			return moSet;
		}

		@Override
		public MoAccess getMoAccess() {
			return moAccess;
		}
	}

	/**
	 * Opens the securities view on a double-click, but only when the last selected result passes
	 * ViewSecuritiesResultsAction.isNodeSelectable.
	 */
	private class DoubleClickViewSecuritiesMouseListener implements MouseListener {

		@Override
		public void mouseClicked(MouseEvent e) {
			if (isDoubleClick(e)) {
				ManagedObject riskAmpereResultMo = selectionHandler.getLastSelectedMo(RiskAmpereResultType.INSTANCE);
				if (ViewSecuritiesResultsAction.isNodeSelectable(riskAmpereResultMo, moSet)) {
					// A new context is built on each double-click, so it carries the model id and
					// dates in effect at that moment rather than those of the last tree build.
					ViewSecuritiesResultsAction.showSecuritiesResultsFrame(new BasicSecuritiesContext(portfolioId, configId, columnFilter, resultsCalculDate, currentModelId, techWrapper));
				}
			}
		}

		private boolean isDoubleClick(MouseEvent e) {
			// Any click count above one counts, so a triple click also opens the view.
			return e.getClickCount() > 1;
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

	}
}
