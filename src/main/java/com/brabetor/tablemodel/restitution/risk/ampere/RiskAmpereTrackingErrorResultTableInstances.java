/*
 * Builds the default column layout for the tracking-error result table: three labelled groups
 * (ex-ante, ex-post, gap breakdown) of fields declared on the type class, completed under
 * identifier 700001. The post-init callback registered in that type's static block calls it, after
 * the fields and their column sources exist.
 */
package com.brabetor.tablemodel.restitution.risk.ampere;

import static com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereTrackingErrorResultTableType.*;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

class RiskAmpereTrackingErrorResultTableInstances {

	static void registerAllInitialInstances() {
		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(RiskAmpereTrackingErrorResultTableType.INSTANCE).setStaticDefaultModel();

		// Labels come as French then English pairs, like the pair given to complete.
		// REA_AVERAGE_WEIGHT, REP_AVERAGE_WEIGHT, REP_EXCESS_RETURN_VARIANCE_GLOBAL and
		// MIXED_EFFECT are declared on the type but left out of this layout.
		modelInstanceBuilder.addGroup("Ex-Ante", "Ex-Ante").addColumn(REA_CONTRIB).addColumn(REA_VARIANCE)
				.addColumn(REA_VARIANCE_STRUCTURE).addColumn(REA_TRACKING_ERROR).addColumn(REA_CONTRIB_TE_GLOBAL).completeGroup()

				.addGroup("Ex-Post", "Ex-Post").addColumn(REP_CONTRIB).addColumn(REP_VARIANCE).addColumn(REP_VARIANCE_STRUCTURE)
				.addColumn(REP_TRACKING_ERROR).addColumn(REP_CONTRIB_TE_GLOBAL).completeGroup()

				.addGroup("Eclatement de l'écart", "Gap Details").addColumn(GAP_VARIANCE).addColumn(GAP_ENVIRONMENT).addColumn(GAP_STRATEGY).completeGroup();

		modelInstanceBuilder.complete(700001, "Défaut", "Default");
	}
}
