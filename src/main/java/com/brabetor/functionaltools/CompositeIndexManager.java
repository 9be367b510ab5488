/*
 * Declares lookups of composite indices by id or by code: the full record, single fields such as
 * code, name, currency and underlying index, and the index's calculation configuration. It is a
 * stateless service that can also be closed.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.CloseableService;
import com.brabetor.core.services.StatelessService;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;

import java.util.List;

public interface CompositeIndexManager extends StatelessService<CompositeIndexManager>, CloseableService {
	ManagedObject getCompositeIndex(Integer compositeIndexId);

	List<ManagedObject> getAllMos();

	String getIndexCode(Integer indexId);

	String getIndexName(Integer indexId);

	ManagedObject getIndex(Integer indexId, final int userId);

	ManagedObject getIndex(String indexCode, int userId);

	Integer getIndexCurrencyId(Integer indexId);

	Integer getUnderlyingIndexId(Integer indexId);

	/**
	 * Returns the {@link EntityConfiguration} of the index
	 *
	 * @param indexId  the index id
	 * @return index configuration
	 */
	EntityConfiguration getIndexConfiguration(Integer indexId);
}
