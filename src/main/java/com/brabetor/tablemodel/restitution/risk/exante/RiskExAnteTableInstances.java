/*
 * Builds one preset column set for the risk ex-ante table, labelled Défaut and Default, and
 * registers it twice against RiskExAnteTableType.INSTANCE: as an instance of that type and as its
 * static default model. Most columns come in triples of a measure, its WI_ counterpart and its
 * _DIFF column, and five decomposition columns follow with no partners. Nothing is registered
 * until registerAllInitialInstances runs.
 */
package com.brabetor.tablemodel.restitution.risk.exante;

import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

/**
 * Package-private holder of a single static registration method.
 */
class RiskExAnteTableInstances
{
	static void registerAllInitialInstances()
	{
		// The null start is overwritten on the next statement, and this one local holds the only
		// preset.
		TableModelInstance tableModelInstance = null;
		
		/******************************** - DEFAULT */
		tableModelInstance = new TableModelInstance(6, "D\u00e9faut", "Default"); 
		// The calculation date and the segment come before any measure column.
		tableModelInstance.add(RiskExAnteTableType.CALCUL_DATE);
		tableModelInstance.add(RiskExAnteTableType.UD_SEGMENT_ID);
		// From here each measure appears as base, WI_ and _DIFF, for example PORTF_WEIGHT,
		// WI_PORTF_WEIGHT and PORTF_WEIGHT_DIFF, and a new measure would follow the same
		// three-line pattern.
		tableModelInstance.add(RiskExAnteTableType.PORTF_WEIGHT);
		tableModelInstance.add(RiskExAnteTableType.WI_PORTF_WEIGHT);
		tableModelInstance.add(RiskExAnteTableType.PORTF_WEIGHT_DIFF);
		tableModelInstance.add(RiskExAnteTableType.BENCH_WEIGHT);
		tableModelInstance.add(RiskExAnteTableType.WI_BENCH_WEIGHT);
		tableModelInstance.add(RiskExAnteTableType.BENCH_WEIGHT_DIFF);
		tableModelInstance.add(RiskExAnteTableType.VOLATILITY);
		tableModelInstance.add(RiskExAnteTableType.WI_VOLATILITY);
		tableModelInstance.add(RiskExAnteTableType.VOLATILITY_DIFF);
		tableModelInstance.add(RiskExAnteTableType.VALUE_AT_RISK);
		tableModelInstance.add(RiskExAnteTableType.WI_VALUE_AT_RISK);
		tableModelInstance.add(RiskExAnteTableType.VALUE_AT_RISK_DIFF);
		tableModelInstance.add(RiskExAnteTableType.BETA);
		tableModelInstance.add(RiskExAnteTableType.WI_BETA);
		tableModelInstance.add(RiskExAnteTableType.BETA_DIFF);
		tableModelInstance.add(RiskExAnteTableType.TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.WI_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.TRACKING_ERROR_DIFF);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_VARIANCE);
		tableModelInstance.add(RiskExAnteTableType.WI_CONTRIB_VARIANCE);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_VARIANCE_DIFF);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_BENCH_VARIANCE);
		tableModelInstance.add(RiskExAnteTableType.WI_CONTRIB_BENCH_VARIANCE);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_BENCH_VARIANCE_DIFF);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.WI_CONTRIB_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.CONTRIB_TRACKING_ERROR_DIFF);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_BUCKET_BETA);
		tableModelInstance.add(RiskExAnteTableType.WI_RELATIVE_BUCKET_BETA);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_BUCKET_BETA_DIFF);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_BUCKET_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.WI_RELATIVE_BUCKET_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_BUCKET_TRACKING_ERROR_DIFF);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_ASSOC_CLASSIF_BETA);
		tableModelInstance.add(RiskExAnteTableType.WI_RELATIVE_ASSOC_CLASSIF_BETA);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_ASSOC_CLASSIF_BETA_DIFF);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.WI_RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR);
		tableModelInstance.add(RiskExAnteTableType.RELATIVE_ASSOC_CLASSIF_TRACKING_ERROR_DIFF);
		tableModelInstance.add(RiskExAnteTableType.AVERAGE_PERFORMANCE);
		tableModelInstance.add(RiskExAnteTableType.WI_AVERAGE_PERFORMANCE);
		tableModelInstance.add(RiskExAnteTableType.AVERAGE_PERFORMANCE_DIFF);
		// The last five columns are added alone, with no WI_ or _DIFF partners.
		tableModelInstance.add(RiskExAnteTableType.ALLOCATION_RISK);
		tableModelInstance.add(RiskExAnteTableType.SELECTION_RISK);
		tableModelInstance.add(RiskExAnteTableType.INTERACTION_RISK);
		tableModelInstance.add(RiskExAnteTableType.SELECTION_BOTTOM_UP);
		tableModelInstance.add(RiskExAnteTableType.SELECTION_TOP_DOWN);
		
		// The same preset object is passed first to addInstance and then to
		// registerStaticDefaultModel, both times with the table type instance.
		TableModelInstanceType.addInstance(tableModelInstance, RiskExAnteTableType.INSTANCE);
		TableModelInstanceUtils.registerStaticDefaultModel(tableModelInstance, RiskExAnteTableType.INSTANCE); 
	}
}
