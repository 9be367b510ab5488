/*
 * Callback interface whose one method is handed a single ManagedObject to process.
 */
package com.brabetor.client.datamgt.benchmark.characs.action;

import com.brabetor.core.mo.ManagedObject;

public interface ModifiedConstituentHandler {

	void handleConstituent(ManagedObject bencDefinitionMo);

}
