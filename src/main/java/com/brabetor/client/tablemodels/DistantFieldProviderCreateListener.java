/*
 * Callback handed a field stringifier provider through providerCreated.
 */
package com.brabetor.client.tablemodels;

import com.brabetor.core.mo.utils.TableModels;

public interface DistantFieldProviderCreateListener {
	void providerCreated(TableModels.FieldStringifierProvider provider);
}
