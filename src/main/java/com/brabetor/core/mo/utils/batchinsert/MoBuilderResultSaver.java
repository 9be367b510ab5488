package com.brabetor.core.mo.utils.batchinsert;

import com.brabetor.core.mo.ManagedObjectBuilder;

/**
 * Collects result builders and writes them in batches; complete must be called at the end, or rows
 * still waiting are not written.
 */
public interface MoBuilderResultSaver {

	/**
	 * Store calculation results.
	 *
	 * @param resultMoBuilder result MoBuilder
	 */
	void saveMoBuilder(ManagedObjectBuilder resultMoBuilder);

	/**
	 * Writes whatever is still waiting and releases the writer; call it once, after the last save.
	 */
	void complete();
}
