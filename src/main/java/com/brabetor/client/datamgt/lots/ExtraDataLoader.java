/*
 * Callback that loads extra data for a group object; NULL does nothing.
 */
package com.brabetor.client.datamgt.lots;

import com.brabetor.core.mo.ManagedObject;

public interface ExtraDataLoader {
	void load(ManagedObject groupMo);

	ExtraDataLoader NULL = groupMo -> {};
}
