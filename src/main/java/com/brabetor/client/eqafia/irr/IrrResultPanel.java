/*
 * Shows internal-rate-of-return results for a chosen portfolio in a tree table, with one row per
 * group, instrument and child portfolio and one column per period and IRR variant. The constructor
 * fills a shared object set with reference data and builds the filter panel. Each applyFilter call
 * then runs the same pipeline: it queries the raw IRR rows, transposes them into GUI objects,
 * loads the root segment's classification, and builds the hierarchy, the table and the toolbar.
 * The same object set is reset type by type at each step, so every later step reads what the
 * earlier one stored. Six checkboxes hide or show the transposed columns, and a selection listener
 * enables the open-instrument and audit actions.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.instrument.OpenInstrumentAction;
import com.brabetor.client.utils.calcoptions.CalcOptionUtils;
import com.brabetor.client.utils.precision.LessPrecisionAction;
import com.brabetor.client.utils.precision.MorePrecisionAction;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.PrecisionFromPropertiesManager;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.core.util.ids.IdCounterLong;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.Column;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.IrrResultType;
import com.brabetor.metamodel.results.SegmentableResultHierarchy;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TCurrencyLgType;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.typology.utils.PeriodComparator;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the filter handler for its own FilterCriteriaGUI, so choosing criteria in the north
 * panel calls applyFilter, which rebuilds the center panel.
 */
public class IrrResultPanel extends AbstractJMoPanel implements FilterCriteriaGUI.FilterCriteriaHandler {

	/**
	 * Source of every query and cached reference set; portfolio filtering is switched on for it in
	 * the constructor.
	 */
	private final MoAccess moAccess;
	/**
	 * Single object store shared by the filter editors, table, search action and audit panels;
	 * later steps replace its contents one object type at a time rather than creating a new set.
	 */
	private MoSet moSet;
	private JPanel centerPanel;
	private FilterCriteriaGUI filterCriteriaGUI;
	private OpenInstrumentAction openInstrumentAction;
	private final MoSelectionHandler treeTableSelectionHandler;
	private JTreeTableScrollPane treeTable;
	private PrecisionFromPropertiesManager precisionFromPropertiesManager;
	/**
	 * Group ids that occur both with and without a child portfolio; rebuilt by each
	 * transposeResults call and handed to the label stringifier and the row renderer. It stays
	 * null until the first filter is applied.
	 */
	private Set<Integer> nodeToChangeWithPtf = null;
	/**
	 * Supplies the synthetic GUI object type and its fields, including the per-period IRR fields;
	 * created in loadData from the loaded object set.
	 */
	private IrrResultGUITypeManager irrResultGUITypeManager;

	/**
	 * Currency flags; a transposed column is visible only if its currency flag and its
	 * annualization flag below are both selected.
	 */
	private JCheckBox irrBaseCheckbox;
	private JCheckBox irrLocalCheckbox;
	private JCheckBox irrLessThanOneYearAnnualizedCheckBox;
	private JCheckBox irrLessThanOneYearNotAnnualizedCheckbox;
	private JCheckBox irrMoreThanOneYearAnnualizedCheckbox;
	private JCheckBox irrMoreThanOneYearNotAnnualizedCheckBox;

	private JTabbedPane tabbedPanel;

	private MoDescriptionHandler descriptionHandler;
	private CustomAbstractAction auditAction;
	/**
	 * Computed anew for each filter and combined with the current selection in activateAction to
	 * enable the audit action.
	 */
	private boolean activateAudit;

	// Constructor
	IrrResultPanel(MoAccess moAccess) {
		// Order matters: loadData must run before createLayout, because the filter panel and
		// editor factory read moSet, and before createListener, which needs
		// irrResultGUITypeManager.
		this.moAccess = moAccess;
		moAccess.useFiltering(PortfolioType.INSTANCE);
		this.treeTableSelectionHandler = new MoSelectionHandler();
		// init the combos and data with what will be used maybe put it in the GUI
		loadData();
		// init layout (could be more flexible)
		createLayout();
		// set checkboxes and the listeners
		initializeFiltersCheckboxes();
		// Listeners are attached before the defaults below are set, so each default that changes a
		// box fires updateColumnVisibility; treeTable is still null then, so those calls return at
		// once.
		initalizeIrrListeners();
		createListener();
		// defaults
		irrBaseCheckbox.setSelected(true);
		// Default view: base and local currency, annualized IRR for periods over one year, and
		// non-annualized IRR for periods under one year.
		irrLocalCheckbox.setSelected(true);
		irrLessThanOneYearAnnualizedCheckBox.setSelected(false);
		irrMoreThanOneYearAnnualizedCheckbox.setSelected(true);
		irrLessThanOneYearNotAnnualizedCheckbox.setSelected(true);
		irrMoreThanOneYearNotAnnualizedCheckBox.setSelected(false);
	}

	/**
	 * Any checkbox change recomputes the visibility of every column in the right table from the
	 * full current checkbox state.
	 */
	private void initalizeIrrListeners() {
		irrBaseCheckbox.addItemListener(itemEvent  -> {
			updateColumnVisibility();
		});
		irrLocalCheckbox.addItemListener(itemEvent  -> {
			updateColumnVisibility();
		});
		irrLessThanOneYearAnnualizedCheckBox.addItemListener(itemEvent -> {
			updateColumnVisibility();
		});
		irrMoreThanOneYearAnnualizedCheckbox.addItemListener(itemEvent -> {
			updateColumnVisibility();
		});
		irrLessThanOneYearNotAnnualizedCheckbox.addItemListener(itemEvent -> {
			updateColumnVisibility();
		});
		irrMoreThanOneYearNotAnnualizedCheckBox.addItemListener(itemEvent -> {
			updateColumnVisibility();
		});
	}

	/**
	 * Does nothing until a table exists. Only columns whose field carries both the ANNUALIZED and
	 * the LOCAL_OR_BASE metadata are touched, so the instrument, currency and child-portfolio
	 * columns always keep their width.
	 */
	private void updateColumnVisibility() {
		if (treeTable != null) {
			JMoTreeTable rightTable = treeTable.getRightTable();
			TableColumnModel columnModel = rightTable.getColumnModel();
			Enumeration<TableColumn> columns = columnModel.getColumns();
			while (columns.hasMoreElements()) {
				TableColumn tableColumn = columns.nextElement();
				Column columnFromModelIndex = rightTable.getColumnFromModelIndex(tableColumn.getModelIndex());
				@SuppressWarnings("unchecked")
				AbstractField<Double> field = (AbstractField<Double>) columnFromModelIndex.getField();
				if (field != null) {
					IrrResultGUITypeManager.IrrAnnualizedKey irrAnnualizedKey = field.getAdditionalData(IrrResultGUITypeManager.ANNUALIZED);
					IrrResultGUITypeManager.LocalOrBase localOrBase = field.getAdditionalData(IrrResultGUITypeManager.LOCAL_OR_BASE);
					// A field tagged with only one of the two keys is treated like an untagged one
					// and left as is.
					if (localOrBase != null && irrAnnualizedKey != null) {
						if (hasToShowColumn(irrAnnualizedKey, localOrBase)) {
							show(tableColumn);
						} else {
							hide(tableColumn);
						}
					}
				}
			}
			// Resizing and then refreshing the UI makes the new minimum and maximum widths take
			// effect on screen.
			rightTable.resizeAllColumns();
			rightTable.updateUI();
		}
	}

	/**
	 * Both conditions must hold. Example: a LOCAL column keyed
	 * IRR_NOT_ANNUALIZED_MORE_THAN_ONE_YEAR under the constructor defaults gives showLocal true
	 * but showAnnualizedKey false, because that box starts unselected, so the column is hidden.
	 */
	private boolean hasToShowColumn(IrrResultGUITypeManager.IrrAnnualizedKey irrAnnualizedKey, IrrResultGUITypeManager.LocalOrBase localOrBase) {
		boolean showLocal = (IrrResultGUITypeManager.LocalOrBase.LOCAL == localOrBase && irrLocalCheckbox.isSelected()) || (IrrResultGUITypeManager.LocalOrBase.BASE == localOrBase && irrBaseCheckbox.isSelected());
		boolean showAnnualizedKey =
				(IrrResultGUITypeManager.IrrAnnualizedKey.IRR_LESS_THAN_ONE_YEAR == irrAnnualizedKey && irrLessThanOneYearAnnualizedCheckBox.isSelected()) ||
				(IrrResultGUITypeManager.IrrAnnualizedKey.IRR_MORE_THAN_ONE_YEAR == irrAnnualizedKey && irrMoreThanOneYearAnnualizedCheckbox.isSelected()) ||
				(IrrResultGUITypeManager.IrrAnnualizedKey.IRR_NOT_ANNUALIZED_LESS_THAN_ONE_YEAR == irrAnnualizedKey && irrLessThanOneYearNotAnnualizedCheckbox.isSelected()) ||
				(IrrResultGUITypeManager.IrrAnnualizedKey.IRR_NOT_ANNUALIZED_MORE_THAN_ONE_YEAR == irrAnnualizedKey && irrMoreThanOneYearNotAnnualizedCheckBox.isSelected());
		return showLocal && showAnnualizedKey;
	}

	/**
	 * Undoes hide by restoring the 10 to 200 pixel width bounds and user resizing.
	 */
	public void show(TableColumn tableColumn) {
		tableColumn.setMinWidth(10);
		tableColumn.setMaxWidth(200);
		tableColumn.setResizable(true);
	}

	/**
	 * Hides by squeezing the column to zero width instead of removing it, so the column model, its
	 * model indices and the Excel export column set stay unchanged.
	 */
	private void hide(TableColumn tableColumn) {
		tableColumn.setMinWidth(0);
		tableColumn.setMaxWidth(0);
		tableColumn.setResizable(false);
	}


	/**
	 * Transpose the database's Irr objects to Irr Result GUI: transposition is made on Irr field and Period
	 *
	 * @param resultByPeriods database's Irr Result
	 * @param irrFieldsByPeriod Irr fiels, organized by period
	 * @return Irr result GUI objects
	 */
	private List<ManagedObject> transposeResults(MoList resultByPeriods,
	                                             Map<Integer, List<DoubleField>> irrFieldsByPeriod) {
		// Holds one builder per (group id, instrument id, child portfolio id), the key order that
		// getFirst and getThird rely on below.
		Map<KeyTriple<Integer, Integer, Integer>, ManagedObjectBuilder> transposedResult = new HashMap<>();
		// Gives the new GUI objects synthetic ids 1, 2, 3 and so on in order of their first
		// matching row; a new counter is used for each call.
		IdCounterLong idCounter = new IdCounterLong();

		// Sorting by result id fixes which row first creates each key, and so which portfolio,
		// segment and currency values and which synthetic id that object gets.
		MoList resultMoList = resultByPeriods.sort(MoSorter.MoSorterWithField.initWithField(IrrResultType.ID));
		for (ManagedObject resultMo : resultMoList) {
			Integer instrumentId = resultMo.get(IrrResultType.INSTRUMENT_ID);
			Integer groupId = resultMo.get(IrrResultType.USER_DEFINED_GROUP_ID);
			Integer childPtfId = resultMo.get(IrrResultType.CHILD_PORTF_ID);
			Integer localCurrencyId = resultMo.get(IrrResultType.LOCAL_CURRENCY_ID);
	
			// Example: rows for group 5, no instrument and no child portfolio in periods 3 and 4
			// share the key (5, null, null), so both fill one object, once in the period 3 fields
			// and once in the period 4 fields.
			KeyTriple<Integer, Integer, Integer> key = new KeyTriple<>(groupId, instrumentId, childPtfId);
			// computeIfAbsent calls the functor only for a new key, so later rows with that key
			// never overwrite the header values taken from the first row.
			ManagedObjectBuilder moBuilder = transposedResult.computeIfAbsent(key,
					initialiseMoBuilderFunctor(idCounter, resultMo, instrumentId, groupId, childPtfId, localCurrencyId));
	
			// Each period's field list is expected to hold four fields in this order: base
			// annualized, local annualized, base not annualized, local not annualized. applyFilter
			// builds the map from the same set of period ids, so every period found here has an
			// entry.
			Integer periodId = resultMo.get(IrrResultType.PERIOD_ID);
			moBuilder.set(irrFieldsByPeriod.get(periodId).get(0), resultMo.get(IrrResultType.BASE_INTERNAL_RATE_RETURN));
			moBuilder.set(irrFieldsByPeriod.get(periodId).get(1), resultMo.get(IrrResultType.LOCAL_INTERNAL_RATE_RETURN));
			moBuilder.set(irrFieldsByPeriod.get(periodId).get(2), resultMo.get(IrrResultType.BASE_IRR_NOT_ANNUALIZED));
			moBuilder.set(irrFieldsByPeriod.get(periodId).get(3), resultMo.get(IrrResultType.LOCAL_IRR_NOT_ANNUALIZED));
		}
		
		// Output order follows HashMap iteration; the visible order of rows comes later from the
		// ClassificationSorter in the hierarchy.
		List<ManagedObject> transposedMos = new ArrayList<>();
		for (ManagedObjectBuilder managedObjectBuilder : transposedResult.values()) {
			transposedMos.add(managedObjectBuilder.getMo());
		}
		
		// Example: keys (5, null, 7) and (5, null, null) both exist, so group 5 is added, because
		// that node has rows both with and without a child portfolio.
		nodeToChangeWithPtf = new HashSet<>();
		for (KeyTriple<Integer, Integer, Integer> key : transposedResult.keySet()) {
			if (key.getThird() != null && searchSameNodeWithoutChildPtf(key.getFirst(), transposedResult.keySet())) {
				nodeToChangeWithPtf.add(key.getFirst());
			}
		}
		return transposedMos;
		
	}

	@NotNull
	private Function<KeyTriple<Integer, Integer, Integer>, ManagedObjectBuilder> initialiseMoBuilderFunctor(IdCounterLong idCounter,
	                                                                                                        ManagedObject resultMo,
	                                                                                                        Integer instrumentId,
	                                                                                                        Integer groupId,
	                                                                                                        Integer childPtfId,
	                                                                                                        Integer localCurrencyId) {
		// The lambda ignores its key argument and reads the captured row and ids instead; it takes
		// the next id only when it actually runs.
		return k -> ManagedObjectBuilder.init(irrResultGUITypeManager.getType())
					.set(irrResultGUITypeManager.getIdField(), idCounter.getNextId(1L))
					.set(irrResultGUITypeManager.getPortfolioField(), resultMo.get(IrrResultType.PORTFOLIO_ID))
					.set(irrResultGUITypeManager.getInstrumentIdField(), instrumentId)
					.set(irrResultGUITypeManager.getUdSegmentIdField(), resultMo.get(IrrResultType.UD_SEGMENT_ID))
					.set(irrResultGUITypeManager.getChildPtfIdField(), childPtfId)
					.set(irrResultGUITypeManager.getUdGroupIdField(), groupId)
					.set(irrResultGUITypeManager.getLocalCurrencyIdField(), localCurrencyId);
	}

	/**
	 * Scans every key for each key that has a child portfolio, so the cost grows with the square
	 * of the number of transposed objects.
	 */
	private boolean searchSameNodeWithoutChildPtf(Integer NodeId, Set<KeyTriple<Integer, Integer, Integer>> keyTriples) {
		for (KeyTriple<Integer, Integer, Integer> keyTriple : keyTriples) {
			if (keyTriple.getFirst().equals(NodeId)) {
				if (keyTriple.getThird() == null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The root is the object whose segment id equals its group id and that has no child portfolio;
	 * it returns the first such object, or null if none matches.
	 */
	private ManagedObject getRootResultMo(MoSet moSet) {
		MoList rootResultMos = moSet.getAll(irrResultGUITypeManager.getType(), resultMo -> {
			if (resultMo == null) {
				return false;
			}
			Integer segmentId = resultMo.get(irrResultGUITypeManager.getUdSegmentIdField());
			Integer udGroupId = resultMo.get(irrResultGUITypeManager.getUdGroupIdField());
			return IntegerUtils.equals(segmentId, udGroupId) && resultMo.get(irrResultGUITypeManager.getChildPtfIdField()) == null;
		});
		return rootResultMos.getFirstOrNull();
	}

	/**
	 * Loads the segment, its label in the user's language, its groups, their labels and the
	 * hierarchy rows. The last two queries join through UdGroupType.ID on the segment id. The
	 * reset replaces all five types, so the classification loaded for the previous filter is
	 * dropped.
	 */
	private void loadSegmentationData(Integer segmentId, MoAccess moAccess, MoSet moSet) {
		List<ManagedObject> localMoSet = moAccess.runQueries(
				moAccess.startQuery(UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, segmentId)).selectAll(),
				moAccess.startQuery(UdSegmentLgType.INSTANCE, Constraints.and(
						Constraints.equal(UdSegmentLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()),
						Constraints.equal(UdSegmentLgType.UD_SEGMENT_ID, segmentId))).selectAll(),
				moAccess.startQuery(UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId)).selectAll(),
				moAccess.startQuery(UdGroupLgType.INSTANCE, Constraints.and(
						Constraints.equal(UdGroupLgType.UD_GROUP_ID, UdGroupType.ID),
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId),
						Constraints.equal(UdGroupLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage()))).selectAll(),
				moAccess.startQuery(UdHierarchyType.INSTANCE, Constraints.and(
						Constraints.equal(UdHierarchyType.GROUP_ID, UdGroupType.ID),
						Constraints.equal(UdGroupType.UD_SEGMENT_ID, segmentId))).selectAll());
		ObjectType[] objectTypes = new ObjectType[] { UdSegmentType.INSTANCE, UdSegmentLgType.INSTANCE,
				UdGroupType.INSTANCE, UdGroupLgType.INSTANCE, UdHierarchyType.INSTANCE };
		moSet.reset(objectTypes, localMoSet);
	}

	/**
	 * Fills moSet with cached typology data, uses the cached instrument set as a delegate, and
	 * queries three sets: portfolios passing the attribution constraint, their IRR links to
	 * configurations, segments and calculation settings, and those settings' values for the
	 * aggregated-portfolio calculation-mode option.
	 */
	protected void loadData() {
		Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
		moSet = MoSetBuilder.init()
				.addAll(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE,
						TCurrencyType.INSTANCE, TCurrencyLgType.INSTANCE,
						TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
				.useDelegate(InstrumentType.INSTANCE, moAccess.getCachedMoSet(InstrumentType.INSTANCE))
				.addAll(moAccess.runQueries(
						// portf with irr calcul
						moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
								.select(PortfolioType.CODE)
								.select(PortfolioType.NAME),
						moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
										Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
										Constraints.equal(ATTRLinkAttrPtfBenchType.IS_IRR, Boolean.TRUE)))
								.select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
								.select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
								.select(ATTRLinkAttrPtfBenchType.SEGMENT_ID)
								.select(ATTRLinkAttrPtfBenchType.IS_DEFAULT)
								.select(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
						moAccess.startQuery(CalcOptionValueType.INSTANCE, Constraints.and(
										Constraints.equal(CalcOptionValueType.CALC_OPTION_CODE, CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE.getColumnName()),
										Constraints.equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
										Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, PortfolioType.ID),
										Constraints.equal(ATTRLinkAttrPtfBenchType.IS_IRR, Boolean.TRUE)))
								.selectAll()))
				.getMoSet();
		// Built only after moSet is complete, since the manager is initialised from it.
		irrResultGUITypeManager = IrrResultGUITypeManager.init(moSet, moAccess.getDescriptionHandler());
	}

	/**
	 * init main panel (no real content here, just some structure)
	 */
	protected void createLayout() {
		// set layout
		setLayout(new BorderLayout());
		// This selection handler serves only the filter editors; table selection goes through
		// treeTableSelectionHandler.
		MoSelectionHandler selectionHandler = new MoSelectionHandler();

		// filtering panel gui
		descriptionHandler = moAccess.getDescriptionHandler();
		JMoEditorFactory editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
		// Passing this as the handler means the filter GUI's apply action ends up in applyFilter
		// below.
		filterCriteriaGUI = new FilterCriteriaGUI(this, moAccess, moSet, selectionHandler, editorFactory);

		// resulting filtering gui
		JComponent panel = filterCriteriaGUI.getPanel();

		// right panel
        centerPanel = new JPanel(new BorderLayout());
		// add them all
		add(panel, BorderLayout.NORTH);
		// The center starts empty and is filled by each applyFilter call, or emptied by
		// clearResults.
		add(centerPanel, BorderLayout.CENTER);
	}

	/**
	 * The panel only displays results, so it always reports no pending changes.
	 */
	public boolean isModified() {
		return false;
	}

	@Override
	public boolean commit() {
		// Nothing is ever saved from this panel; it always returns false.
		return false;
	}


	@Override
	public void applyFilter(FilterCriteria criteria) {
		// Must come first: the period ids, transposition and root lookup below all read the
		// IrrResult objects it stores in moSet.
		loadResults(criteria);

		Set<Integer> allPeriodIds = moSet.getAll(IrrResultType.INSTANCE).getUniqueValues(IrrResultType.PERIOD_ID);
		// The audit is allowed unless period id 117 is the only period present. Examples: {117}
		// gives false, {117, 3} gives true, and no results give true because the size is 0.
		activateAudit = allPeriodIds.size() != 1 || !allPeriodIds.contains(117);
		Map<Integer, List<DoubleField>> irrFieldsByPeriod = irrResultGUITypeManager.getIrrFieldsForPeriods(allPeriodIds);
		// A placeholder root with id 1, used only when there are no results, so that
		// getRootResultMo can still find a root.
		ManagedObject rootMo = irrResultGUITypeManager.createRoot(1);

		List<ManagedObject> irrResultGuiMos = transposeResults(moSet.getAll(IrrResultType.INSTANCE), irrFieldsByPeriod);
		if(irrResultGuiMos.isEmpty()){
			irrResultGuiMos = Collections.singletonList(rootMo);
		}
		// Replaces the GUI objects from the previous filter with the new ones.
		moSet.reset(irrResultGUITypeManager.getType(), irrResultGuiMos);
		// check something is there ! else we have a problem
		ManagedObject rootResultMo = getRootResultMo(moSet);
		// Without a root no hierarchy can be built, so the center is cleared and the rest of the
		// method is skipped.
		if (rootResultMo == null) {
			// we have a problem
			centerPanel.removeAll();
			centerPanel.updateUI();
			return;
		}
		// The root's segment decides which classification is loaded for labels and tree structure.
		Integer segment = rootResultMo.get(irrResultGUITypeManager.getUdSegmentIdField());
		loadSegmentationData(segment, moAccess, moSet);
		// A new precision manager is made for each filter; the precision toolbar actions are bound
		// to it, and changing the precision just repaints the right table.
		PrecisionFromPropertiesManager.ApplyPrecisionFunctor applyPrecisionFunctor = () -> {
			if (treeTable != null) {
				treeTable.getRightTable().revalidate();
				treeTable.getRightTable().repaint();
			}
		};
		precisionFromPropertiesManager = new PrecisionFromPropertiesManager(applyPrecisionFunctor);
		HierarchyManager hierarchyManager = getHierarchyManager(rootResultMo);

		// createTable must run before initToolBarMenu, which takes its toolbar from treeTable;
		// createTable may also turn activateAudit off for aggregated portfolios.
		createTable(criteria, irrFieldsByPeriod, rootResultMo, hierarchyManager);
		JToolBar synthesisToolBar = initToolBarMenu(hierarchyManager);

		//Building tabbedPanel
		tabbedPanel = new JTabbedPane();
		// A fresh tabbed pane is built each time, so audit tabs opened for the previous filter
		// disappear.
		tabbedPanel.add(ATRResource.getString("irrResults.resultat"), treeTable);


		treeTable.expandAll();
		treeTable.updateUI();
		treeTable.getRightTable().resizeAllColumns();
		//update mainPanel
		centerPanel.removeAll();
		centerPanel.add(synthesisToolBar, BorderLayout.NORTH);
		centerPanel.add(tabbedPanel, BorderLayout.CENTER);
		centerPanel.updateUI();

	}

	/**
	 * Loads the IRR rows that match the criteria, plus the id and name of each referenced
	 * instrument, and replaces both types in moSet.
	 */
	private void loadResults(FilterCriteria criteria) {
		final Constraint constraint = criteria.toQueryConstraints();
		final List<ManagedObject> irrResults = moAccess.runQueries(
				moAccess.startQuery(IrrResultType.INSTANCE, constraint).selectAll(),
				moAccess.startQuery(ATTRInstrRefType.INSTANCE, Constraints.and(constraint,
						Constraints.equal(IrrResultType.INSTRUMENT_ID, ATTRInstrRefType.ID)))
						.select(ATTRInstrRefType.ID)
						.select(ATTRInstrRefType.NAME));
		moSet.reset(new ObjectType[]{IrrResultType.INSTANCE, ATTRInstrRefType.INSTANCE}, irrResults);
	}

	/**
	 * Opens an audit panel for one instrument and period; the period's display name comes from the
	 * frequency stringifier.
	 */
	private AuditIrrPanel createAudit(Integer instrumentId, Integer periodId, ActionListener actionListener) {

		AuditIrrPanel auditIrrPanel = new AuditIrrPanel(filterCriteriaGUI, moAccess, moSet, instrumentId, actionListener);
		ManagedObject periodMo = moSet.getAll(TFrequencyType.INSTANCE, mo -> mo.get(TFrequencyType.ID).equals(periodId)).getFirstOrNull();
    	String periodName = descriptionHandler.getStringifier(TFrequencyType.INSTANCE).toString(periodMo, moSet);
		auditIrrPanel.loadData(periodId, periodName);
		return auditIrrPanel;
	}

	/**
	 * Column order: the tree label, instrument id, local currency (centred), the four IRR fields
	 * of each period, and for some aggregated portfolios a child-portfolio column.
	 */
	private void createTable(final FilterCriteria criteria, final Map<Integer, List<DoubleField>> irrFieldsByPeriod, final ManagedObject rootResultMo, final HierarchyManager hierarchyManager) {
	       //description handler
        final MoDescriptionHandler localDescriptionHandler = moAccess.getDescriptionHandler();

        // The stringifier and the renderer share nodeToChangeWithPtf, so they treat the same nodes
        // specially.
        final MoStringifier stringifier = new IrrNodeStringifier(localDescriptionHandler, irrResultGUITypeManager.getInstrumentIdField(), irrResultGUITypeManager.getUdGroupIdField(), nodeToChangeWithPtf, irrResultGUITypeManager);
        //creating table
		final JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder.init
																			(
																			moSet
																			, hierarchyManager 
																			, irrResultGUITypeManager.getType()
																			, true 
																			, localDescriptionHandler
																			, treeTableSelectionHandler
																			)
																			// add a instrument id
																			.addColumn(irrResultGUITypeManager.getInstrumentIdField())
																			.setSpecificLabelStringifier(irrResultGUITypeManager.getType(), stringifier)
																			.useObjectTypeRenderer(irrResultGUITypeManager.getType(), new IrrResultClassifItemRenderer(nodeToChangeWithPtf, irrResultGUITypeManager))
																			.usePrecisionManager(precisionFromPropertiesManager);
		treeTableBuilder.addColumn(irrResultGUITypeManager.getLocalCurrencyIdField())
				.setCurrentColumnAlign(SwingConstants.CENTER);
		// Period column groups follow the map's iteration order, not a period sort.
		for (List<DoubleField> irrField : irrFieldsByPeriod.values()) {
			for (DoubleField doubleField : irrField) {
				treeTableBuilder.addColumn(irrResultGUITypeManager.getName(doubleField), doubleField);
			}
		}
        Integer portfolioId =  rootResultMo.get(irrResultGUITypeManager.getPortfolioField());
        if(portfolioId != null){
        	ManagedObject portfolioMo = moSet.getMo(KeyBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, portfolioId).getKey());
        	// An aggregated portfolio always disables the audit action; whether it gets the
        	// child-portfolio column depends on its calculation setting.
        	if(TPortfolioTypeType.isAggregated(portfolioMo)){
        		addChildPortfolioColumn(treeTableBuilder, portfolioId, criteria.getPortfolioConfigId());
        		activateAudit = false;
        	}
        }
        treeTable = treeTableBuilder.getTreeTable();
        // Applies the current checkbox state to the new columns right away, before the widths
        // below are set.
        updateColumnVisibility();
        // Every right-table column is set to 90 pixels, then the first (tree label) column is
        // widened to 250.
        TableUtils.resizeColumns(treeTable.getRightTable(), 90);
        TableUtils.resizeColumn(treeTable.getRightTable(), 0, 250);
        treeTable.setName("irrResultTreeTable");
		initClickRightMenu();
	}

	/**
	 * Builds the tree from the GUI type's attribution metadata, orders siblings by group and
	 * instrument id through the classification loaded into moSet, and roots it at rootResultMo.
	 */
	private HierarchyManager getHierarchyManager(ManagedObject rootResultMo) {
		AttrResult attrResult = irrResultGUITypeManager.getType().getAdditionalData(AttrResult.ID);
		HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
				.declare(irrResultGUITypeManager.getType(),
						new SegmentableResultHierarchy(attrResult))
				.registerSorter(irrResultGUITypeManager.getType(),
						new ClassificationSorter(irrResultGUITypeManager.getUdGroupIdField(),
								irrResultGUITypeManager.getInstrumentIdField(), moSet));
		HierarchyManager hierarchyManager = hierarchyManagerBuilder.get(rootResultMo);
		// Reset is called before the hierarchy is handed to the table and the search action.
		hierarchyManager.reset();
		return hierarchyManager;
	}

	/**
	 * Adds the column only when a link exists for this portfolio and configuration, and its
	 * calculation setting gives the aggregated-portfolio mode MO_SEPARATE; a missing link or
	 * calculation option adds nothing.
	 */
	private void addChildPortfolioColumn(JMoTreeTableBuilder treeTableBuilder,  Integer portfolioId,
										 Integer portfolioConfigId) {
		ManagedObject attrLinkAttrPtfBenchMo = moSet.getAll(ATTRLinkAttrPtfBenchType.INSTANCE, new AndFilter(
				new MoFieldFilter(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfolioId),
				new MoFieldFilter(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, portfolioConfigId))
        ).getFirstOrNull();
        ManagedObject calcOptionMo = null;
		if (attrLinkAttrPtfBenchMo != null) {
        	calcOptionMo = CalcOptionUtils.createCalcOptionMo(attrLinkAttrPtfBenchMo.get(ATTRLinkAttrPtfBenchType.CALC_SETTING_ID), moSet);
        }
		if (calcOptionMo!= null && IntegerUtils.equals(calcOptionMo.get(CalcOptionType.BRINSON_AGGREGATED_PTF_CALCULATION_MODE), TAggregatedPtfCalculationModeType.MO_SEPARATE.getId())) {
        	treeTableBuilder.addColumn(irrResultGUITypeManager.getChildPtfIdField());
        }
	}

	/**
	 * Extends the tree's default toolbar with search, open instrument, audit, the precision
	 * controls and the three checkbox groups; the action instances are shared with the popup menu.
	 */
	private JToolBar initToolBarMenu(HierarchyManager hierarchyManager) {
		final JToolBar synthesisToolBar = treeTable.getDefaultTreeToolBar();
		SearchMoAction searchMoAction = new SearchMoAction(new SearchMoAction.Context(treeTable.getRightTable().getTree(), hierarchyManager, moSet, moAccess.getDescriptionHandler()), irrResultGUITypeManager.getType(), this);
		MorePrecisionAction morePrecisionAction = new MorePrecisionAction(precisionFromPropertiesManager);
		LessPrecisionAction lessPrecisionAction = new LessPrecisionAction(precisionFromPropertiesManager);
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(searchMoAction);
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(getOrCreateOpenInstrumentAction());
		synthesisToolBar.add(getAuditAction());
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(morePrecisionAction).setName("morePrecision");
		synthesisToolBar.add(lessPrecisionAction).setName("lessPrecision");
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(getIrrCurrencyPanel());
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(getIrrAnnualizedModeLessThan1YearPanel());
		synthesisToolBar.addSeparator();
		synthesisToolBar.add(getIrrAnnualizedModeMoreThan1YearPanel());
		synthesisToolBar.add(getFiller());
		return synthesisToolBar;
	}

	/**
	 * All boxes start unselected here; the constructor sets their real defaults. Both annualized
	 * boxes share one label, and the labelled bordered panel around each pair tells them apart.
	 */
	private void initializeFiltersCheckboxes(){
		irrBaseCheckbox = new JCheckBox(ATRResource.getString("irrResults.irrBase"), false);
		irrLocalCheckbox = new JCheckBox(ATRResource.getString("irrResults.irrLocal"), false);
		irrLessThanOneYearAnnualizedCheckBox = new JCheckBox(ATRResource.getString("irrResults.irrAnnualized"), false);
		irrLessThanOneYearNotAnnualizedCheckbox = new JCheckBox(ATRResource.getString("irrResults.irrNotAnnualized"), false);
		irrMoreThanOneYearAnnualizedCheckbox = new JCheckBox(ATRResource.getString("irrResults.irrAnnualized"), false);
		irrMoreThanOneYearNotAnnualizedCheckBox = new JCheckBox(ATRResource.getString("irrResults.irrNotAnnualized"), false);
	}

	/**
	 * An empty panel added last to the toolbar.
	 */
	private JPanel getFiller() {
		JPanel filler = new JPanel();
		filler.setLayout(new GridBagLayout());
		return filler;
	}

	/**
	 * Groups the two boxes for periods longer than one year under one label and a gray border.
	 */
	private JPanel getIrrAnnualizedModeMoreThan1YearPanel() {
		JPanel irrCurrencyMoreThan1YearPanel = new JPanel();
		irrCurrencyMoreThan1YearPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		irrCurrencyMoreThan1YearPanel.add(new JLabel(ATRResource.getString("irrResults.irrMoreThanOneYear")));
		irrCurrencyMoreThan1YearPanel.add(irrMoreThanOneYearAnnualizedCheckbox);
		irrCurrencyMoreThan1YearPanel.add(irrMoreThanOneYearNotAnnualizedCheckBox);
		return irrCurrencyMoreThan1YearPanel;
	}

	/**
	 * Groups the two boxes for periods shorter than one year under one label and a gray border.
	 */
	private JPanel getIrrAnnualizedModeLessThan1YearPanel() {
		JPanel irrCurrencyLessThan1YearPanel = new JPanel();
		irrCurrencyLessThan1YearPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		irrCurrencyLessThan1YearPanel.add(new JLabel(ATRResource.getString("irrResults.irrLessThanOneYear")));
		irrCurrencyLessThan1YearPanel.add(irrLessThanOneYearAnnualizedCheckBox);
		irrCurrencyLessThan1YearPanel.add(irrLessThanOneYearNotAnnualizedCheckbox);
		return irrCurrencyLessThan1YearPanel;
	}

	private JPanel getIrrCurrencyPanel() {
		JPanel irrCurrencyPanel = new JPanel();
		irrCurrencyPanel.setBorder(BorderFactory.createLineBorder(Color.GRAY));
		irrCurrencyPanel.add(irrBaseCheckbox);
		irrCurrencyPanel.add(irrLocalCheckbox);
		return irrCurrencyPanel;
	}

	/**
	 * The right-click menu offers tree expansion, open instrument, audit and Excel export of the
	 * tree table.
	 */
	private void initClickRightMenu() {
		final JMoTreeTable rightTable = treeTable.getRightTable();
		JMoPopupMenu menu = JMoPopupMenu.getExpandTreeTablePopupMenu(rightTable, null, null, null, null);
		rightTable.setPopupMenu(menu);
		menu.addAction(getOrCreateOpenInstrumentAction());
		menu.addAction(getAuditAction());
		menu.addSeparator();
		ExcelSupportBuilder.addExcelSupportToJMo(treeTable, menu, moSet);
	}

	/**
	 * Empties the center panel but keeps moSet and the filter state.
	 */
	@Override
	public void clearResults() {
		centerPanel.removeAll();
		centerPanel.updateUI();
	}

	/**
	 * Sets the filter controls to the given values and applies the filter at once through the
	 * handler, without waiting for user input; a portfolio or configuration not in moSet is looked
	 * up with findMo.
	 */
	void showResults(Integer portfolioId,
	                 Integer portfConfigId,
	                 Date calculDate,
	                 Boolean vintage) {

		ManagedObject portfolioMo = moSet.findMo(KeyBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, portfolioId).getKey());
		filterCriteriaGUI.getPortfolioCombo().setSelectedItem(portfolioMo);
		ManagedObject portfConfigMo = moSet.findMo(KeyBuilder.init(TPortfConfigType.INSTANCE).set(TPortfConfigType.ID, portfConfigId).getKey());
		filterCriteriaGUI.getPortfolioConfigurationCombo().setSelectedItem(portfConfigMo);
		filterCriteriaGUI.getEndDateCombo().setDate(calculDate);
		JCheckBox vintageCheckBox = filterCriteriaGUI.getVintageCheckBox();
		vintageCheckBox.setEnabled(true);
		vintageCheckBox.setSelected(vintage);
		filterCriteriaGUI.getHandler().applyFilter(new FilterCriteria(portfolioId, portfConfigId, calculDate, vintage));
	}

	/**
	 * Created once and shared by the toolbar and the popup menu; it stays disabled until the
	 * selection listener enables it.
	 */
	private OpenInstrumentAction getOrCreateOpenInstrumentAction() {
		if (openInstrumentAction == null) {
			openInstrumentAction = new OpenInstrumentAction(moAccess, new IrrResultInstrumentPropertiesProvider());
			openInstrumentAction.setEnabled(false);
		}
		return openInstrumentAction;
	}

	/**
	 * A new close listener is made on every call, but only the first one is kept, inside the
	 * action built once below; when fired it removes whichever tab is selected at that moment.
	 */
	private CustomAbstractAction getAuditAction() {
		ActionListener tabCloseActionListener = e -> tabbedPanel.removeTabAt(tabbedPanel.getSelectedIndex());
		if (auditAction == null) {
			auditAction = new CustomAbstractAction() {
				@Override
				public void actionPerformed() {
					// The action is only enabled after a non-null selection with a positive
					// instrument id, so the selected object here carries such an instrument.
					ManagedObject lastSelectedMo = treeTableSelectionHandler.getLastSelectedMo(irrResultGUITypeManager.getType());
					Integer instrumentId = lastSelectedMo.get(irrResultGUITypeManager.getInstrumentIdField());

					// Opens one audit tab per period found in the results, leaving out period id
					// 117, in the order given by PeriodComparator.
					Set<Integer> periodIds = moSet.getAll(IrrResultType.INSTANCE).getUniqueValues(IrrResultType.PERIOD_ID);
					periodIds.remove(117);
					PeriodComparator periodComparator = new PeriodComparator(true, moSet.getAll(TFrequencyType.INSTANCE));
					ArrayList<Integer> periodList = new ArrayList<>(periodIds);
					periodList.sort(periodComparator);

					// The busy cursor covers the creation of all audit tabs, each of which loads
					// its own data.
					GUIUtils.busyOn(IrrResultPanel.this);
					for (Integer period : periodList) {
						AuditIrrPanel audit = createAudit(instrumentId, period, tabCloseActionListener);
						String periodName = audit.getPeriodName();
						tabbedPanel.add(computeTitle(instrumentId, periodName), audit);
					}
					GUIUtils.busyOff(IrrResultPanel.this);
				}

				// Builds titles such as "instrument name-period name", or just the period name
				// when the instrument is not in the cached set.
				private String computeTitle(Integer instrumentId, String periodName) {
					StringBuilder title = new StringBuilder();
					ManagedObject instrumentMo = moSet.getAll(InstrumentType.INSTANCE, mo -> mo.get(InstrumentType.ID).equals(instrumentId)).getFirstOrNull();
					if (instrumentMo != null) {
						title.append(instrumentMo.get(InstrumentType.NAME)).append("-");
					}
					title.append(periodName);
					return title.toString();
				}

			};
			auditAction.putValue(Action.NAME, ATRResource.getString("irrResults.irrAudit") + "...");
			auditAction.putValue(Action.SMALL_ICON, IconsResource.getImageIcon("irr.audit"));
			auditAction.putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("irrResults.irrAudit"));
			auditAction.setEnabled(false);
		}
		return auditAction;
	}

	/**
	 * Enables the actions only when the selected tree object has a positive instrument id; group
	 * nodes and an empty selection disable them.
	 */
	private void createListener() {
		treeTableSelectionHandler.addListener(irrResultGUITypeManager.getType(), (MoSingleSelectionListener) effectMo -> {
			if (effectMo == null){
				activateAction(false);
				return;
			}
			int instrId = IntegerUtils.getInt(effectMo.get(irrResultGUITypeManager.getInstrumentIdField()));
			if (instrId <= 0) {
				activateAction(false);
			} else {
				activateAction(true);
			}
		});
	}

	/**
	 * Open instrument follows the selection alone; audit also needs activateAudit from the last
	 * filter.
	 */
	private void activateAction(boolean isEnabled) {
		if (openInstrumentAction != null){
			openInstrumentAction.setEnabled(isEnabled);
		}
		if (auditAction != null){
			auditAction.setEnabled(activateAudit && isEnabled);
		}
	}

	/**
	 * Gives OpenInstrumentAction the instrument id of the current table selection each time the
	 * action asks, or null when nothing is selected.
	 */
	private class IrrResultInstrumentPropertiesProvider implements OpenInstrumentAction.InstrumentPropertiesProvider {

		@Override
		public Integer getInstrId() {
			ManagedObject irrResult = getSelectedResultMo();
			if (irrResult != null) {
				return irrResult.get(irrResultGUITypeManager.getInstrumentIdField());
			}
			return null;
		}

		private ManagedObject getSelectedResultMo() {
			return treeTableSelectionHandler.getLastSelectedMo(irrResultGUITypeManager.getType());
		}
	}

}
