/*
 * Declares checks on whether a composite or official index may be assigned to a group, plus
 * assigning an index to a group or removing it.
 */
package com.brabetor.client.datamgt.benchmark.officialnumbers;

import com.brabetor.core.mo.ManagedObject;

public interface BenchmarkPeriodSettingHandler {
	boolean checkIfWeCanAssignCompoIndexToUdGroup(final ManagedObject compoIndexMo);

	boolean checkIfWeCanAssignOfficialIndexToUdGroup(final ManagedObject officialIndexMo);

	void assignIndexMo(final ManagedObject udGroupMo, final ManagedObject indexMo);

	void removeIndexMo(final ManagedObject indexMo);
}
