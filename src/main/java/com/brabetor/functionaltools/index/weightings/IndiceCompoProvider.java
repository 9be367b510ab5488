/*
 * Supplies, for one benchmark and date, its index weightings and their constituents stream.
 */
package com.brabetor.functionaltools.index.weightings;

import com.brabetor.core.mo.ManagedObject;

import java.util.List;

public interface IndiceCompoProvider {

	List<ManagedObject> getBenchWeightingMos();
	
	IndexWeightingsMoStream getIndexWeightingsMoStream();

}
