/*
 * Shows analysis results as a tree table built over a hierarchy manager, with a toolbar for
 * precision and for opening the classification, portfolio, entity, reference and their valuations
 * for the selected row. The constructor builds the layout, and while doing so the table panel
 * creates the precision manager, hierarchy manager and model listener that the tree table builder
 * needs. Choosing another table model goes through setModelId, which rebuilds the tree table and
 * its toolbar while keeping the table state and the selection. The getter and setter overrides let
 * a containing view read this panel's precision, tree state, model and selection and apply them to
 * another panel.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.launch;

import com.brabetor.attrib.client.resources.ATRResource;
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
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.fua.FUAResultsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class StandardResultsPanel extends FUAResultsPanel {
	/**
	 * Reports the current model id to the tree table and routes a model chosen there to
	 * setModelId; it is kept in a field so every rebuilt tree table reuses it.
	 */
	private TableModelChangesListener tableModelChangesListener;
	private HierarchyManager hierarchyManager;
	/**
	 * Replaced each time setModelId rebuilds the table, so methods read this field at call time
	 * instead of holding an earlier table.
	 */
	private JTreeTableScrollPane treeTableScrollPane;
	private JPanel resutsTablePanel;
	private PrecisionManager precisionManager;
	/**
	 * Drives toolbar button visibility; it is kept so that a rebuild can remove the previous
	 * toolbar's listener before adding a new one.
	 */
	private MoSingleSelectionListener toolbarSelectionListener;

	public StandardResultsPanel(MoSet moSet, boolean isOutsourced, MoAccess moAccess, TechWrapper techWrapper) {
		this.moSet = moSet;
		this.isOutsourced = isOutsourced;
		this.moAccess = moAccess;
		this.techWrapper = techWrapper;
		this.descriptionHandler = moAccess.getDescriptionHandler();
		this.selectionHandler = new MoSelectionHandler();
		this.modelId = techWrapper.getDefaultTableModelInstance(FUAResultsType.INSTANCE);

		// The layout is created first because it builds the tree table, precision manager and
		// hierarchy manager that the overrides below dereference.
		this.createLayout();
		this.registerListeners();
		this.initDefaultValues();

		this.setName("standardResultsPanel");
	}

	@Override
	void setModelId(Integer modelId) {
		// Choosing the current model again does nothing, so no rebuild takes place.
		if (IntegerUtils.equals(this.modelId, modelId)) {
			return;
		}

		// Assigned before the rebuild because createTreeTableScrollPane builds the table from
		// this.modelId.
		this.modelId = modelId;

		// The old left table's state is captured before removeAll drops that table, and is then
		// applied to the new table so the new table starts from the view the user had.
		JMoTreeTableState currentState = this.treeTableScrollPane.getLeftTable().getCurrentState();

		this.resutsTablePanel.removeAll();
		this.createTreeTableScrollPane();

		currentState.applyOn(this.treeTableScrollPane.getLeftTable());
		// The rebuilt table starts without a selection, so the last result kept by the selection
		// handler is selected again; if that is null, the selection is cleared.
		this.setSelectedEntity(this.selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE));

		this.revalidate();
		this.updateUI();
		this.repaint();
	}

	@Override
	JMoTreeState getTreeState() {
		// Reads from the current left table, so after a model change it reflects the rebuilt tree.
		return this.treeTableScrollPane.getLeftTable().getTree().getCurrentState();
	}

	@Override
	void setTreeState(JMoTreeState state) {
		state.apply(this.treeTableScrollPane.getLeftTable().getTree());
	}

	@Override
	int getPrecision() {
		// Unwraps the int level from the precision manager's current precision object.
		return this.precisionManager.getPrecision().getPrecision();
	}

	@Override
	void setPrecision(int precision) {
		this.precisionManager.applyPrecision(precision);
	}

	@Override
	ManagedObject getSelectedEntity() {
		return this.selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
	}

	@Override
	void setSelectedEntity(ManagedObject entityMo) {
		// A null entity clears the selection in both the selection handler and the table.
		if (entityMo == null) {
			this.selectionHandler.clearSelection(FUAResultsType.INSTANCE);
			this.treeTableScrollPane.getLeftTable().clearSelection();
		} else {
			// Both the handler and the table row are updated, and the row is looked up by the
			// object's key.
			this.selectionHandler.forceSelect(entityMo);
			this.treeTableScrollPane.getLeftTable().select(entityMo.getKey());
		}
	}

	@Override
	void refreshTable() {
		// Resets the hierarchy manager before revalidating and repainting both halves of the tree
		// table.
		this.hierarchyManager.reset();
		this.treeTableScrollPane.getRightTable().revalidate();
		this.treeTableScrollPane.getRightTable().repaint();
		this.treeTableScrollPane.getLeftTable().revalidate();
		this.treeTableScrollPane.getLeftTable().repaint();
	}

	private void createLayout() {
		this.add(this.createFiltersPanel(), BorderLayout.NORTH);
		this.add(this.createResutsTablePanel(), BorderLayout.CENTER);
	}

	private JPanel createResutsTablePanel() {
		this.tableModelChangesListener = new TableModelChangesListener() {

			@Override
			public Integer getCurrentModelId() {
				return StandardResultsPanel.this.modelId;
			}

			@Override
			public void newModelSelected(ObjectType tableType, Integer newModelId) {
				StandardResultsPanel.this.setModelId(newModelId);
			}
		};
		
		// The functor repaints only the right table when precision changes. It is created here,
		// before the tree table, because the builder reads its precision and the toolbar uses its
		// actions.
		this.precisionManager = new PrecisionManager(new PrecisionManager.ApplyPrecisionFunctor() {
			@Override
			public void apply() {
				StandardResultsPanel.this.treeTableScrollPane.getRightTable().revalidate();
				StandardResultsPanel.this.treeTableScrollPane.getRightTable().updateUI();
				StandardResultsPanel.this.treeTableScrollPane.getRightTable().repaint();
			}
		});


		// Made once and shared by every rebuilt tree table; refreshTable resets it.
		this.hierarchyManager = this.createHierarchyManager(this.moSet);

		// This panel must exist before createTreeTableScrollPane runs, because that method adds
		// the toolbar and the tree table into it.
		this.resutsTablePanel = new JPanel(new BorderLayout());
		
		createTreeTableScrollPane();

		return this.resutsTablePanel;
	}
	
	private void createTreeTableScrollPane(){
		// Builds the tree table from the current modelId and the shared managers and listener. The
		// root is hidden and left out of Excel export, decimals follow the manager's precision,
		// and the Excel decimal separator comes from ATRFormat.
		this.treeTableScrollPane = TableModelBuilderFactory //
				.initTree(FUAResultsType.INSTANCE, this.techWrapper, this.modelId, this.moSet, this.hierarchyManager, this.selectionHandler,
						this.tableModelChangesListener, this.moAccess) //
				.overrideFirstColumnName(ATRResource.getString("fua.results.tree.title")) //
				.setNodeNameField(new MoStringifier() {
	                    @Override
                        public String toString(ManagedObject fuaResultMo, ReadOnlyMoSet moSet) {
	                        // Row labels: the hierarchy root gets an empty name, a result without
	                        // an entity id is named by its group id, and any other result is named
	                        // by its entity id, each through the description handler's
	                        // stringifier.
	                        if (fuaResultMo.getObjectType().equals(HierarchyRootType.INSTANCE)) {
	                            return "";
	                        } else if (fuaResultMo.get(FUAResultsType.ENTITY_ID) == null) {
	                                return StandardResultsPanel.this.descriptionHandler.getStringifier(FUAResultsType.UD_GROUP_ID).toString(fuaResultMo, moSet);
	                            } else {
	                                return StandardResultsPanel.this.descriptionHandler.getStringifier(FUAResultsType.ENTITY_ID).toString(fuaResultMo, moSet);
	                            }
                        }
	                }) //
				.setItemRenderer(new FUResultRenderer()) //
				.setPrecision(this.precisionManager.getPrecision()) //
				.asFixedTree() //
				.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator()) //
				.setRootAsNotVisible() //
				.setRootAsNotExportable() //
				.getJMoTreeTable();

		// Column 0 of the left table holds the node names produced above and is sized again after
		// every build.
		TableUtils.resizeColumn(this.treeTableScrollPane.getLeftTable(), 0, 200);

		JToolBar defaultTreeToolBar = this.treeTableScrollPane.getDefaultTreeToolBar();
		// Each rebuild takes a new default toolbar from the tree table and adds the buttons to it
		// again.
		this.createRightTableToolbar(defaultTreeToolBar, this.precisionManager);

		this.resutsTablePanel.add(defaultTreeToolBar, BorderLayout.NORTH);
		this.resutsTablePanel.add(this.treeTableScrollPane, BorderLayout.CENTER);
	}

	private void createRightTableToolbar(JToolBar tableToolbar, PrecisionManager precisionManager) {

		// The precision buttons are always visible; every other button starts hidden and is shown
		// by the selection listener below.
		tableToolbar.add(precisionManager.getMorePrecisionAction()).setName("morePrecisionButton");
		tableToolbar.add(precisionManager.getLessPrecisionAction()).setName("lessPrecisionButton");

		//@formatter:off
		tableToolbar.addSeparator();

		JButton viewClassificationButton 	= 	tableToolbar.add(new FUAOpenClassificationGroupFrameAction(this.selectionHandler, this.moAccess));
		viewClassificationButton.setVisible(false);
		viewClassificationButton.setName("viewClassificationButton");
		
		// Opening a portfolio follows the selected result's entity id to a share class, then that
		// share class's portfolio id to a portfolio. Both are looked up in moSet, which holds the
		// share classes and portfolios queried for the results' entity ids.
		PortfolioCharacteristicsAction viewPortfolioAction = PortfolioCharacteristicsAction.Builder.initialise(this.moAccess).withFunctor(new PortfolioCharacteristicsAction.PortfolioCharacteristicsFunctor() {
			@Override
			public ManagedObject getPortfolioMo() {
				
				ManagedObject resultMo = StandardResultsPanel.this.selectionHandler.getLastSelectedMo(FUAResultsType.INSTANCE);
				// No selection, or a group row without an entity id, yields null.
				if (resultMo == null || resultMo.get(FUAResultsType.ENTITY_ID) == null) {
					return null;
				}

				// The selected result need to be a portfolio
				final ManagedObject shareMo = MoLinkUtils.findTargetMo(resultMo, FUAResultsType.ENTITY_ID, PortfolioShareClassType.INSTANCE,
						StandardResultsPanel.this.moSet);

				return MoLinkUtils.findTargetMo(shareMo, PortfolioShareClassType.PORTF_ID, StandardResultsPanel.this.moSet);
			}
		}).getAction();
		
		// Opens the entity named by the entity type and entity id fields of the selected result.
		OpenEntityActionBuilder.OpenEntityAction openEntityAction 					=	OpenEntityActionBuilder //
																	.init(this, this.moSet, this.selectionHandler, FUAResultsType.INSTANCE, this.moAccess) //
																	.withEntityTypeField(FUAResultsType.ENTITY_TYPE_ID) //
																	.withEntityIdField(FUAResultsType.ENTITY_ID) //
																	.get();
		
		// Valuation of the same entity, with the date supplied by FUAValuationDateProvider.
		OpenEntityValuationAction openEntityValuationAction	= 	new OpenEntityValuationAction(this.moSet, this.selectionHandler, FUAResultsType.INSTANCE, FUAResultsType.ENTITY_TYPE_ID, FUAResultsType.ENTITY_ID, this.moAccess, new FUAValuationDateProvider());

		JButton viewPortfolioButton 		=	tableToolbar.add(viewPortfolioAction);
		viewPortfolioButton.setVisible(false);
		viewPortfolioButton.setName("viewPortfolioButton");
		
		JButton openEntityButton 			= 	tableToolbar.add(openEntityAction);
		openEntityButton.setVisible(false);
		openEntityButton.setName("openEntityButton");
		
		JButton openEntityValuationButton	=	tableToolbar.add(openEntityValuationAction);
		openEntityValuationButton.setVisible(false);
		openEntityValuationButton.setEnabled(true);
		openEntityValuationButton.setName("openEntityValuationButton");
		
		//@formatter:on

		//@formatter:off

		OpenEntityActionBuilder.OpenEntityAction openReferenceAction 				=	OpenEntityActionBuilder //
                                                                	.init(this, this.moSet, this.selectionHandler, FUAResultsType.INSTANCE, this.moAccess) //
                                                                	.withEntityTypeField(FUAResultsType.ENTITY_TYPE_ID) //
                                                                	.withEntityIdField(FUAResultsType.ENTITY_ID) //
                                                                	.withReferenceField(FUAResultsType.REFERENCE_TYPE_ID, FUAResultsType.REFERENCE_ID) //
                                                                	.get(); 
		
		// The reference variants of the open and valuation actions take the reference type and
		// reference id fields in addition to the entity fields.
		final OpenEntityValuationAction openReferenceValuationAction	= 	new OpenEntityValuationAction(this.moSet, this.selectionHandler, FUAResultsType.INSTANCE, FUAResultsType.ENTITY_TYPE_ID, FUAResultsType.ENTITY_ID, FUAResultsType.REFERENCE_TYPE_ID, FUAResultsType.REFERENCE_ID, this.moAccess, new FUAValuationDateProvider());
		
		JButton openReferenceButton			=	tableToolbar.add(openReferenceAction);
		openReferenceButton.setVisible(false);
		openReferenceButton.setName("openReferenceButton");
		
		final JButton openReferenceValuationButton	=	tableToolbar.add(openReferenceValuationAction);
		openReferenceValuationButton.setVisible(false);
		openReferenceValuationButton.setEnabled(true);
		openReferenceValuationButton.setName("openReferenceValuationButton");
		
		// Visibility rules: classification needs any selected row and is never shown when
		// outsourced. Portfolio, entity and entity valuation need an entity id. Reference and
		// reference valuation need a reference id.
		// The listener of the previous toolbar is replaced, so only the newest toolbar follows the selection.
		if (this.toolbarSelectionListener != null) {
			this.selectionHandler.removeListener(FUAResultsType.INSTANCE, this.toolbarSelectionListener);
		}
		this.toolbarSelectionListener = new MoSingleSelectionListener() {
			@Override
			public void moSelected(ManagedObject fuaResultMo) {
				// Each button's visibility is recomputed from the newly selected result; a null
				// result hides all six buttons.
				viewClassificationButton.setVisible((fuaResultMo != null) && !StandardResultsPanel.this.isOutsourced);
				viewPortfolioButton.setVisible((fuaResultMo != null) && (fuaResultMo.get(FUAResultsType.ENTITY_ID) != null));
				openEntityButton.setVisible((fuaResultMo != null) && (fuaResultMo.get(FUAResultsType.ENTITY_ID) != null));
				openEntityValuationButton.setVisible((fuaResultMo != null) && (fuaResultMo.get(FUAResultsType.ENTITY_ID) != null));
				openReferenceButton.setVisible((fuaResultMo != null) && (fuaResultMo.get(FUAResultsType.REFERENCE_ID) != null));
				openReferenceValuationButton.setVisible((fuaResultMo != null) && (fuaResultMo.get(FUAResultsType.REFERENCE_ID) != null));
				
			}
		};
		// Registered for result objects only, so selections of other object types do not change
		// the toolbar.
		this.selectionHandler.addListener(FUAResultsType.INSTANCE, this.toolbarSelectionListener);
		//@formatter:on
	}

}
