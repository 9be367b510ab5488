/*
 * Maps a residual mode id to one of the builder constants on MutualFundResidualBuilder; each call
 * hands back that shared constant, not a new builder.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.residual;

import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.internaltypology.TFundInFundResidualModeType;

/**
 * Picks the residual builder for a residual mode, {@link MutualFundResidualBuilder#SMOOTH} by default.
 */
public class MutualFundResidualBuilderFactory {

	public static MutualFundResidualBuilder create(Integer residualMode) {
		if(IntegerUtils.equals(TFundInFundResidualModeType.MO_ISOLATE.getId(), residualMode)) {
			return MutualFundResidualBuilder.ISOLATE;
		} else if(IntegerUtils.equals(TFundInFundResidualModeType.MO_IGNORE.getId(), residualMode)) {
			return MutualFundResidualBuilder.IGNORE;
		} else if(IntegerUtils.equals(TFundInFundResidualModeType.MO_SMOOTH.getId(), residualMode)) {
			return MutualFundResidualBuilder.SMOOTH;
		} else {
			// A mode id that matches none of the three known ids also falls back to smoothing.
			return MutualFundResidualBuilder.SMOOTH;
		}
	}

}
