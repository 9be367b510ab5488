/*
 * Builds the look-through panel: a toolbar above a tree table of FundInFundStructure rows, where
 * children are found by PARENT_ID and siblings are sorted by PTF_ID. createTreeTable may be called
 * again to rebuild it. Each time, the caller's StructureMosUpdater runs first, the previous
 * table's state can be carried over, and the old components are replaced. The "Activated" column
 * delegates to the given MoContainer. The popup menu and toolbar share two actions that open the
 * selected row's portfolio or instrument; selection listeners enable or disable them. Nested Style
 * classes color the instrument type, date and date search algorithm columns.
 */
package com.brabetor.client.datamgt.portfolio.fundinfund;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.FrameActionChangesListener;
import com.brabetor.client.actions.OpenFrameActionProvider;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.datamgt.operations.portfolio.FundInFundStructureType;
import com.brabetor.metamodel.typology.TInstrumentTypeType;
import com.brabetor.metamodel.typology.TSysInstrTypeType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.Border;

class LookThroughTablePanel extends JPanel {
	private final MoSet moSet;
	private final MoSelectionHandler selectionHandler;
	private final MoDescriptionHandler descriptionHandler;
	private final MoAccess moAccess;
	private final JMoEditorFactory jMoEditorFactory;

	/**
	 * Null until createTreeTable first succeeds; refreshTable and the state capture check for
	 * this.
	 */
	private JTreeTableScrollPane jMoTreeTable;
	/**
	 * Set by createOpenInstrumentAction. The selection listener from initListeners does nothing
	 * while it is still null.
	 */
	private OpenInstrumentAction openInstrumentAction;


	LookThroughTablePanel(MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, MoSet moSet, boolean isRightReadOnly, MoAccess moAccess ) {
		this.moAccess = moAccess;
		this.moSet = moSet;
		this.selectionHandler = selectionHandler;
		this.descriptionHandler = descriptionHandler;
		// Shares this panel's MoSet and selection handler; DateSearchAlgoEditor uses it to edit
		// that column.
		this.jMoEditorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, isRightReadOnly);

		setLayout(new BorderLayout());
		// Runs in the constructor, before any action exists, so the listener has to tolerate a
		// missing action.
		initListeners();
	}

	void createTreeTable(Date beginDate, Date endDate, StructureMosUpdater structureMosUpdater, MoContainer  fundInFundContainer, boolean showDateSearchAlgorithmColumnAndDatesColumns, boolean shouldRestoreTreeState) {
		// The tree root is a structure row with no PARENT_ID; if there are several, only the first
		// found is used.
		ManagedObject settingsPerPortfolioRootMo = moSet.getAll(FundInFundStructureType.INSTANCE, new IsNullFilter(FundInFundStructureType.PARENT_ID)).getFirstOrNull();

		// Without a root the method shows a dialog and returns, leaving the panel's current
		// content as it was.
		if (settingsPerPortfolioRootMo == null) {
			// no data was found to build the tree
			MessageDialog.showNoDataDialog(this);
			return;
		}

		HierarchyManager hierarchyManager = createSettingsPerPortfolioHierarchyManager(settingsPerPortfolioRootMo);


		// Runs before the builder reads the rows, so the table shows the user-defined settings.
		structureMosUpdater.updateStructureMosWithUserDefinedSettings();

		// The state is read from the old table before it is replaced, and only when restoring is
		// asked for and a table exists.
		JMoTreeTableState oldState = null;
		if (shouldRestoreTreeState) {
			if (jMoTreeTable != null) {
				oldState = jMoTreeTable.getRightTable().getCurrentState();
			}
		}

		// Column resizing below uses positions, so adding or reordering columns here changes which
		// columns those calls size.
		JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder//
				.init(moSet, hierarchyManager, FundInFundStructureType.INSTANCE, true, descriptionHandler, selectionHandler)//
				.addColumn("", MoStringifier.NULL)//
				.addColorColumn(FundInFundStructureType.INSTRUMENT_TYPE_ID, new InstrumentTypeRendererParameters(moSet))
				.addContainmentColumn(ATRResource.getString("Activated"), fundInFundContainer)//
				.addColumn(FundInFundStructureType.ATTRIB_USED)//
				.addColumn(FundInFundStructureType.ALLOW_ANALYSIS);

		// The date search algorithm gets an editor and renderer, and the begin and end date
		// columns are colored against the requested period.
		if (showDateSearchAlgorithmColumnAndDatesColumns) {
			treeTableBuilder.addEditableColumn(descriptionHandler.getName(FundInFundStructureType.DATE_SEARCH_ALGORITHM),
					FundInFundStructureType.DATE_SEARCH_ALGORITHM, new DateSearchAlgoEditor(jMoEditorFactory, moSet, descriptionHandler, selectionHandler), new DateSearchAlgoRenderer(moSet)) //
					.addColorColumn(descriptionHandler.getName(FundInFundStructureType.BEGIN_DATE), descriptionHandler.getStringifier(FundInFundStructureType.BEGIN_DATE), new BeginColorRendererParameters(beginDate)) //
					.addColorColumn(descriptionHandler.getName(FundInFundStructureType.END_DATE), descriptionHandler.getStringifier(FundInFundStructureType.END_DATE), new EndColorRendererParameters(endDate));
		}


		// Each call builds a new table and adds it again to this BorderLayout panel, once the
		// previous centre and north components are removed.
		jMoTreeTable = treeTableBuilder.getTreeTable();

		JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(jMoTreeTable.getRightTable(), null, null, null, true);
		// Each call creates new action objects, and createOpenPortfolioAction registers new
		// listeners with the selection handler and moAccess every time.
		MoOpenFrameAction portfAction = createOpenPortfolioAction();
		menu.addAction(portfAction, (String) portfAction.getValue(Action.SHORT_DESCRIPTION));

		OpenInstrumentAction instrumentAction = createOpenInstrumentAction();
		menu.addAction(instrumentAction, (String) instrumentAction.getValue(Action.SHORT_DESCRIPTION));

		// Right-clicking rows offers the default tree-table entries plus the two open actions.
		jMoTreeTable.getRightTable().setPopupMenu(menu);

		// setting columns sizes
		TableUtils.resizeColumns(jMoTreeTable.getRightTable(), 1);
		TableUtils.resizeColumn(jMoTreeTable.getRightTable(), 0, 150);
		TableUtils.resizeColumn(jMoTreeTable.getRightTable(), 4, 150);

		if (showDateSearchAlgorithmColumnAndDatesColumns) {
			TableUtils.resizeColumn(jMoTreeTable.getRightTable(), 5, 75);
		}

		jMoTreeTable.setName("fifTreeTable");

		// The toolbar buttons wrap the same action objects as the popup entries, so both are
		// enabled and disabled together.
		JToolBar defaultTreeToolbar = jMoTreeTable.getDefaultTreeToolBar();
		defaultTreeToolbar.addSeparator();
		JButton openPortfButton = defaultTreeToolbar.add(portfAction);
		openPortfButton.setName("openPtf");
		JButton openInstrButton = defaultTreeToolbar.add(instrumentAction);
		openInstrButton.setName("openInstr");

		// The old components are removed only after the new table is fully built.
		removeAll();
		add(defaultTreeToolbar, BorderLayout.NORTH);
		add(jMoTreeTable, BorderLayout.CENTER);

		// The saved state is applied after the new table has been added to the panel.
		if (shouldRestoreTreeState && oldState !=  null) {
			oldState.applyOn(jMoTreeTable.getRightTable());
		}

		// the panel content has just been rebuilt, so lay it out again
		revalidate();
	}

	/**
	 * Repaints only, without rebuilding, so it shows changed values but not added or removed rows.
	 */
	void refreshTable() {
		if (jMoTreeTable != null) {
			jMoTreeTable.getRightTable().repaint();
		}
	}

	// ==================================================================================================================
	// INTERNAL
	//

	private void initListeners() {
		// Enables opening an instrument only when the selected structure row has an INSTR_ID.
		MoSingleSelectionListener moSingleSelectionListener = mo -> {
			if (openInstrumentAction == null) {
				return;
			}

			openInstrumentAction.setEnabled((mo != null && mo.get(FundInFundStructureType.INSTR_ID) != null));
		};
		selectionHandler.addListener(FundInFundStructureType.INSTANCE, moSingleSelectionListener);
	}

	// ==================================================================================================================
	// HIERARCHY MGT
	//

	private HierarchyManager createSettingsPerPortfolioHierarchyManager(final ManagedObject settingsPerPortfolioRootMo) {
		// Each getChildren call queries the MoSet for rows whose PARENT_ID equals the parent's ID.
		// Nothing is cached, so clearCache has nothing to clear.
		return HierarchyManagerBuilder.init(moSet)
				.declare(FundInFundStructureType.INSTANCE, new HierarchyManagerBuilder.HierarchyBasedFunctor() {

					@Override
					public List<ManagedObject> getChildren(ManagedObject parent, MoSet moSet) {
						return moSet.getAll(FundInFundStructureType.INSTANCE, new MoFieldFilter(FundInFundStructureType.PARENT_ID, parent.get(FundInFundStructureType.ID)));
					}

					@Override
					public void clearCache() {
						// Nothing to do.
					}
				})
				.registerSorter(FundInFundStructureType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(FundInFundStructureType.PTF_ID)) //
				.get(settingsPerPortfolioRootMo);

	}

	// ==================================================================================================================
	// ACTIONS
	//

	private MoOpenFrameAction createOpenPortfolioAction() {
		OpenFrameActionProvider openFrameProvider = OpenPortfolioFrameAction.getOpenFrameProvider();
		MoOpenFrameAction openPortfolioAction = openFrameProvider.createOpenFrameAction(FundInFundStructureType.PTF_ID, selectionHandler, moAccess, moSet, this, ActionPropertiesProvider.NULL);

		// A null selection returns early, so the action keeps its previous enabled state.
		selectionHandler.addListener(FundInFundStructureType.PTF_ID.getObjectType(), (MoSingleSelectionListener) mo -> {
			if (mo == null) {
				return;
			}

			Integer instrumentTypeId = mo.get(FundInFundStructureType.INSTRUMENT_TYPE_ID);

			if (instrumentTypeId != null) {
				// Goes from the row's instrument type to its system instrument type. A typed row
				// with a PTF_ID but another system type stays disabled.
				ManagedObject instrTypeMo = moSet.find(TInstrumentTypeType.INSTANCE, TInstrumentTypeType.ID, instrumentTypeId).getFirstOrNull();
				ManagedObject sysInstrTypeMo = MoLinkUtils.findTargetMo(instrTypeMo, TInstrumentTypeType.SYS_INSTR_TYPE_ID, moSet);

				// typed instruments can only be opened as a portfolio when their system instrument type is 15
				openPortfolioAction.setEnabled((mo.get(FundInFundStructureType.PTF_ID) != null) && sysInstrTypeMo.get(TSysInstrTypeType.ID).equals(15));
			} else {
				// A row without an instrument type only needs a PTF_ID.
				openPortfolioAction.setEnabled((mo.get(FundInFundStructureType.PTF_ID) != null));
			}
		});

		// Listens for changes to objects of PTF_ID's target type in this MoSet, with no filter.
		moAccess.registerChangesListener(new FrameActionChangesListener(FundInFundStructureType.PTF_ID.getTargetType(), moSet, MoFilter.ALL));

		// Starts disabled until a row is selected.
		openPortfolioAction.setEnabled(false);

		return openPortfolioAction;
	}

	private OpenInstrumentAction createOpenInstrumentAction() {
		// Kept in a field so the selection listener from initListeners can toggle it; each call
		// replaces the previous action.
		openInstrumentAction = new OpenInstrumentAction(moAccess, new InstrumentPropertiesProvider(selectionHandler));
		openInstrumentAction.setEnabled(false);
		return openInstrumentAction;
	}
	
	// ==================================================================================================================
	// INNER CLASSES
	//

	interface StructureMosUpdater {
		/**
		 * createTreeTable calls this just before building the table, so the rows carry the user's
		 * settings.
		 */
		void updateStructureMosWithUserDefinedSettings();
	}

	// gives the instrument of the last selected structure row
	private static class InstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {
		private final MoSelectionHandler selectionHandler;

		private InstrumentPropertiesProvider(MoSelectionHandler selectionHandler) {
			this.selectionHandler = selectionHandler;
		}

		@Override
		public Integer getInstrId() {
			// Reads the instrument of the last selected structure row at the moment the action
			// runs.
			return selectionHandler.getLastSelectedMo(FundInFundStructureType.INSTANCE).get(FundInFundStructureType.INSTR_ID);
		}
	}

	// colors the instrument type column depending on the system instrument type
	private static  class InstrumentTypeRendererParameters implements RendererParameters {
		private final MoSet moSet;

		private InstrumentTypeRendererParameters(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public Style getStyle(ManagedObject fundInFundStructureMo) {
			// Builds a new style object for each call, evaluated against that row.
			return new InstrumentTypeStyle(fundInFundStructureMo, moSet);
		}
	}

	// trackers in green, index futures in orange
	private static class InstrumentTypeStyle implements Style {
		private final Integer sysInstrId;

		private InstrumentTypeStyle(ManagedObject fundInFundStructureMo, ReadOnlyMoSet readOnlyMoSet) {
			// Looks up the system instrument type once, when the style is created.
			this.sysInstrId = FifUtils.getSysInstrId(readOnlyMoSet, fundInFundStructureMo);
		}

		@Override
		public Color getForegroundColor(boolean selected) {
			// A selected row uses white so the text stays readable on the selection background.
			if (FifUtils.isTracker(sysInstrId)) {
				if (selected) {
					return Color.WHITE;
				} else {
					return new Color(106, 218, 69).darker(); // green
				}
			} else if (FifUtils.isIndexFuture(sysInstrId)) {
				if (selected) {
					return Color.WHITE;
				} else {
					return new Color(255, 139, 63).darker(); // orange
				}
			} else {
				return null;
			}
		}

		@Override
		public Color getBackgroundColor() {
			return null; // no BG color needed
		}

		@Override
		public int getFontStyle() {
			return Font.PLAIN;
		}


		@Override
		public Color getSelectedBackgroundColor() {
			return null; // selection does not change BG color
		}

		@Override
		public Border getCellSelectionBorder() {
			return null; // no border needed
		}

		@Override
		public boolean isFullyFilled() {
			return false;
		}
	}

	// highlights begin dates before the requested begin date
	private static class BeginColorRendererParameters implements RendererParameters {
		private final Date beginDate;

		private BeginColorRendererParameters(Date beginDate) {
			this.beginDate = beginDate;
		}

		@Override
		public Style getStyle(ManagedObject mo) {
			// compare(beginDate, rowBegin) > 0 means the row begins before the requested begin
			// date, so such rows are shown blue and bold.
			if (DateUtils.compare(beginDate, mo.get(FundInFundStructureType.BEGIN_DATE)) > 0) {
				return Style.BLUE_BOLD;
			} else
				return Style.NULL;
		}
	}

	// highlights end dates after the requested end date
	private static class EndColorRendererParameters implements RendererParameters {
		private final Date endDate;

		private EndColorRendererParameters(Date endDate) {
			this.endDate = endDate;
		}

		@Override
		public Style getStyle(ManagedObject mo) {
			// compare(rowEnd, endDate) > 0 means the row ends after the requested end date, which
			// triggers the same blue bold style.
			if (DateUtils.compare(mo.get(FundInFundStructureType.END_DATE), endDate) > 0) {
				return Style.BLUE_BOLD;
			} else
				return Style.NULL;
		}
	}

	// greys out the date search algorithm of futures and trackers
	private static class DateSearchAlgoRenderer implements RendererParameters {
		private final MoSet moSet;

		private DateSearchAlgoRenderer(MoSet moSet) {
			this.moSet = moSet;
		}

		@Override
		public Style getStyle(final ManagedObject fundInFundStructureMo) {
			// The anonymous style checks whether the row is a future or tracker each time its
			// foreground is asked for.
			return new Style() {
				@Override
				public Color getForegroundColor(boolean selected) {
					// Other rows get null, meaning no special foreground color is set.
					if (!FifUtils.isFutureOrTracker(moSet, fundInFundStructureMo))
						return null;

					if (selected)
						return Color.WHITE;
					return Color.GRAY;
				}

				@Override
				public Color getBackgroundColor() {
					return null; // no BG color needed
				}

				@Override
				public int getFontStyle() {
					return Font.PLAIN;
				}

				@Override
				public Color getSelectedBackgroundColor() {
					return null; // selection does not change BG color
				}

				@Override
				public Border getCellSelectionBorder() {
					return null; // no border needed
				}

				@Override
				public boolean isFullyFilled() {
					return false;
				}
			};
		}
	}

}
