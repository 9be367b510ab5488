/*
 * Reads one effect's figures from a risk result object: volatility and tracking error in REA, REP
 * and mixed forms, each qualified by an isAsset flag, plus REA and REP contributions.
 */
package com.brabetor.metamodel.results.riskampere;

import com.brabetor.core.mo.ManagedObject;

public interface ValueProvider {

    Double getREAVolatility(ManagedObject moRiskAmpere, boolean isAsset);

    Double getREATrackingError(ManagedObject moRiskAmpere, boolean isAsset);

    Double getREPVolatility(ManagedObject moRiskAmpere, boolean isAsset);

    Double getREPTrackingError(ManagedObject moRiskAmpere, boolean isAsset);

    Double getMixedVolatility(ManagedObject moRiskAmpere, boolean isAsset);

    Double getMixedTrackingError(ManagedObject moRiskAmpere, boolean isAsset);

    /**
     * The contribution getters take no isAsset flag.
     */
    Double getREATrackingErrorContrib(ManagedObject moRiskAmpere);

    Double getREPTrackingErrorContrib(ManagedObject moRiskAmpere);

    Double getREAVolatilityContrib(ManagedObject moRiskAmpere);

    Double getREPVolatilityContrib(ManagedObject moRiskAmpere);

}
