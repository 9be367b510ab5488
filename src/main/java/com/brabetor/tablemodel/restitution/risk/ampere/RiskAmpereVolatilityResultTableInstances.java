/*
 * Builds the default column layout for the volatility result table: ex-ante, ex-post and
 * gap-breakdown groups of fields from the type class, completed under identifier 600001. The
 * post-init callback set in that type's static block calls it, after the fields and their column
 * sources exist.
 */
package com.brabetor.tablemodel.restitution.risk.ampere;

import static com.brabetor.tablemodel.restitution.risk.ampere.RiskAmpereVolatilityResultTableType.*;

import com.brabetor.tablemodel.DefaultModelInstanceBuilder;

class RiskAmpereVolatilityResultTableInstances {

	static void registerAllInitialInstances() {

		DefaultModelInstanceBuilder modelInstanceBuilder = DefaultModelInstanceBuilder.create(RiskAmpereVolatilityResultTableType.INSTANCE).setStaticDefaultModel();

		// Labels are French then English pairs. REA_AVERAGE_WEIGHT, REP_AVERAGE_WEIGHT,
		// REP_CONTRIB_VARIANCE_GLOBAL and MIXED_EFFECT are declared on the type but kept out of
		// this layout.
		modelInstanceBuilder.addGroup("Ex-Ante", "Ex-Ante").addColumn(REA_CONTRIB).addColumn(REA_VARIANCE)
				.addColumn(REA_VARIANCE_STRUCTURE).addColumn(REA_VOLATILITY).addColumn(REA_CONTRIB_VOLAT_GLOBAL).completeGroup()

				.addGroup("Ex-Post", "Ex-Post").addColumn(REP_CONTRIB).addColumn(REP_VARIANCE).addColumn(REP_VARIANCE_STRUCTURE)
				.addColumn(REP_VOLATILITY).addColumn(REP_CONTRIB_VOLAT_GLOBAL).completeGroup()

				.addGroup("Eclatement de l'écart", "Gap Details").addColumn(GAP_VARIANCE).addColumn(GAP_ENVIRONMENT).addColumn(GAP_STRATEGY).completeGroup();

		modelInstanceBuilder.complete(600001, "Défaut", "Default");
	}
}
