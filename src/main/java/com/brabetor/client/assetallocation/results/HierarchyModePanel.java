/*
 * Lets the user choose how asset-allocation result rows are arranged in a tree table: by
 * user-defined classification groups, flat by segment, or by fund-in-fund parenthood. Selecting a
 * mode rebuilds the HierarchyManager over the panel's MoSet, sets or clears a column filter, and
 * then calls the injected RefreshFunctor. Callers then read getHierarchyManager and pass their
 * table builder through setColumnFiltering. The nested ParentHoodType is an in-memory object type
 * whose dynamic indicator and rating fields are derived from the table's columns at construction,
 * and parenthood mode fills it from parenthood and parenthood-indicator objects before building
 * the tree.
 */
package com.brabetor.client.assetallocation.results;

import static com.brabetor.core.metamodel.builders.FieldFactory.init;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.INSTRUMENT_ID;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.IS_AGGREGATED_GROUP;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.IS_FAVORITE;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.PTF_WEIGHT;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.UD_SEGMENT_ID;
import static com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType.USER_DEFINED_GROUP_ID;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.functor.RefreshFunctor;
import com.brabetor.client.table.TechColumnInterface;
import com.brabetor.client.table.TechTableModelInterface;
import com.brabetor.client.tablemodels.TreeTableModelBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.mo.utils.tables.stringifiers.TableModelStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.table.tableModels.ColumnFilter;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenhoodLinkType;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenthoodIndicatorType;
import com.brabetor.interfaces.assetallocation.types.AssetAllocationParenthoodType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.lookthrough.FundInFundParenthoodType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.ClassificationSorter;
import com.brabetor.metamodel.segmentation.UdHierarchyType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationSortModeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jetbrains.annotations.NotNull;

/**
 * The favorites and benchmark checkboxes are owned by the caller and shared with it. Filters and
 * the sorter read their state each time they run, and changeHierarchyMode writes the benchmark
 * checkbox's enabled and selected state.
 */
public class HierarchyModePanel extends JPanel {

	private final JCheckBox favoritesFirstCheckBox;
	private final JCheckBox withBenchmarkCheckBox;
	private final MoPanelContext panelContext;
	/**
	 * May be null; while it is null, mode selections are recorded but no hierarchy is rebuilt.
	 */
	private final ManagedObject currentRootMo;
	private final JToggleButton showHideButton;

	/**
	 * Each radio callback receives the button's new selection state, so deselection calls reach
	 * changeHierarchyModeAndColumnFiltering too and return early there.
	 */
	private void createLayout() {
		GUIGridRadioButtonPanelBuilder builder = GUIGridRadioButtonPanelBuilder.init(new JMoEditorFactory(panelContext))
				.addRadioButton(HierarchyMode.CLASSIC.getLabel(), isSelected -> changeHierarchyModeAndColumnFiltering(HierarchyMode.CLASSIC, isSelected))
				.addRadioButton(HierarchyMode.FLAT.getLabel(), isSelected -> changeHierarchyModeAndColumnFiltering(HierarchyMode.FLAT, isSelected))
				.addRadioButton(HierarchyMode.FIF_PARENTHOOD.getLabel(), isSelected -> changeHierarchyModeAndColumnFiltering(HierarchyMode.FIF_PARENTHOOD, isSelected));
		// Buttons take the benchmark checkbox's enabled state as it is at construction time.
		builder.iterateOverRadioButtons(radioButton -> {
			radioButton.setEnabled(withBenchmarkCheckBox.isEnabled());
			// The parenthood button is matched by its label text, which comes from the same
			// getLabel used to create it. It also needs at least one FundInFundParenthood object
			// in the set, and this second setEnabled overrides the first for that button.
			if (HierarchyMode.FIF_PARENTHOOD.getLabel().equals(radioButton.getText())) {
				MoList allFundInFundParenHood = panelContext.getMoSet().getAll(FundInFundParenthoodType.INSTANCE);
				radioButton.setEnabled(withBenchmarkCheckBox.isEnabled() && allFundInFundParenHood.isNotEmpty());
			}
		});
		JPanel panel = builder.getPanel(0);
		add(panel, BorderLayout.CENTER);
	}

	/**
	 * Starts as CLASSIC, which matches the classification hierarchy the constructor builds.
	 */
	private HierarchyMode currentMode = HierarchyMode.CLASSIC;
	/**
	 * Null means no column filtering; only FIF_PARENTHOOD mode sets a filter.
	 */
	private ColumnFilter columnFilter;
	/**
	 * Until this is set, mode selections only record currentMode.
	 */
	private RefreshFunctor refreshFunctor;
	private HierarchyManager hierarchyManager;

	/**
	 * Assignment order matters here. createHierarchyManager and its sorter read panelContext,
	 * currentRootMo and both checkboxes, and createLayout reads withBenchmarkCheckBox, so all of
	 * them are assigned first.
	 */
	HierarchyModePanel(
			MoPanelContext panelContext,
			ManagedObject currentRootHoldingMo,
			TechTableModelInterface techTableModelInterface,
			JCheckBox favoritesFirstCheckBox,
			JCheckBox withBenchmarkCheckBox
	) {
		super(new BorderLayout());
		this.favoritesFirstCheckBox = favoritesFirstCheckBox;
		this.withBenchmarkCheckBox = withBenchmarkCheckBox;
		// Rebuilds the static identifier-to-field maps of ParentHoodType from this table's
		// columns. The maps are static, so the most recently constructed panel determines their
		// content.
		ParentHoodType.resetIndicatorsFieldMap(techTableModelInterface);
		this.panelContext = panelContext;
		currentRootMo = currentRootHoldingMo;
		hierarchyManager = createHierarchyManager();
		// The toggle only flips this panel's visibility. It is enabled exactly when the benchmark
		// checkbox was enabled at construction.
		showHideButton = new JToggleButton(IconsResource.getImageIcon("flatmode"));
		showHideButton.setName("flatMode");
		showHideButton.setToolTipText(ATRResource.getString("AA04.toggle.flat.mode"));
		showHideButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				HierarchyModePanel.this.setVisible(!HierarchyModePanel.this.isVisible());
			}
		});
		showHideButton.setEnabled(withBenchmarkCheckBox.isEnabled());
		createLayout();
		// The panel starts hidden and is shown by the toggle button.
		setVisible(false);
	}

	/**
	 * isNotFlat is true for CLASSIC and FIF_PARENTHOOD and false only for FLAT. Labels double as
	 * radio texts and as the key createLayout uses to find the parenthood button.
	 */
	enum HierarchyMode {
		CLASSIC(true, "By Classification"),
		FLAT(false, "Flat Mode"),
		FIF_PARENTHOOD(true, "By Parenthood");

		private final boolean isNotFlat;
		private final String label;

		HierarchyMode(boolean isNotFlat, String label) {
			this.isNotFlat = isNotFlat;
			this.label = label;
		}

		boolean isNotFlat() {
			return isNotFlat;
		}

		public String getLabel() {
			return label;
		}
	}


	/**
	 * Reflects the last recorded mode, even when that selection did not rebuild anything because
	 * the root or the refresh functor was missing.
	 */
	boolean isNotFlat() {
		return currentMode.isNotFlat();
	}

	JToggleButton getShowHideButton() {
		return showHideButton;
	}

	void setRefreshFunctor(RefreshFunctor refreshFunctor) {
		this.refreshFunctor = refreshFunctor;
	}

	/**
	 * Leaves the builder untouched when no filter is active and returns the same builder for
	 * chaining.
	 */
	TreeTableModelBuilder setColumnFiltering(TreeTableModelBuilder jMoTreeTableBuilder) {
		if (columnFilter != null) {
			jMoTreeTableBuilder.setColumnFiltering(columnFilter);
		}
		return jMoTreeTableBuilder;
	}

	private void changeHierarchyModeAndColumnFiltering(HierarchyMode newMode, boolean isSelected) {
		// The mode is recorded before the early return, so a later refreshHierarchy applies it
		// once the root and functor are available.
		currentMode = newMode;
		if (!isSelected || currentRootMo == null || refreshFunctor == null) {
			return;
		}
		// The hierarchy and column filter are both updated before refresh, so the refreshed table
		// sees a consistent pair.
		changeHierarchyMode(newMode);
		changeColumnFiltering(newMode);
		refreshFunctor.refresh();
	}

	 /**
	  * Rebuilds the current mode as if its button had just been selected; it does nothing while
	  * the root or the refresh functor is null.
	  */
	 void refreshHierarchy() {
		 changeHierarchyModeAndColumnFiltering(currentMode, true);
	}

	private void changeColumnFiltering(HierarchyMode newMode) {
		switch (newMode) {
			case FLAT:
			case CLASSIC:
				columnFilter = null;
				break;
			case FIF_PARENTHOOD:
				// Hides columns whose name starts with "LEVEL_", while null columns pass. For
				// example, "LEVEL_2" is hidden and "PTF_WEIGHT" is kept.
				columnFilter = column -> column == null || !column.getName().startsWith("LEVEL_");
				break;
		}
	}

	private void changeHierarchyMode(HierarchyMode newMode) {
		// Re-enabled on every change so that leaving parenthood mode restores the checkbox.
		// Parenthood mode then disables and unticks it, which also makes instrument filters keep
		// only rows with a portfolio weight.
		withBenchmarkCheckBox.setEnabled(true);
		switch (newMode) {
			case FLAT:
				hierarchyManager = createFlatHierarchyManager();
				break;
			case CLASSIC:
				hierarchyManager = createHierarchyManager();
				break;
			case FIF_PARENTHOOD:
				withBenchmarkCheckBox.setEnabled(false);
				withBenchmarkCheckBox.setSelected(false);
				hierarchyManager = createParentHoodHierarchyManager();
				break;
		}
	}

	public HierarchyManager getHierarchyManager() {
		return hierarchyManager;
	}

	/**
	 * Builds a two-level declaration. The first relates group rows (no INSTRUMENT_ID) through
	 * UdHierarchyType's ANCESTOR_ID and GROUP_ID. The second relates group rows to instrument rows
	 * by USER_DEFINED_GROUP_ID. Children are ordered by the shared child sorter.
	 */
	private HierarchyManager createHierarchyManager() {
		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(panelContext.getMoSet());

		MoFilter onlyGroupFilter = mo -> mo.get(INSTRUMENT_ID) == null;
		// Without benchmark, instrument rows with a null PTF_WEIGHT are dropped; with benchmark,
		// any row carrying an INSTRUMENT_ID is kept. The checkbox is read each time the filter
		// runs.
		MoFilter instrumentMoFilter = mo -> {
			if (!withBenchmarkCheckBox.isSelected()) {
				return mo.get(INSTRUMENT_ID) != null
						&& mo.get(PTF_WEIGHT) !=null;
			}
			return mo.get(INSTRUMENT_ID) != null;
		};
		return builder
				.declare(
						USER_DEFINED_GROUP_ID,
						USER_DEFINED_GROUP_ID,
						UdHierarchyType.ANCESTOR_ID,
						UdHierarchyType.GROUP_ID,
						onlyGroupFilter,
						onlyGroupFilter
				)
				.declare(
						USER_DEFINED_GROUP_ID,
						USER_DEFINED_GROUP_ID,
						onlyGroupFilter,
						instrumentMoFilter
				).registerSorter(AssetAllocationReportResultType.INSTANCE, getChildSorter())
				.get(currentRootMo);
	}

	/**
	 * A single declaration keyed by UD_SEGMENT_ID replaces the group-ancestor level. It uses the
	 * same group and instrument filters and the same sorter as classification mode.
	 */
	private HierarchyManager createFlatHierarchyManager() {
		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(panelContext.getMoSet());

		MoFilter onlyGroupFilter = mo -> mo.get(INSTRUMENT_ID) == null;
		MoFilter instrumentMoFilter = mo -> {
			if (!withBenchmarkCheckBox.isSelected()) {
				return mo.get(INSTRUMENT_ID) != null
						&& mo.get(PTF_WEIGHT) !=null;
			}
			return mo.get(INSTRUMENT_ID) != null;
		};
		return builder.declare(
						UD_SEGMENT_ID,
						UD_SEGMENT_ID,
						onlyGroupFilter,
						instrumentMoFilter
				)
				.registerSorter(AssetAllocationReportResultType.INSTANCE, getChildSorter())
				.get(currentRootMo);
	}

	@NotNull
	private HierarchyManagerBuilder.Sorter getChildSorter() {
		ClassificationSorter classificationSorter = new ClassificationSorter(USER_DEFINED_GROUP_ID, INSTRUMENT_ID, panelContext.getMoSet());
		return new HierarchyManagerBuilder.Sorter() {
			@Override
			public void sort(HierarchyManager.Node parent, HierarchyManager.Node[] nodes) {
				Arrays.sort(nodes, (node1, node2) -> {
					ManagedObject mo1 = node1.getMo();
					ManagedObject mo2 = node2.getMo();
					boolean isAggregatedGroup1 = BooleanUtils.getBoolean(mo1.get(IS_AGGREGATED_GROUP));
					boolean isAggregatedGroup2 = BooleanUtils.getBoolean(mo2.get(IS_AGGREGATED_GROUP));
					if (isAggregatedGroup1 && !isAggregatedGroup2) return 1;
					if (!isAggregatedGroup1 && isAggregatedGroup2) return -1;
					if (favoritesFirstCheckBox.isSelected()) {
						boolean isFavorite1 = BooleanUtils.getBoolean(mo1.get(IS_FAVORITE));
						boolean isFavorite2 = BooleanUtils.getBoolean(mo2.get(IS_FAVORITE));
						if (isFavorite1 && !isFavorite2) return -1;
						if (!isFavorite1 && isFavorite2) return 1;
					}
					if(TAssetAllocationSortModeType.MO_PTF_WEIGHT.equals(panelContext.getSelectionHandler().getLastSelectedMo(TAssetAllocationSortModeType.INSTANCE))) {
						final Double ptfWeight1 = mo1.get(PTF_WEIGHT);
						final Double ptfWeight2 = mo2.get(PTF_WEIGHT);
						// Arguments are swapped to sort descending. With mo1 at 0.3 and mo2 at
						// 0.1, compare(0.1, 0.3) is negative, so mo1 comes first.
						int compare = Utils.compare(ptfWeight2, ptfWeight1);
						if(compare != 0) {
							return compare;
						}
					}

					// Reached when all earlier criteria tie, or when weight sorting is off.
					return classificationSorter.compare(node1, node2);
				});
			}

			@Override
			public void clearCache() {
				classificationSorter.clearCache();
			}
		};
	}

	/**
	 * ParentHoodType objects are regenerated before the tree is declared. The root is the first
	 * ParentHoodType row whose PARENT_ID is null.
	 */
	private HierarchyManager createParentHoodHierarchyManager() {
		initChildTreeWithAggregation();
		HierarchyManagerBuilder builder = HierarchyManagerBuilder.init(panelContext.getMoSet());
		return builder
                .declare(
                        ParentHoodType.INSTANCE,
                        new HierarchyManagerBuilder.HierarchyBasedFunctor() {
							@Override
							public List<ManagedObject> getChildren(ManagedObject parent, MoSet moSet) {
								// The node's own ID serves as the parent key both for link rows
								// and for child parenthood rows.
								Integer parentId = parent.get(ParentHoodType.ID);
								// Collects result IDs from link rows whose PARENHOOD_TYPE_ID
								// equals this node's ID; getUniqueValues removes repeats.
								Set<Long> resultsIds = MoUtils.getUniqueValues(moSet.getAll(
										AssetAllocationParenhoodLinkType.INSTANCE,
										new AndFilter(
												new MoFieldFilter(AssetAllocationParenhoodLinkType.PARENHOOD_TYPE_ID, parentId)
										)
								), AssetAllocationParenhoodLinkType.ASSET_ALLOC_RESULT_ID);

								MoList allParenthood = moSet.getAll(ParentHoodType.INSTANCE, new MoFieldFilter(ParentHoodType.PARENT_ID, parentId));
								// Child parenthood rows come first in descending PTF_WEIGHT, and
								// instrument rows follow, also in descending weight. Sub-funds
								// therefore always precede direct instruments.
								allParenthood.sort(new MoFieldComparator(ParentHoodType.PTF_WEIGHT).reversed());
								MoList child = new MoList();
								child.addAll(allParenthood);
								MoList allInstruments = moSet.getAll(AssetAllocationReportResultType.INSTANCE, new InMoFilter(AssetAllocationReportResultType.ID, resultsIds));
								allInstruments.sort(new MoFieldComparator(PTF_WEIGHT).reversed());
								child.addAll(allInstruments);

								return child;
							}

							@Override
							public void clearCache() {

							}
						})
                .get(panelContext.getMoSet().find(ParentHoodType.INSTANCE, ParentHoodType.PARENT_ID, null).getFirstOrNull());
	}

	/**
	 * Rebuilds every ParentHoodType object from AssetAllocationParenthood rows and copies in their
	 * indicator and rating values.
	 */
	private void initChildTreeWithAggregation() {
		MoSet moSet = panelContext.getMoSet();
		// Emptying the type first keeps repeated selections of parenthood mode from inserting
		// duplicate objects.
		moSet.reset(ParentHoodType.INSTANCE, new MoList());
		MoList allParentHood = moSet.getAll(AssetAllocationParenthoodType.INSTANCE);
		HashMap<DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.LineToColumn, Field> parentHoodFieldMapper = new HashMap<>();
		// Maps each indicator and rating column to the parenthood-indicator field whose name
		// equals the column's target column name. Columns without such a field stay absent, so
		// later lookups for them yield null.
		for (DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.IndicatorColumn indicatorColumn : DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.IndicatorColumn.values()) {
			for (Field field : AssetAllocationParenthoodIndicatorType.INSTANCE.getFieldsWithoutKeyFields()) {
				if (field.getName().equals(indicatorColumn.getTargetColumn().getName())) {
					parentHoodFieldMapper.put(indicatorColumn, field);
				}
			}
		}
		for (DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.RatingColumn ratingColumn : DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.RatingColumn.values()) {
			for (Field field : AssetAllocationParenthoodIndicatorType.INSTANCE.getFieldsWithoutKeyFields()) {
				if (field.getName().equals(ratingColumn.getTargetColumn().getName())) {
					parentHoodFieldMapper.put(ratingColumn, field);
				}
			}
		}
		for (ManagedObject mo : allParentHood) {
			Integer parentId = mo.get(AssetAllocationParenthoodType.ID);
			ManagedObjectBuilder moBuilder = ManagedObjectBuilder.init(ParentHoodType.INSTANCE)
					.set(ParentHoodType.ID, parentId)
					.set(ParentHoodType.PARENT_ID, mo.get(AssetAllocationParenthoodType.PARENT_ID))
					.set(ParentHoodType.PORTF_ID, mo.get(AssetAllocationParenthoodType.PORTF_ID))
					.set(ParentHoodType.LEVEL, mo.get(AssetAllocationParenthoodType.LEVEL))
					.set(ParentHoodType.PTF_WEIGHT, mo.get(AssetAllocationParenthoodType.PTF_WEIGHT))
					.set(ParentHoodType.BMK_WEIGHT, mo.get(AssetAllocationParenthoodType.BMK_WEIGHT))
					.set(ParentHoodType.VALUATION_AMOUNT, mo.get(AssetAllocationParenthoodType.VALUATION_AMOUNT));
			// Indicator rows belong to a parenthood row when their BUCKET_ID equals its ID, and
			// each row fills the columns of one indicator.
			MoList indicatorLinkToParentHood = moSet.getAll(AssetAllocationParenthoodIndicatorType.INSTANCE, new MoFieldFilter(AssetAllocationParenthoodIndicatorType.BUCKET_ID, parentId));
			for (ManagedObject parentHoodIndicator : indicatorLinkToParentHood) {
				Integer indicatorId = parentHoodIndicator.get(AssetAllocationParenthoodIndicatorType.INDICATOR_ID);
				ManagedObject indicatorMo = moSet.getMo(KeyBuilder.createSingle(TIndicatorTypeType.INSTANCE, indicatorId));
				// indicators of type 3 carry rating values, the others numeric values
				if (indicatorMo.get(TIndicatorTypeType.TYPE) != 3) {
					mapAggregationIndicatorColumns(moSet, parentHoodFieldMapper, moBuilder, parentHoodIndicator, indicatorMo);
				} else {
					mapAggregationRatingColumns(moSet, parentHoodFieldMapper, moBuilder, parentHoodIndicator, indicatorMo);
				}
			}
			// Inserted only after all indicator rows are applied, so the MoSet receives a fully
			// populated object.
			moSet.insertMo(moBuilder.getMo());
		}
	}

	/**
	 * Builds the identifier from the typogen type found by the indicator's SOURCE code, then " /
	 * ", the localized column name and two spaces; for example, "Grade / Value  ". A field is
	 * found only when this string equals an identifier registered in resetIndicatorsFieldMap.
	 */
	private void mapAggregationRatingColumns(MoSet moSet, HashMap<DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.LineToColumn, Field> parentHoodIndictorFieldByResultRatingField, ManagedObjectBuilder moBuilder, ManagedObject parentHoodIndicator, ManagedObject indicatorMo) {
		ManagedObject typogenMo = moSet.findByCode(TTypogenTypeType.INSTANCE, indicatorMo.get(TIndicatorTypeType.SOURCE));
		String groupLocalized = TypeStringifiers.getStringifier(TTypogenTypeType.INSTANCE).toString(typogenMo, moSet);
		for (DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.RatingColumn ratingColumn : DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.RatingColumn.values()) {
			String columnLocalized = panelContext.getDescriptionHandler().getName(ratingColumn.getTargetColumn());
			String columnIdentifier = groupLocalized + " / " + columnLocalized + "  ";
			LinkField targetField = ParentHoodType.ratingValueField.get(columnIdentifier);
			// The value is read from the parenthood-indicator field mapped to this column and
			// stored as the rating link.
			moBuilder.set(targetField, (Integer) parentHoodIndicator.get(parentHoodIndictorFieldByResultRatingField.get(ratingColumn)));
		}
	}

	/**
	 * Same scheme as the rating mapping, but the group part is the indicator type's own
	 * stringified name and the value is stored as a Double.
	 */
	private void mapAggregationIndicatorColumns(MoSet moSet, HashMap<DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.LineToColumn, Field> parentHoodIndictorFieldByResultIndicatorField, ManagedObjectBuilder moBuilder, ManagedObject parentHoodIndicator, ManagedObject indicatorMo) {
		String groupLocalized = TypeStringifiers.getStringifier(TIndicatorTypeType.INSTANCE).toString(indicatorMo, moSet);

		for (DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.IndicatorColumn indicatorColumn : DynamicAssetAllocationResultTableType.DynamicIndicatorColumnsProvider.IndicatorColumn.values()) {
			String columnLocalized = panelContext.getDescriptionHandler().getName(indicatorColumn.getTargetColumn());
			String columnIdentifier = groupLocalized + " / " + columnLocalized + "  ";
			DoubleField targetField = ParentHoodType.indicatorsField.get(columnIdentifier);
			moBuilder.set(targetField, (Double) parentHoodIndicator.get(parentHoodIndictorFieldByResultIndicatorField.get(indicatorColumn)));
		}
	}

	/**
	 * A non-persistent object type whose static state is shared by all panels. Its fixed fields
	 * mirror the parenthood columns, and dynamic fields are added per indicator column identifier.
	 */
	public static final class ParentHoodType {

		private static final ObjectTypeBuilder builder = ObjectTypeBuilder.init("ParentHoodType").setNotInDatabase();
		public static final ObjectType INSTANCE = builder.getObjectType();

		private static final IntegerField ID = init(builder, "id").setNullAllowed(false).asInteger();
		private static final IntegerField PARENT_ID = init(builder, "parentId").setNullAllowed(false).asInteger();
		private static final IntegerField LEVEL = init(builder, "level").setNullAllowed(false).asInteger();
		public static final LinkField PORTF_ID = init(builder, "portfolioId").asLink(PortfolioType.INSTANCE);
		static final DoubleField PTF_WEIGHT = init(builder, "ptfWeight", "PTF_WEIGHT").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
		static final DoubleField BMK_WEIGHT = init(builder, "bmkWeight", "BMK_WEIGHT").setNullAllowed(true).asDouble(DoubleFormat.PERCENT);
		static final DoubleField VALUATION_AMOUNT = FieldFactory.init(builder, "valuationAmount", "VALUATION_AMOUNT").setNullAllowed(true).asDouble();

		/**
		 * Keyed by dynamic column identifier; both maps are rebuilt whenever a panel is
		 * constructed.
		 */
		private static final Map<String, DoubleField> indicatorsField = new HashMap<>();
		private static final Map<String, LinkField> ratingValueField = new HashMap<>();

		static {
			builder.addKey(ID);
			// Shows a parenthood node by the name of the portfolio referenced by PORTF_ID.
			TypeStringifiers.registerStringifier(INSTANCE, (mo, moSet) -> moSet.find(PortfolioType.INSTANCE, PortfolioType.ID, mo.get(PORTF_ID)).getFirstOrNull().get(PortfolioType.NAME));
			// For a table field that ParentHoodType also has by name, returns a new object of the
			// table field's type carrying the parenthood value. For a dynamic column registered in
			// either map, returns the parenthood object itself. Otherwise, returns null.
			TableModelStringifiers.GroupNodeAggregator groupNodeAggregator = (managedObject, targetField) -> {
				boolean hasField = INSTANCE.hasField(targetField.getName());
				if (!hasField) {
					AssetAllocationResultColumn.DynamicInfo dynamicInfo = AssetAllocationResultColumn.getAdditionalData(targetField);
					if (dynamicInfo == null) {
						return null;
					}
					String identifier = dynamicInfo.getColumnIdentifier();
					if (!indicatorsField.containsKey(identifier) && !ratingValueField.containsKey(identifier)) {
						return null;
					}
					return managedObject;

				}
				Field field = INSTANCE.getField(targetField.getName());
				return ManagedObjectBuilder.init(targetField.getObjectType()).set(targetField, managedObject.get(field)).getMo();
			};
			INSTANCE.registerAdditionalData(TableModelStringifiers.EXCLUDED_OF_TABLE, groupNodeAggregator
			);
		}

		/**
		 * Only columns with a non-empty group code take part. Double columns map to numeric
		 * fields, and link columns map to soft links to typogen values.
		 */
		private static void resetIndicatorsFieldMap(TechTableModelInterface techTableModelInterface) {
			indicatorsField.clear();
			ratingValueField.clear();
			for (TechColumnInterface columnInterface : techTableModelInterface.getColumns()) {
				Field columnField = columnInterface.getColumnField();
				if (columnField instanceof DoubleField && StringUtils.isNotEmpty(columnInterface.getGroupCode())) {
					AssetAllocationResultColumn.DynamicInfo dynamicInfo = AssetAllocationResultColumn.getAdditionalData(columnField);
					// Fields are added to the shared type builder once per identifier and reused
					// afterwards, so repeated panel construction does not redeclare them.
					// Identifiers from earlier tables remain on the type even though the maps drop
					// them.
					boolean fieldAlreadyCreated = builder.hasField(dynamicInfo.getColumnIdentifier());
					DoubleField doubleField;
					if (fieldAlreadyCreated) {
						doubleField = (DoubleField) builder.getField(dynamicInfo.getColumnIdentifier());
					} else {
						doubleField = init(builder, dynamicInfo.getColumnIdentifier()).asDouble();
					}
					indicatorsField.put(dynamicInfo.getColumnIdentifier(), doubleField);
				} else if (columnField instanceof LinkField && StringUtils.isNotEmpty(columnInterface.getGroupCode())) {
					AssetAllocationResultColumn.DynamicInfo dynamicInfo = AssetAllocationResultColumn.getAdditionalData(columnField);
					boolean fieldAlreadyCreated = builder.hasField(dynamicInfo.getColumnIdentifier());
					LinkField linkField;
					if (fieldAlreadyCreated) {
						linkField = (LinkField) builder.getField(dynamicInfo.getColumnIdentifier());
					} else {
						linkField = init(builder, dynamicInfo.getColumnIdentifier()).asSoftLink(TTypogenValueType.INSTANCE);
					}
					ratingValueField.put(dynamicInfo.getColumnIdentifier(), linkField);
				}
			}
		}

		/**
		 * Maps a dynamic result-table field to the parenthood field with the same column
		 * identifier, or to null when that identifier is not registered.
		 */
		public static DoubleField getField(DoubleField dynamicAAResultTypeField) {
			AssetAllocationResultColumn.DynamicInfo dynamicInfo = AssetAllocationResultColumn.getAdditionalData(dynamicAAResultTypeField);
			return indicatorsField.get(dynamicInfo.getColumnIdentifier());
		}

		/**
		 * The rating counterpart of getField, resolved through the rating map.
		 */
		public static LinkField getRatingField(LinkField dynamicAAResultTypeField) {
			AssetAllocationResultColumn.DynamicInfo dynamicInfo = AssetAllocationResultColumn.getAdditionalData(dynamicAAResultTypeField);
			return ratingValueField.get(dynamicInfo.getColumnIdentifier());
		}
	}

}
