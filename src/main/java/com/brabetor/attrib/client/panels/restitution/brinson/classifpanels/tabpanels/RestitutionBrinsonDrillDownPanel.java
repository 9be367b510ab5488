/*
 * Shows one level of an equity attribution result hierarchy in a table, headed by an aggregated
 * row, and lets the user drill down and back up through the levels. The constructor finds the root
 * result and fills a local object set with that root's aggregate and its children for the chosen
 * frequency; only then are the toolbar and table built on that set. Each drill pushes the current
 * aggregate onto a stack and swaps the result-type objects in the local set through reset; going
 * back pops the stack. The field currentRootResultMo is shared by the mouse listener, the bold-row
 * renderer and the sort comparators, all of which read it at use time. One selection handler links
 * table selection to the path field, the back button and the open-instrument action.
 */
package com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.tabpanels;

import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParameters;
import com.brabetor.attrib.client.panels.restitution.brinson.OpenBrinsonMultiPeriodFrameAction;
import com.brabetor.attrib.client.panels.restitution.brinson.classifpanels.RestitutionBrinsonInstrumentPropertiesProvider;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.HierarchyStringifier;
import com.brabetor.attrib.client.panels.restitution.brinson.utils.RestitutionBrinsonUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.ActionPropertiesProvider;
import com.brabetor.client.actions.OpenFrameActionCreatorRepository;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.BeforeAddingTableModelColumnFunctor;
import com.brabetor.client.tablemodels.TableModelBuilder;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.column.JMoTableDefaultColumn;
import com.brabetor.gui.mo.table.renderers.RendererParameters;
import com.brabetor.gui.mo.table.renderers.Style;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.eqafia.singerkarnosky.AttrPerfEffectsAggregator;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.EquityResultNodeStringifier;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.equity.EquityAttributionTableType;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.Border;

public class RestitutionBrinsonDrillDownPanel extends AbstractJMoPanel {

	/**
	 * Level of detail handed to the table model builder on every rebuild.
	 */
	private final OpStringifierProperties.Floor floor;
	private final AttrResult attrResult;
	private final Integer frequencyId;
	private final AttributionParameters parameters;
	private final MoSet moSet;
	private final MoAccess moAccess;
	private final MoDescriptionHandler descriptionHandler;
	private final TableModelInstanceProvider techWrapper;
	private final MoSelectionHandler selectionHandler;
	private final JPanel tablePanel = new JPanel(new BorderLayout());
	/**
	 * Top of the hierarchy, resolved once from the result, frequency and segment; used only for
	 * the first load.
	 */
	private final ManagedObject rootResultMo;
	/**
	 * Aggregated rows of the levels above the one shown, most recent on top; the back button holds
	 * this same instance, so both navigation paths see one history.
	 */
	private final Stack<ManagedObject> previousRootResultMos = new Stack<>();
	private final SegmentableResultHierarchy equityHierarchy;
	private final boolean simulation;

	/**
	 * Changed by the table-model listener when the user picks another model; the next rebuild
	 * reads it.
	 */
	private Integer currentModelId;
	/**
	 * The set the table displays; it is kept for the panel's lifetime, and only its result-type
	 * objects are swapped.
	 */
	private MoSet localMoSet;
	/**
	 * Holds the aggregated row built by getResultMos, not the hierarchy node passed to it.
	 */
	private ManagedObject currentRootResultMo;
	/**
	 * Created on the first table build only, so that its selection listener is registered once
	 * however many times the table is rebuilt.
	 */
	private OpenInstrumentAction openInstrumentAction;


	public RestitutionBrinsonDrillDownPanel(OpStringifierProperties.Floor floor,
											AttrResult attrResult, Integer frequencyId, AttributionParameters parameters,
											MoSet moSet, MoAccess moAccess, Integer modelId,
											TableModelInstanceProvider techWrapper, boolean simulation) {
		this.floor = floor;
		this.attrResult = attrResult;
		this.frequencyId = frequencyId;
		this.parameters = parameters;
		this.moSet = moSet;
		this.moAccess = moAccess;
		this.simulation = simulation;
		descriptionHandler = moAccess.getDescriptionHandler();
		currentModelId = modelId;
		selectionHandler = new MoSelectionHandler();
		this.techWrapper = techWrapper;
		rootResultMo = RestitutionBrinsonUtils.getRootResultMo(attrResult, moSet, frequencyId, parameters.getSegmentId());
		equityHierarchy = new SegmentableResultHierarchy(attrResult);
		// loadData must run before createLayout, because the table built there reads localMoSet
		// and currentRootResultMo.
		loadData();
		createLayout();
		setName("drillDownPanel");
	}

	private static JTextField createReadOnlyTextField(String name) {
		JTextField textField = new JTextField();
		textField.setEditable(false);
		textField.setName(name);
		return textField;
	}

	/**
	 * Always false: nothing in the panel edits data.
	 */
	public boolean isModified() {
		return false;
	}

	/**
	 * Returns false and does nothing.
	 */
	public boolean commit() {
		return false;
	}

	protected void createLayout() {
		setLayout(new BorderLayout());
		// The toolbar is built before the table, so the back button's selection listener is
		// registered before the table-side listeners.
		add(createToolBar(), BorderLayout.NORTH);
		add(createTablePanel(), BorderLayout.CENTER);
	}

	@Override
	protected void loadData() {
		// Of the result type, the local set holds only the current level's rows; every other object
		// of moSet is copied, its result-type objects left out. Drilling later replaces the
		// result-type objects via reset.
		localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
			.addAll(getResultMos(rootResultMo))
			.addAll(MoSetUtils.getAllMos(moSet, new ObjectType[]{attrResult.getObjectType()}))
			.getMoSet();
	}

	/**
	 * Holds the back button followed by a read-only field showing the path of the selected result.
	 */
	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setName("tableToolBar");
		toolBar.add(new PreviousButtonAction(previousRootResultMos, selectionHandler));
		toolBar.add(createClassifPathField());
		return toolBar;
	}

	private Component createClassifPathField() {
		// Resolves the root again, with the same arguments as the constructor, to anchor the path
		// text.
		ManagedObject rootMo = RestitutionBrinsonUtils.getRootResultMo(attrResult, moSet, frequencyId, parameters.getSegmentId());
		final HierarchyStringifier hierarchyStringifier = HierarchyStringifier.initialise(rootMo, attrResult, descriptionHandler, moSet);
		final JTextField classifPathField = createReadOnlyTextField("classifPathTextField");
		// A null selection clears the field; any other result shows its position in the hierarchy.
		selectionHandler.addListener(attrResult.getObjectType(), new MoSingleSelectionListener() {
			public void moSelected(ManagedObject mo) {
				if (mo == null) {
					classifPathField.setText("");
					return;
				}
				classifPathField.setText(hierarchyStringifier.toString(mo, moSet));
			}
		});
		return classifPathField;
	}

	/**
	 * Returns the aggregate first, then the children whose frequency equals frequencyId. For
	 * example, with children A, B and C where only A and B match, it gives [aggregate of A and B,
	 * A, B]. It also sets currentRootResultMo as a side effect, so every caller that resets the
	 * set gets the root field updated too.
	 */
	private Collection<ManagedObject> getResultMos(ManagedObject rootMo) {
		List<ManagedObject> childrenResultMos = MoUtils.filter(equityHierarchy.getChildren(rootMo, moSet), new MoFieldFilter(
			attrResult.getFrequencyField(), frequencyId));
		currentRootResultMo = getAggregatedMo(rootMo, childrenResultMos);
		List<ManagedObject> resultMos = new ArrayList<>();
		resultMos.add(currentRootResultMo);
		resultMos.addAll(childrenResultMos);
		return resultMos;
	}

	private ManagedObject getAggregatedMo(ManagedObject rootMo, List<ManagedObject> childrenResultMos) {
		// Combines the effects of the given children into one aggregated object for rootMo.
		return AttrPerfEffectsAggregator.initialise(rootMo).compute(childrenResultMos).getAggregatedMo();
	}

	private JPanel createTablePanel() {
		TableModelChangesListener listener = new TableModelChangesListener() {
			// The table model builder calls back here to read the model in use and to report a
			// newly chosen one.
			@Override
			public Integer getCurrentModelId() {
				return currentModelId;
			}

			public void newModelSelected(ObjectType tableType, Integer modelId) {
				currentModelId = modelId;
				// Without an object set there is nothing to redraw, so only the model id is kept.
				if (moSet == null) {
					return;
				}
				initTable(this);
				// revalidate is needed because initTable swaps the panel's child components.
				revalidate();
			}
		};
		initTable(listener);
		return tablePanel;
	}

	/**
	 * Rebuilds the whole table for the current model id. It empties the holder first, so that
	 * repeated rebuilds don't pile up scroll panes.
	 */
	private void initTable(TableModelChangesListener listener) {
		tablePanel.removeAll();
		BoldParentResultParameters rendererParameters = new BoldParentResultParameters();
		TableModelBuilder builder = TableModelBuilderFactory
			.initTable(EquityAttributionTableType.INSTANCE, techWrapper, currentModelId, listener, selectionHandler, localMoSet,
				moAccess)
			.setFloor(floor)
			.useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator());
		// Menu actions must be on the builder before getJMoTable builds the table from it.
		createNavigationActions(builder);
		BeforeAddingTableModelColumnFunctor columnFunctor = getBeforeAddingColumnFunctor(rendererParameters);
		JMoTable table = builder
			.setBeforeAddingColumnFunctor(columnFunctor)
			.setRendererParameters(rendererParameters)
			.getJMoTable();
		table.addMouseListener(new DrillMouseListener());
		// Runs after the table is built, because the columns exist only then.
		overwriteComparatorForRootResult(table.getColumns());
		TableUtils.resizeColumns(table, 110);
		table.refresh();
		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
	}

	/**
	 * Inserts a leading label column for each result, sorted on, and drawn with the same renderer
	 * parameters so the aggregated row appears in bold.
	 */
	private BeforeAddingTableModelColumnFunctor getBeforeAddingColumnFunctor(final BoldParentResultParameters rendererParameters) {
		return new BeforeAddingTableModelColumnFunctor() {

			public void process(JMoTableBuilder jMoTableBuilder) {
				jMoTableBuilder
					.sortOnNextColumn()
					.addColorColumn(ATRResource.getString("Restitution.sectorOrSecurity"), getResultStringifier(),
						rendererParameters)
					.setScrollable(true);
			}
		};
	}

	private EquityResultNodeStringifier getResultStringifier() {
		return new EquityResultNodeStringifier(attrResult, descriptionHandler, equityHierarchy);
	}

	/**
	 * The instrument action is on only while the selected result has an instrument. The
	 * multi-period action is left out in simulation. The child-portfolio action is offered only
	 * when the result type defines a child-portfolio field.
	 */
	private void createNavigationActions(TableModelBuilder builder) {
		final ObjectType resultType = attrResult.getObjectType();
		if (openInstrumentAction == null) {
			openInstrumentAction = new OpenInstrumentAction(moAccess, new RestitutionBrinsonInstrumentPropertiesProvider(
				attrResult, selectionHandler));
			openInstrumentAction.setEnabled(false);
			selectionHandler.addListener(resultType, new MoSingleSelectionListener() {
				public void moSelected(ManagedObject resultMo) {
					if (resultMo == null) {
						openInstrumentAction.setEnabled(false);
						return;
					}
					if (resultMo.get(attrResult.getInstrumentField()) != null) {
						openInstrumentAction.setEnabled(true);
					} else {
						openInstrumentAction.setEnabled(false);
					}
				}
			});
		}
		builder.addMenuItem(openInstrumentAction);
		if (!simulation) {
			builder.addMenuItem(new OpenBrinsonMultiPeriodFrameAction(resultType, parameters, selectionHandler));
		}
		if (attrResult.getChildPortfolioField() != null) {
			builder.addMenuItem(createOpenPtfAction());
		}
	}

	/**
	 * Opens the child portfolio of the selected result, using one resource string for both name
	 * and description, with no icon and no unit right.
	 */
	private MoOpenFrameAction createOpenPtfAction() {
		return OpenFrameActionCreatorRepository.getOpenFrameAction(attrResult.getChildPortfolioField(), selectionHandler, moAccess,
			moSet, this, new ActionPropertiesProvider() {

				public String getName() {
					return ATRResource.getStringWithEllipse("viewChildPortfolio");
				}

				public String getDescription() {
					return ATRResource.getStringWithEllipse("viewChildPortfolio");
				}

				public Icon getIcon() {
					return null;
				}

				public ManagedObject getUnitRight() {
					return null;
				}
			});
	}

	/**
	 * Makes the current root result compare as an empty string in every stringifier-based column.
	 */
	private void overwriteComparatorForRootResult(Collection<Column> allColumns) {
		// The cast requires every column to be a JMoTableDefaultColumn; any other column class
		// raises ClassCastException here.
		for (Column allColumn : allColumns) {
			JMoTableDefaultColumn defaultColumn = (JMoTableDefaultColumn) allColumn;
			MoComparableProvider moComparableProvider = defaultColumn.getMoComparableProvider();
			// Columns with another provider type, or without a stringifier, keep their ordering
			// unchanged.
			if (moComparableProvider instanceof MoComparableProviderImpl) {
				final MoStringifier stringifier = ((MoComparableProviderImpl) moComparableProvider).getStringifier();
				if (stringifier == null) {
					continue;
				}
				defaultColumn.setProvider(new MoComparableProviderImpl(new MoStringifier() {
					public String toString(ManagedObject resultMo, ReadOnlyMoSet moSet) {
						// currentRootResultMo is read at compare time, so the override stays right
						// after drilling without rebuilding the columns.
						if (Utils.equals(resultMo, currentRootResultMo)) {
							return "";
						}
						return stringifier.toString(resultMo, moSet);
					}
				}));
			}
		}
	}

	/**
	 * Steps back one level; it is usable only while the history stack is non-empty.
	 */
	private class PreviousButtonAction extends CustomAbstractAction {
		private final Stack<ManagedObject> previousRootResultMos;

		private PreviousButtonAction(Stack<ManagedObject> previousRootResultMos, MoSelectionHandler selectionHandler) {
			this.previousRootResultMos = previousRootResultMos;
			putValue(Action.NAME, ATRResource.getString("back"));
			putValue(Action.SMALL_ICON, IconsResource.getImageIcon("back.icon"));
			putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("back"));
			// Drilling changes the stack without touching this action, so any result selection,
			// even null, makes it re-check its state through setEnabled.
			selectionHandler.addListener(attrResult.getObjectType(), new MoSingleSelectionListener() {
				public void moSelected(ManagedObject mo) {
					PreviousButtonAction.this.setEnabled(true);
				}
			});
		}

		@Override
		public boolean isEnabled() {
			// Both overrides apply the stack check, so the state stays right even if the stack
			// changed since the last setEnabled call.
			return super.isEnabled() && !previousRootResultMos.isEmpty();
		}

		@Override
		public void setEnabled(boolean newValue) {
			super.setEnabled(newValue && !previousRootResultMos.isEmpty());
		}

		public void actionPerformed() {
			if (previousRootResultMos.isEmpty()) {
				return;
			}
			currentRootResultMo = previousRootResultMos.pop();
			// Rebuilds the level from the popped aggregate; getResultMos then replaces
			// currentRootResultMo with a freshly computed aggregate.
			localMoSet.reset(new ObjectType[]{currentRootResultMo.getObjectType()}, getResultMos(currentRootResultMo));
			// Selecting the new root makes the selection listeners refresh the path field, the
			// action states and this button.
			selectionHandler.select(currentRootResultMo);
		}
	}

	private class DrillMouseListener implements MouseListener {

		/**
		 * Reads the selection handler's last selected result rather than the clicked point, and
		 * does nothing when no result is selected.
		 */
		public void mouseClicked(MouseEvent e) {
			if (isDoubleClick(e)) {
				ManagedObject clickedResultMo = selectionHandler.getLastSelectedMo(attrResult.getObjectType());
				if (clickedResultMo == null) {
					return;
				}
				// A double-click on the aggregated row goes up one level, the same as the back
				// button, but without selecting anything afterwards; at the top level, with an
				// empty stack, it is ignored.
				if (Utils.equals(clickedResultMo, currentRootResultMo)) {
					if (previousRootResultMos.isEmpty()) {
						return;
					}
					currentRootResultMo = previousRootResultMos.pop();
					localMoSet.reset(new ObjectType[]{currentRootResultMo.getObjectType()}, getResultMos(currentRootResultMo));
				} else {
					// A row with an instrument is a leaf unless its head-stock flag is
					// Boolean.TRUE. For example, a security row with head-stock null or false is
					// ignored, while a sector row with no instrument drills down.
					if (clickedResultMo.get(attrResult.getInstrumentField()) != null
						&& !Boolean.TRUE.equals(clickedResultMo.get(attrResult.getIsHeadStockField()))) {
						return;
					}
					// The current aggregate is pushed before currentRootResultMo changes, so going
					// back returns to the level that was shown before.
					previousRootResultMos.push(currentRootResultMo);
					currentRootResultMo = clickedResultMo;
					localMoSet.reset(new ObjectType[]{currentRootResultMo.getObjectType()}, getResultMos(currentRootResultMo));
				}
			}
		}

		/**
		 * Any click count of two or more counts, so a triple-click also drills.
		 */
		private boolean isDoubleClick(MouseEvent e) {
			return e.getClickCount() > 1;
		}

		public void mousePressed(MouseEvent e) {
		}

		public void mouseReleased(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}
	}

	/**
	 * Draws the row equal to currentRootResultMo in bold and every other row plain; the check
	 * happens at render time, so it follows each drill without a new renderer.
	 */
	private class BoldParentResultParameters implements RendererParameters {
		public Style getStyle(final ManagedObject mo) {
			return new Style() {

				public Color getForegroundColor(boolean selected) {
					return null;
				}

				public Color getBackgroundColor() {
					return null;
				}

				public int getFontStyle() {
					if (isParentMo(mo)) {
						return Font.BOLD;
					}
					return Font.PLAIN;
				}

				private boolean isParentMo(ManagedObject resultMo) {
					return Utils.equals(resultMo, currentRootResultMo);
				}

				public Color getSelectedBackgroundColor() {
					return null;
				}

				public Border getCellSelectionBorder() {
					return null;
				}

				// Returns true for every row; the colour and border methods all return null.
				public boolean isFullyFilled() {
					return true;
				}
			};
		}
	}
}
