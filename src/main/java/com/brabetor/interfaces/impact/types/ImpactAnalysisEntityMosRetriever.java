/*
 * Declares one method that returns the impact analysis entity objects as a MoList.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.core.mo.MoList;

public interface ImpactAnalysisEntityMosRetriever {
    MoList retrieveImpactAnalysisEntityMos();
}
