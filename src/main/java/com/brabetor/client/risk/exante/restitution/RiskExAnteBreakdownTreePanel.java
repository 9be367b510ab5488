/*
 * Swing panel that shows ex-ante risk results as a fixed tree table, under a toolbar with
 * calculation-option info, a matrix view and a floor filter. refreshResults is the entry point.
 * With neither result nor what-if result MOs, it shows a toolbar built from its own queries plus a
 * label. Otherwise it stores the first result MO and the merged MoSet from the results manager,
 * then builds the tree under the root result MO. Each rebuild clears the panel with removeAll.
 * floor, floorTextBox and selectionHandler persist across rebuilds, so a floor value set once also
 * applies to later tables.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.RiskExAnteMatrixFrameResultType;
import com.brabetor.client.risk.exante.RiskExAnteCalculationOptionInfoDialog;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUINumericField;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteResultType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class RiskExAnteBreakdownTreePanel extends JPanel {

	private final MoAccess moAccess;
	private final boolean isSimulation;

	private final TechWrapper techWrapper;

	private final MoDescriptionHandler descriptionHandler;
	/**
	 * Shared by every info button this panel builds; each tree table gets its own new
	 * MoSelectionHandler instead.
	 */
	private final MoSelectionHandler selectionHandler;
	/**
	 * Id of the table model in use. The default listener reads it, so later refreshes keep a model
	 * the user picked.
	 */
	private Integer modelId;
	/**
	 * Null until a non-empty refresh. The matrix button does nothing while it is null.
	 */
	private ManagedObject selectedReturnMo;
	/**
	 * This and calculationStepId are null when the shorter refreshResults overload is used, and
	 * they reach the matrix frame as null.
	 */
	private Integer periodId;
	private Integer calculationStepId;
	/**
	 * Merged result MOs, shared by the hierarchy manager, the item renderer and the info button of
	 * the current tree.
	 */
	private MoSet moSet;
	/**
	 * A single instance is handed to every tree through setFloor, so applyFloorValue changing it
	 * affects whichever table is shown.
	 */
	private final OpStringifierProperties.Floor floor = new OpStringifierProperties.Floor();

	private final GUINumericField floorTextBox = new GUINumericField();
	/**
	 * Height in pixels of the floor box. The surrounding panel is this plus 6, i.e. 28.
	 */
	private static final int HEIGHT_FLOOR = 22;

	public RiskExAnteBreakdownTreePanel(MoAccess moAccess, boolean isSimulation, TechWrapper techWrapper) {
		super();
		this.moAccess = moAccess;
		this.isSimulation = isSimulation;
		this.techWrapper = techWrapper;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		// Added once here, as the floor box outlives the toolbars built on each refresh.
		floorTextBox.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Enter applies the floor exactly as the refresh button does.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					applyFloorValue();
				}
			}
		});

		setLayout(new BorderLayout());
		setName("RiskExAnteBreakdownTreePanel");
	}

	public void refreshResults(ManagedObject portfMo, RiskExAnteResultsManager resultsManager, Integer configId, Date calculDate,
			ColumnFilter columnFilter, TableModelChangesListener changesListener) {
		refreshResults(portfMo, resultsManager, configId, calculDate, null, null, columnFilter, changesListener);
	}

	public void refreshResults(ManagedObject portfMo, RiskExAnteResultsManager resultsManager, Integer configId,
			Date calculDate, Integer periodId, Integer calculationStepId, ColumnFilter columnFilter,
			TableModelChangesListener changesListener) {
		// Stored before the emptiness check, so even an empty refresh overwrites the ids the
		// matrix button will use.
		this.periodId = periodId;
		this.calculationStepId = calculationStepId;

		// Both lists must be empty to take the empty path. What-if results alone are enough to
		// build the tree.
		if (resultsManager.hasNotResultMos() && resultsManager.hasNotResultWhatIfMos()) {
			refreshEmptyResults(portfMo, configId, calculDate);
			return;
		}
		selectedReturnMo = resultsManager.getFirstResultMo();
		moSet = resultsManager.createMoSetForMergedResultMos();
		ManagedObject rootResultMo = resultsManager.getRootResultMo();
		// With no root MO it returns without clearing the panel. Whatever was shown stays visible,
		// while moSet and selectedReturnMo already hold the new results.
		if (rootResultMo == null) {
			return;
		}
		createResultTreeTable(portfMo, rootResultMo, columnFilter, changesListener);
	}

	void refreshEmptyResults(ManagedObject portfMo, Integer configId, Date calculDate) {
		removeAll();
		JToolBar toolBar = createToolBar(portfMo, configId, calculDate);
		JLabel noIndicatorsLabel = new JLabel("No indicators");
		add(toolBar, BorderLayout.NORTH);
		add(noIndicatorsLabel, BorderLayout.CENTER);
		revalidate();
	}

	private void createResultTreeTable(ManagedObject portfMo, final ManagedObject rootResultMo, ColumnFilter columnFilter,
			TableModelChangesListener changesListener) {
		removeAll();
		// With no caller-supplied listener, a local one keeps the model id in this panel. On a new
		// model selection it rebuilds the tree and passes itself again, so later selections go
		// through the same listener.
		if (changesListener == null) {
			changesListener = new TableModelChangesListener() {

				@Override
				public Integer getCurrentModelId() {
					return modelId;
				}

				@Override
				public void newModelSelected(ObjectType tableType, Integer modelId) {
					RiskExAnteBreakdownTreePanel.this.modelId = modelId;
					initTreeTable(portfMo, rootResultMo, this, columnFilter);
					RiskExAnteBreakdownTreePanel.this.revalidate();
				}
			};

		}
		// The listener's current id wins, otherwise the default model of RiskExAnteTableType is
		// used. For example, the first refresh with the local listener finds modelId null and
		// takes the default. After the user picks model 5, the next refresh keeps 5.
		if (changesListener.getCurrentModelId() == null) {
			modelId = techWrapper.getDefaultTableModelInstance(RiskExAnteTableType.INSTANCE);
		} else {
			modelId = changesListener.getCurrentModelId();
		}
		initTreeTable(portfMo, rootResultMo, changesListener, columnFilter);
	}

	private void initTreeTable(ManagedObject portfMo, ManagedObject rootReturnMo, TableModelChangesListener changesListener, ColumnFilter columnFilter) {
		// Called both on refresh and on model change, so the old table and toolbar are removed
		// before the new ones are added.
		removeAll();
		JTreeTableScrollPane resultTreeTable =
				TableModelBuilderFactory.initTree(RiskExAnteTableType.INSTANCE,
						techWrapper,
						modelId,
						moSet,
						RiskExAnteHelper.createHierarchyManager(rootReturnMo, moSet),
						new MoSelectionHandler(),
						changesListener,
						moAccess)
					.setColumnFiltering(columnFilter)
					.setNodeNameField(new RiskExAnteTreeNodeStringifier(
						descriptionHandler, RiskExAnteResultType.ATINS_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID))
					.asFixedTree()
					.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
					.setFloor(floor)
					.setItemRenderer(new UnassignedGroupItemRenderer(moSet, RiskExAnteResultType.ATINS_ID, RiskExAnteResultType.UD_SEGMENT_ID, RiskExAnteResultType.USER_DEFINED_GROUP_ID))
					.getJMoTreeTable();
		// Widens the first column of the left (tree) table to 220 pixels so node names stay
		// readable.
		TableUtils.resizeColumn(resultTreeTable.getLeftTable(), 0, 220);
		add(resultTreeTable, BorderLayout.CENTER);
		// Must follow getJMoTreeTable: the toolbar extends the tree's own default toolbar and
		// reads PORTF_CONFIG_ID from the root MO.
		createToolBar(resultTreeTable, portfMo, rootReturnMo, moSet);
		revalidate();
	}

	private void createToolBar(JTreeTableScrollPane resultTreeTable, ManagedObject portfMo, ManagedObject rootResultMo, MoSet treeMoSet) {
		JToolBar toolBar;
		// Reuses the tree's default toolbar, so the added buttons follow its built-in ones after a
		// separator. Otherwise a fresh toolbar is used.
		if (resultTreeTable != null) {
			toolBar = resultTreeTable.getDefaultTreeToolBar();
			toolBar.addSeparator();
		} else {
			toolBar = new JToolBar();
		}
		// The info button targets the configuration recorded on the root result MO and searches
		// the tree's MoSet.
		toolBar.add(createViewCalcOptionInfoButton(portfMo, treeMoSet, rootResultMo.get(RiskExAnteResultType.PORTF_CONFIG_ID)));
		toolBar.add(createViewMatrixButton());
		toolBar.addSeparator();
		toolBar.add(createFloorPanel());

		add(toolBar, BorderLayout.NORTH);
	}

	private JPanel createFloorPanel() {
		// The same floorTextBox goes into every new floor panel. Swing's add moves it out of its
		// previous parent, so the typed value survives rebuilds.
		floorTextBox.setName("floorTextBox");

		// Assemblage
		JPanel floorPanel = GUIGridPanelBuilder
			.init()
			.add(floorTextBox)
			.add(new JLabel(ATRResource.getString("bps.with.paranthesis")), new Insets(0, 5, 0, 0))
			.add(createRefreshButton())
			.getPanel();

		// Définition des tailles
		floorTextBox.setPreferredSize(new Dimension( 50, HEIGHT_FLOOR));
		floorTextBox.setMinimumSize(new Dimension( 50, HEIGHT_FLOOR));
		floorPanel.setPreferredSize(new Dimension( 122, HEIGHT_FLOOR + 6));
		floorPanel.setMaximumSize(new Dimension( 122, HEIGHT_FLOOR + 6));

		floorPanel.setName("thresholdPanel");

		// Cadre autour
		floorPanel.setBorder(BorderFactory.createEtchedBorder());
		floorPanel.setToolTipText(ATRResource.getString("stringifier.floor"));
		return floorPanel;
	}

	private JButton createRefreshButton() {
		JButton floorRefreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
		floorRefreshButton.setName("refresh");
		floorRefreshButton.setToolTipText(ATRResource.getString("button.refresh"));
		floorRefreshButton.setMinimumSize(new Dimension(22, 22));
		floorRefreshButton.setPreferredSize(new Dimension(22, 22));

		floorRefreshButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyFloorValue();
			}
		});
		return floorRefreshButton;
	}

	private void applyFloorValue() {
		// validateInput runs before getValue so the number read reflects the text just typed.
		floorTextBox.validateInput();
		double doubleValue = floorTextBox.getValue();
		// Valeur saisie en points de base
		floor.setValue(doubleValue, 0.0001);

		// Force le rafraîchissement de l'affichage
		this.updateUI();
		revalidate();
		repaint();
	}

	/**
	 * Used when there are no results. It queries the link and calc-option-value rows itself, using
	 * a constraint built from the config id, the portfolio id and the date. The second query joins
	 * option values to link rows on CALC_SETTING_ID under the same constraint. Both run in one
	 * runQueries call and are merged into a local MoSet that shadows the field.
	 */
	private JToolBar createToolBar(ManagedObject portfMo, Integer portfConfigId, Date calculDate) {
		Constraint configConstraint = RiskExAnteHelper.getConfigurationConstraint(portfConfigId, portfMo.get(PortfolioType.ID),
				calculDate);
		JToolBar toolBar = new JToolBar();
		MoSet moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[] {
				moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE,
						configConstraint).selectAll(),
				moAccess.startQuery(CalcOptionValueType.INSTANCE,
						Constraints.and(
								Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
								configConstraint)).selectAll()}))
				.getMoSet();
		toolBar.add(createViewCalcOptionInfoButton(portfMo, moSet, portfConfigId));
		return toolBar;
	}

	private JButton createViewMatrixButton() {
		JButton viewMatrixBtn = new JButton(IconsResource.getImageIcon("matrix"));
		viewMatrixBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ignored until a non-empty refresh has set a result MO.
				if (selectedReturnMo == null) {
					return;
				}
				FrameManager.open(RiskExAnteMatrixFrameResultType.frameMo(selectedReturnMo, periodId, calculationStepId, isSimulation));
			}
		});
		viewMatrixBtn.setPreferredSize(new Dimension(30, 20));
		viewMatrixBtn.setEnabled(true);
		viewMatrixBtn.setName("viewMatrixBtn");
		viewMatrixBtn.setToolTipText(ATRResource.getStringWithEllipse("view.matrix"));
		return viewMatrixBtn;
	}

	private JButton createViewCalcOptionInfoButton(ManagedObject portfMo, MoSet moSet, Integer portfConfigId) {
		// The functor looks up data by the config id captured here, not by the MO the button
		// passes to it.
		JButton viewInfoBtn = new JMoButton(
			IconsResource.getImageIcon("help.icon"),
			TPortfConfigType.INSTANCE,
			selectionHandler,
			new ViewButtonOnClickFunctor(moSet, portfConfigId, portfMo));
		viewInfoBtn.setPreferredSize(new Dimension(30, 20));
		viewInfoBtn.setEnabled(true);
		viewInfoBtn.setName("viewInfoBtn");
		viewInfoBtn.setToolTipText(descriptionHandler.getName(CalcOptionType.INSTANCE) + " " + ATRResource.getString("Restitution.Informations"));
		return viewInfoBtn;
	}

	/**
	 * Resolves the options in two steps: the link row for the config id gives CALC_SETTING_ID, and
	 * that id selects the option values shown in the dialog.
	 */
	private class ViewButtonOnClickFunctor implements MoFunctor {
		private final MoSet moSet;
		private final Integer portfConfigId;
		private final ManagedObject portfMo;

		private ViewButtonOnClickFunctor(MoSet moSet, Integer portfConfigId, ManagedObject portfMo) {
			this.moSet = moSet;
			this.portfConfigId = portfConfigId;
			this.portfMo = portfMo;
		}

		@Override
		public void accept(ManagedObject tPortfConfigMo) {
			MoList portfConfigMos = moSet.find(ATTRLinkAttrPtfBenchType.INSTANCE, ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfConfigId);
			ManagedObject currentPortfConfigMo = portfConfigMos.getFirstOrNull();
			// With no link row for the config id, no dialog opens.
			if (currentPortfConfigMo == null) {
				return;
			}
			Integer settingId = currentPortfConfigMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID);
			MoList calcOptionValueMos = moSet.find(CalcOptionValueType.INSTANCE, CalcOptionValueType.CALC_SETTING_ID, settingId);
			RiskExAnteCalculationOptionInfoDialog infoDialog = new RiskExAnteCalculationOptionInfoDialog(calcOptionValueMos, portfMo,
					moAccess);
			// Parents the dialog on this panel's top-level window.
			infoDialog.show(SwingUtilities.getRoot(RiskExAnteBreakdownTreePanel.this));
		}
	}
}
