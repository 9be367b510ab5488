/*
 * Maps the indicator names chosen in a combo to table-model fields and weight legends. Static
 * helpers recognise three weight indicator names and eight weight fields. Any weight name
 * collapses to the single PORTF_WEIGHT field, and other names are looked up on
 * RiskExAnteTableType.INSTANCE. An instance built by initFor holds a result-type tag. The tag
 * picks which weight name to expose and whether a graph gets one field or three variants. The
 * legend map is filled from resource strings once, when the class loads.
 */
package com.brabetor.client.risk.exante.restitution;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.utils.Tag;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteTableType;
import com.brabetor.tablemodel.restitution.risk.exante.RiskExAnteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class IndicatorTypeHelper {
	/**
	 * Compared with Tag.RESULTS and Tag.DIFF through equals, and with SHOW_ALL by reference. Any
	 * tag matching none of them gets the what-if weight name.
	 */
	private final Tag resultTypeTag;

	private static final String INDICATOR_WEIGHT_RESULT_AND_ALL = "indicatorWeightResult";
	private static final String INDICATOR_WEIGHT_DIFF = "indicatorWeightDiff";
	private static final String INDICATOR_WEIGHT_WHAT_IF = "indicatorWeightWhatIf";
	/**
	 * Keys are the three combo names. Lookups with any other key return null, which is what
	 * getTranslatedNameForWeight passes on.
	 */
	private static final Map<String, String> translationByIndicatorName = new HashMap<String, String>() {
		{
			put(INDICATOR_WEIGHT_RESULT_AND_ALL, ATRResource.getString("risk.restitution.indicator.weight.result.legend"));
			put(INDICATOR_WEIGHT_DIFF, ATRResource.getString("risk.restitution.indicator.weight.diff.legend"));
			put(INDICATOR_WEIGHT_WHAT_IF, ATRResource.getString("risk.restitution.indicator.weight.whatIf.legend"));
		}
	};

	static IndicatorTypeHelper initFor(Tag resultTypeTag) {
		return new IndicatorTypeHelper(resultTypeTag);
	}

	/**
	 * Exact, case-sensitive match. A null argument throws NullPointerException, because equals is
	 * called on it.
	 */
	static boolean isPortfOrBenchWeightIndicator(String indicatorFieldNameFromCombo) {
		return indicatorFieldNameFromCombo.equals(INDICATOR_WEIGHT_RESULT_AND_ALL)
			|| indicatorFieldNameFromCombo.equals(INDICATOR_WEIGHT_DIFF)
			|| indicatorFieldNameFromCombo.equals(INDICATOR_WEIGHT_WHAT_IF);
	}

	/**
	 * Compares by reference (==), so only these eight exact constant instances count as weight
	 * fields.
	 */
	static boolean isPortfOrBenchWeightIndicator(Field indicatorField) {
		return RiskExAnteTableType.PORTF_WEIGHT == indicatorField
			|| RiskExAnteTableType.BENCH_WEIGHT == indicatorField
			|| RiskExAnteTableType.WI_PORTF_BENCH_WEIGHT_DIFF == indicatorField
			|| RiskExAnteTableType.PORTF_BENCH_WEIGHT_DIFF == indicatorField
			|| RiskExAnteTableType.WI_BENCH_WEIGHT == indicatorField
			|| RiskExAnteTableType.WI_PORTF_WEIGHT == indicatorField
			|| RiskExAnteTableType.PORTF_WEIGHT_DIFF == indicatorField
			|| RiskExAnteTableType.BENCH_WEIGHT_DIFF == indicatorField;
	}

	/**
	 * For example, "indicatorWeightDiff" and "indicatorWeightWhatIf" both return PORTF_WEIGHT. Any
	 * non-weight name goes to the table type's own field lookup.
	 */
	static Field getTableModelFieldFromIndicatorName(String indicatorName) {
		if (isPortfOrBenchWeightIndicator(indicatorName)) {
			return getWeightField();
		}
		return RiskExAnteTableType.INSTANCE.getField(indicatorName);
	}

	static DoubleField getWeightField() {
		return RiskExAnteTableType.PORTF_WEIGHT;
	}

	private IndicatorTypeHelper(Tag resultTypeTag) {
		this.resultTypeTag = resultTypeTag;
	}

	String getWeightIndicatorFieldName() {
		// RESULTS and show-all are tested first, so show-all yields "indicatorWeightResult". DIFF
		// yields "indicatorWeightDiff", and every other tag yields "indicatorWeightWhatIf".
		if (Tag.RESULTS.equals(resultTypeTag) || isShowAll()) {
			return INDICATOR_WEIGHT_RESULT_AND_ALL;
		} else if (Tag.DIFF.equals(resultTypeTag)) {
			return INDICATOR_WEIGHT_DIFF;
		} else {
			return INDICATOR_WEIGHT_WHAT_IF;
		}

	}

	boolean isShowAll() {
		return resultTypeTag == RiskExAnteTreeGraphPanel.SHOW_ALL;
	}

	/**
	 * In show-all mode it returns three fields, in the order base, what-if, diff, with the last
	 * two names derived by RiskExAnteUtils. Otherwise it returns a one-element array.
	 */
	Field[] getModelFieldsForGraphExceptWeight(String indicatorName) {
		List<Field> fields = new ArrayList<>();
		if (isShowAll()) {
			fields.add(getTableModelFieldFromIndicatorName(indicatorName));
			fields.add(getTableModelFieldFromIndicatorName(RiskExAnteUtils.buildWhatIfFieldName(indicatorName)));
			fields.add(getTableModelFieldFromIndicatorName(RiskExAnteUtils.buildDiffFieldName(indicatorName)));
		} else {
			fields.add(getTableModelFieldFromIndicatorName(indicatorName));
		}
		return fields.toArray(new Field[fields.size()]);
	}

	/**
	 * @param indicatorFieldName specific weight indicator label
	 * @return the specific translation for the given weight indicator label, or null if
	 *   indicatorFieldName is not a specific weight indicator (see
	 *   {@link IndicatorTypeHelper#isPortfOrBenchWeightIndicator(String)})
	 */
	public static String getTranslatedNameForWeight(String indicatorFieldName) {
		return translationByIndicatorName.get(indicatorFieldName);
	}
}
