/*
 * Builds the two predefined column layouts of the ex-post risk table and attaches them to
 * RiskExPostTableType.INSTANCE. registerAllInitialInstances creates each TableModelInstance,
 * appends table fields to it one at a time, and then passes it to
 * TableModelInstanceType.addInstance. Only the indicators layout is also passed to
 * registerStaticDefaultModel. Both layouts begin with the same seven segment, date, weight and
 * performance fields. After those, the indicators layout adds volatility and ratio fields and the
 * attribution layout adds tracking-error and attribution fields.
 */
package com.brabetor.tablemodel.restitution.risk.expost;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.utils.tables.instances.TableModelInstance;
import com.brabetor.tablemodel.TableModelInstanceType;
import com.brabetor.tablemodel.TableModelInstanceUtils;

class RiskExPostTableInstances {
	/**
	 * Each call builds two new instance objects and passes them to the registration calls again.
	 */
	static void registerAllInitialInstances() {
		// indicators
		TableModelInstance indicateursModelInstance = new TableModelInstance(7, "Indicateurs", "Indicators");
		// The (Field) casts hand each RiskExPostTableType constant to add as a plain Field, and
		// the fields are added in the order written here.
		indicateursModelInstance.add((Field) RiskExPostTableType.UD_SEGMENT_ID);
		indicateursModelInstance.add((Field) RiskExPostTableType.BEGIN_DATE);
		indicateursModelInstance.add((Field) RiskExPostTableType.END_DATE);
		indicateursModelInstance.add((Field) RiskExPostTableType.PORTF_WEIGHT);
		indicateursModelInstance.add((Field) RiskExPostTableType.PORTF_PERF);
		indicateursModelInstance.add((Field) RiskExPostTableType.BENCH_WEIGHT);
		indicateursModelInstance.add((Field) RiskExPostTableType.BENCH_PERF);
		indicateursModelInstance.add((Field) RiskExPostTableType.PORTF_VOLATILITY);
		indicateursModelInstance.add((Field) RiskExPostTableType.BENCH_VOLATILITY);
		indicateursModelInstance.add((Field) RiskExPostTableType.TRACKING_ERROR);
		indicateursModelInstance.add((Field) RiskExPostTableType.BETA);
		indicateursModelInstance.add((Field) RiskExPostTableType.ALPHA);
		indicateursModelInstance.add((Field) RiskExPostTableType.CORREL_COEF);
		indicateursModelInstance.add((Field) RiskExPostTableType.PORTF_SHARPE_RATIO);
		indicateursModelInstance.add((Field) RiskExPostTableType.BENCH_SHARPE_RATIO);
		indicateursModelInstance.add((Field) RiskExPostTableType.RATIO_INFO);
		indicateursModelInstance.add((Field) RiskExPostTableType.TREYNOR_RATIO);
		TableModelInstanceType.addInstance(indicateursModelInstance, RiskExPostTableType.INSTANCE);
		// Of the two instances built here, only this one is given to registerStaticDefaultModel.
		TableModelInstanceUtils.registerStaticDefaultModel(indicateursModelInstance, RiskExPostTableType.INSTANCE);
		
		// attribution
		TableModelInstance attribModelInstance = new TableModelInstance(40, "Attribution", "Attribution");
		attribModelInstance.add((Field) RiskExPostTableType.UD_SEGMENT_ID);
		attribModelInstance.add((Field) RiskExPostTableType.BEGIN_DATE);
		attribModelInstance.add((Field) RiskExPostTableType.END_DATE);
		attribModelInstance.add((Field) RiskExPostTableType.PORTF_WEIGHT);
		attribModelInstance.add((Field) RiskExPostTableType.PORTF_PERF);
		attribModelInstance.add((Field) RiskExPostTableType.BENCH_WEIGHT);
		attribModelInstance.add((Field) RiskExPostTableType.BENCH_PERF);
		// From this line on, the attribution layout diverges from the indicators layout;
		// TRACKING_ERROR is the only later field the two share.
		attribModelInstance.add((Field) RiskExPostTableType.RA_AA_ABS_TE_CONTRIB);
		attribModelInstance.add((Field) RiskExPostTableType.RA_SP_ABS_VOLATILITY);
		attribModelInstance.add((Field) RiskExPostTableType.TRACKING_ERROR);
		attribModelInstance.add((Field) RiskExPostTableType.IR_AA_ABS_IR);
		attribModelInstance.add((Field) RiskExPostTableType.IR_SP_ABS_IR);
		// Unlike the indicators instance, this one is only added to the type and never registered
		// as a static default model.
		TableModelInstanceType.addInstance(attribModelInstance, RiskExPostTableType.INSTANCE);
	}
}
