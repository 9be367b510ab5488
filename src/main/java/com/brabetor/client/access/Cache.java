package com.brabetor.client.access;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Client-side store of typology data that is loaded from the server and read back by object type.
 */
public interface Cache {

	void loadAllTypologies();

	/**
	 * Put in cache given objectTypes
	 * @param objectTypes some object types where corresponding elements have to be loaded
	 */
	public void loadTypologies(final ObjectType... objectTypes);

	/**
	 * Clean the data cache
	 */
	void clearCache();

	public abstract ReadOnlyMoSet getCachedInstrumentMoSet(boolean includeInactive);

	public abstract MoList getMoFromCache(ObjectType[] objectTypes, boolean includeInactive);
	public abstract MoList getAllTypologiesFromCache(ObjectTypesRepository repository, boolean includeInactive);
	/**
	 * Listeners are told when instrument data changes or when the whole cache is reset.
	 */
	void addListener(final CacheListener listener);

	public static interface CacheListener {
		void instrumentCacheHasChanged();

		void cacheHasBeenReset();
	}
}
