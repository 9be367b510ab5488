/*
 * Builds a Swing summary panel of one attribution result and the results of its first-level
 * classification groups. The constructor loads the parent result, its first-level child results,
 * their groups and the calc option values into one shared MoSet. The data comes from the database,
 * or from the given simulation set when one is passed. Each child result is wrapped in a Level
 * with its own selection handler, sorted by the subclass's comparison field, and laid out by the
 * subclass. The parent's Level is then put first and every Level force-selects its result.
 * initialise picks the concrete subclass, and setFloor changes the floor shared with the panel
 * builder and selects again.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.isNull;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.operators.OpStringifierProperties;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.restitution.SummaryRestitutionPanelBuilder;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.results.AttxPerfEffectsType;
import com.brabetor.metamodel.segmentation.UdGroupLgType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdHierarchyType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JPanel;

/**
 * Builds the summary panel of the first level classification results and levels
 */
public abstract class FirstLevelClassifBuilder {

	protected MoAccess moAccess;
	protected MoDescriptionHandler descriptionHandler;
	protected JPanel panel;
	protected SummaryRestitutionPanelBuilder builder;
	protected Integer portfId;
	/**
	 * Null when results come from the database; when set, child results and calc option values are
	 * read from this set instead.
	 */
	private final MoSet simulationMos;
	private final boolean isSimulation;
	private final ObjectType resultTypeObjectType;
	private final AttrResult resultObjectsExtraData;
	/**
	 * The same instance is handed to the panel builder, so setFloor changes what the builder uses
	 * without a rebuild.
	 */
	private final OpStringifierProperties.Floor floor;
	/**
	 * Assigned inside loadFirstLevel, which must run before the panel builder is created because
	 * that builder reads this field.
	 */
	protected MoSet moSet;

	/**
	 * After construction, index 0 holds the parent result's Level and the sorted first-level
	 * Levels follow.
	 */
	private final List<Level> levels;
	protected final Integer configId;

	/**
	 * constructor
	 * 
	 * @param moAccess
	 * @param resultObjectType
	 *            the result object type
	 * @param parentResultMO
	 * @param simulationMos
	 */
	FirstLevelClassifBuilder(MoAccess moAccess, ObjectType resultObjectType, ManagedObject parentResultMO,
			MoSet simulationMos) {
		floor = new OpStringifierProperties.Floor();
		this.moAccess = moAccess;
		this.simulationMos = simulationMos;
		this.isSimulation = simulationMos != null;
		descriptionHandler = moAccess.getDescriptionHandler();
		resultObjectsExtraData = resultObjectType.getAdditionalData(AttrResult.ID);
		this.resultTypeObjectType = resultObjectType;
		// portfId and configId must be read before loadFirstLevel, since the database queries for
		// results and calc option values filter on them.
		portfId = parentResultMO.get(resultObjectsExtraData.getPortfolioField());
		configId = parentResultMO.get(resultObjectsExtraData.getConfigurationField());

		// load the first level classification results
		List<ManagedObject> firstLevels = loadFirstLevel(parentResultMO);

		// The root Level wraps the parent result itself, and its handler becomes the builder's
		// primary selection handler.
		Level rootLevel = new Level(parentResultMO);
		this.builder = SummaryRestitutionPanelBuilder.init(moSet, rootLevel.getHandler(), descriptionHandler);
		builder.setFloor(floor);
		// getComparisonField is abstract, so the sort order of the child levels depends on the
		// concrete subclass.
		levels = Level.initialise(firstLevels, getComparisonField());
		// The layout is built from the child levels only; the root is inserted afterwards and so
		// gets no per-level column from addFields or addHeaders.
		createLayout(levels);
		// adds parent at the top of children
		levels.add(0, rootLevel);
		// Selection happens last, once the handlers of all levels, including the root, are wired
		// into the builder.
		updateDisplayedResults();

	}

	/**
	 * 
	 * @param resultMO
	 * @param portfId
	 * @return the builder matching the result type
	 */
	public static FirstLevelClassifBuilder initialise(ManagedObject resultMO, Integer portfId, MoAccess moAccess,
			MoSet simulationMos) {
		// Only AttxPerfEffectsType results get a spread builder, relative or not depending on the
		// configuration; every other result type gets the key-rates builder.
		if (AttxPerfEffectsType.INSTANCE.equals(resultMO.getObjectType())) {
			AttrResult attrResult = resultMO.getObjectType().getAdditionalData(AttrResult.ID);
			Integer configId = resultMO.get(attrResult.getConfigurationField());
			if (RestitutionUtils.isRelativeAttribution(portfId, moAccess, configId)) {
				return new RelativeSpreadFirstLevelBuilder(moAccess, resultMO, simulationMos);
			} else {
				return new SpreadFirstLevelBuilder(moAccess, resultMO, simulationMos);
			}
		}
		return new KeyRatesFirstLevelBuilder(moAccess, resultMO, simulationMos);
	}

	protected abstract void createLayout(List<Level> levels);

	protected abstract DoubleField getComparisonField();

	public JPanel getPanel() {
		return panel;
	}

	/**
	 * @return the summary restitution panel
	 */
	JPanel getSummaryRestitutionPanel() {
		return builder.getPanel();
	}

	/**
	 * returns the list of the first level classification results. saves the given resultMO, those results, the related
	 * groups and the calc option values in the moset
	 * 
	 * @param resultMO
	 * @return the list of results
	 */
	private List<ManagedObject> loadFirstLevel(ManagedObject resultMO) {
		List<ManagedObject> results;
		MoList calcOptionValues;
		// The segmentation read from the parent result is the ancestor whose direct hierarchy
		// children form the first level.
		Integer segmentationId = resultMO.get(resultObjectsExtraData.getUdSegmentField());
		if (!isSimulation) {
			results = getResultsFromDb(resultMO, segmentationId);
			calcOptionValues = getCalcOptionValuesFromDb();
		} else {
			results = getResultsFromMemory(resultMO, segmentationId);
			calcOptionValues = getCalcOptionValuesFromMemory();
		}

		// Groups are queried from the database in both modes, so the simulation path still needs
		// database access.
		List<ManagedObject> groups = getGroupsFromDb(segmentationId);

		// Everything the headers and stringifiers later resolve, such as group descriptions, must
		// be in this set.
		moSet = MoSetBuilder.init(moAccess.getLocale()).add(resultMO).addAll(results).addAll(groups).addAll(calcOptionValues)
				.getMoSet();
		return results;
	}

	/**
	 * @return the calc option values of the simulation
	 */
	private MoList getCalcOptionValuesFromMemory() {
		return simulationMos.getAll(CalcOptionValueType.INSTANCE);
	}

	/**
	 * @param resultMO
	 * @param segmentationId
	 * @return the first level results
	 */
	private List<ManagedObject> getResultsFromDb(ManagedObject resultMO, Integer segmentationId) {
		List<ManagedObject> results;
		// Child results share the parent's date, portfolio, frequency, segmentation and
		// configuration, have no instrument, and have a group that the hierarchy links to the
		// segmentation as ancestor. The last two conditions join the result's group field to
		// UdHierarchyType.
		results = moAccess.runQueries(moAccess.startQuery(resultTypeObjectType,
				and(equal(resultObjectsExtraData.getCalculDateField(), resultMO.get(resultObjectsExtraData.getCalculDateField())),
						equal(resultObjectsExtraData.getPortfolioField(), resultMO.get(resultObjectsExtraData.getPortfolioField())),
						equal(resultObjectsExtraData.getFrequencyField(), resultMO.get(resultObjectsExtraData.getFrequencyField())),
						equal(resultObjectsExtraData.getUdSegmentField(), segmentationId),
						equal(resultObjectsExtraData.getConfigurationField(), configId),
						isNull(resultObjectsExtraData.getInstrumentField()),
						equal(resultObjectsExtraData.getUserDefinedGroupField(), UdHierarchyType.GROUP_ID),
						equal(UdHierarchyType.ANCESTOR_ID, segmentationId))).selectAll());
		return results;
	}

	/**
	 * @param resultMO
	 * @param segmentationId
	 * @return the first level results of the simulation
	 */
	private List<ManagedObject> getResultsFromMemory(ManagedObject resultMO, Integer segmentationId) {
		List<ManagedObject> results;
		// The hierarchy join used by the database query cannot be applied in memory, so the
		// allowed group ids are fetched first and then matched with an InMoFilter.
		Collection<Integer> firstLevelGroupIds = moAccess
				.startQuery(UdHierarchyType.INSTANCE, equal(UdHierarchyType.ANCESTOR_ID, segmentationId)).execute()
				.getValues(UdHierarchyType.GROUP_ID);
		// These filters mirror the conditions of getResultsFromDb one for one, applied to the
		// simulation's objects of the result type.
		results = MoUtils.filter(simulationMos.getAll(resultObjectsExtraData.getObjectType()),
				new AndFilter(new MoFieldFilter(resultObjectsExtraData.getCalculDateField(), resultMO
						.get(resultObjectsExtraData.getCalculDateField())), new MoFieldFilter(resultObjectsExtraData
						.getPortfolioField(), resultMO.get(resultObjectsExtraData.getPortfolioField())), new MoFieldFilter(
						resultObjectsExtraData.getFrequencyField(), resultMO.get(resultObjectsExtraData.getFrequencyField())),
						new MoFieldFilter(resultObjectsExtraData.getUdSegmentField(), segmentationId), new MoFieldFilter(
								resultObjectsExtraData.getConfigurationField(), configId), new IsNullFilter(resultObjectsExtraData
								.getInstrumentField()), new InMoFilter(resultObjectsExtraData.getUserDefinedGroupField(), firstLevelGroupIds)));
		return results;
	}

	/**
	 * @param segmentationId
	 */
	private List<ManagedObject> getGroupsFromDb(Integer segmentationId) {
		// Two queries run together: the groups under the segmentation and the UdGroupLgType rows
		// attached to those same groups through UD_GROUP_ID.
		return moAccess.runQueries(moAccess.startQuery(UdGroupType.INSTANCE,
				and(equal(UdGroupType.ID, UdHierarchyType.GROUP_ID), equal(UdHierarchyType.ANCESTOR_ID, segmentationId))).selectAll(),
				moAccess.startQuery(UdGroupLgType.INSTANCE,
						and(equal(UdGroupLgType.UD_GROUP_ID, UdHierarchyType.GROUP_ID),
								equal(UdHierarchyType.ANCESTOR_ID, segmentationId))).selectAll());
	}

	/**
	 * @return the calc option values of the portfolio configuration
	 */
	private MoList getCalcOptionValuesFromDb() {
		// Calc option values are reached through ATTRLinkAttrPtfBenchType rows that match both
		// this configuration and this portfolio.
		return moAccess.startQuery(CalcOptionValueType.INSTANCE,
				and(equal(CalcOptionValueType.CALC_SETTING_ID, ATTRLinkAttrPtfBenchType.CALC_SETTING_ID),
						equal(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, configId),
						equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, portfId))).selectAll().execute();
	}

	/**
	 * @param doubleValue
	 */
	public void setFloor(double doubleValue) {
		// After the floor changes, every level is selected again so the panel redraws with the new
		// floor.
		floor.setValue(doubleValue, 0.0001);
		updateDisplayedResults();
	}

	/**
	 * add fields in the builder
	 * 
	 * @param levels
	 * @param fieldTotal
	 * @param builder
	 */
	void addFields(List<Level> levels, DoubleField fieldTotal, SummaryRestitutionPanelBuilder builder) {
		// The first column shows the total field through the builder's primary handler. Then one
		// column per level shows the same field through that level's own handler, so each column
		// reads a different result.
		builder.add(fieldTotal);
		for (Level level : levels) {
			builder.add(fieldTotal, level.getHandler());
		}
	}

	/**
	 * add headers to builder
	 * 
	 * @param levels
	 * @param string
	 * @param builder
	 */
	void addHeaders(List<Level> levels, String string, SummaryRestitutionPanelBuilder builder) {
		// Headers follow the same order as addFields: the given label first, then each level's
		// group rendered through the group field's stringifier against the shared MoSet.
		builder.addHeader(string);
		MoStringifier groupStringifier = descriptionHandler.getStringifier(resultObjectsExtraData.getUserDefinedGroupField());
		for (Level level : levels) {
			builder.addHeader(groupStringifier.toString(level.getResultMo(), moSet));
		}
	}

	/**
	 * updates the displayed results by selecting the result of each level
	 */
	private void updateDisplayedResults() {
		// Each handler holds one result, so selecting it again refreshes that level's column.
		for (Level level : levels) {
			level.select();
		}
	}

	/**
	 * class holding data relatif to classification levels (1st level object and its MoSelectionHandler)
	 * 
	 */
	protected static class Level {
		private final MoSelectionHandler handler;
		private final ManagedObject result;

		/**
		 * initializes and returns levels list : each level holding (@1st result mo, it's moselection handler)
		 * 
		 * @param mos
		 * @param comparisonField
		 * @return the levels
		 */
		protected static List<Level> initialise(List<ManagedObject> mos, DoubleField comparisonField) {
			// The given list itself is sorted in place, so the caller's list order changes too.
			Collections.sort(mos, new ClassifComparator(comparisonField));

			ArrayList<Level> levels = new ArrayList<Level>();
			for (ManagedObject mo : mos) {
				levels.add(new Level(mo));
			}

			return levels;
		}

		private Level(ManagedObject result) {
			this.handler = new MoSelectionHandler();
			this.result = result;

			// A new handler starts with nothing selected for the result's type until select is
			// called.
			handler.clearSelection(result.getObjectType());
		}

		/**
		 * @return the result
		 */
		protected ManagedObject getResultMo() {
			return result;
		}

		/**
		 * @return the handler
		 */
		protected MoSelectionHandler getHandler() {
			return handler;
		}

		/**
		 * select the result mo
		 */
		protected void select() {
			// forceSelect is used so the selection is applied again even when the same result was
			// already selected, which lets setFloor refresh the display.
			handler.forceSelect(result);
		}
	}

	/**
	 * Comparator comparing the managed objects on the comparison field, descending sorting, nulls last
	 *
	 */
	private static class ClassifComparator implements Comparator<ManagedObject> {
		private final DoubleField comparisonField;

		private ClassifComparator(DoubleField comparisonField) {
			this.comparisonField = comparisonField;
		}

		@Override
		public int compare(ManagedObject mo1, ManagedObject mo2) {
			// Null objects sort after all non-null ones: a null mo1 returns 1 and a null mo2
			// returns -1.
			if (mo1 == null && mo2 == null) {
				return 0;
			}

			if (mo1 == null) {
				return 1;
			}

			if (mo2 == null) {
				return -1;
			}

			Double weight1 = mo1.get(comparisonField);
			Double weight2 = mo2.get(comparisonField);
			// Negating Double.compare gives descending order: weights 0.3 and 0.5 give compare -1,
			// negated to 1, so the 0.5 result comes first.
			return -Double.compare(DoubleUtils.getDouble(weight1), DoubleUtils.getDouble(weight2));
		}
	}
}
