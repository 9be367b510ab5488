/*
 * Routes instrument requests to an InstrumentMoCache and typology requests to a MoTypologyHandler,
 * and both share one MoAccess made from the given context. The typology handler is created only on
 * first use through getOrCreate. The reset paths therefore check it for null before resetting,
 * then load through it.
 */
package com.brabetor.client.access.cacheimpl;

import com.brabetor.client.access.BOneContext;
import com.brabetor.client.access.Cache;
import com.brabetor.client.access.MoAccessFactory;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

public class CacheImpl implements Cache {
	private final InstrumentMoCache instrumentMoCache;
	private MoTypologyHandler moTypologyHandler;
	private final MoAccess moAccess;

	public CacheImpl(BOneContext bOneContext) {
		super();

		moAccess = MoAccessFactory.create(bOneContext);

		instrumentMoCache = new InstrumentMoCache(moAccess);
	}


	@Override
	public void loadTypologies(ObjectType ... changedTypes) {
		if (moTypologyHandler != null) {
			moTypologyHandler.resetCache(changedTypes);
		}
		getOrCreate().load(changedTypes);
	}

	private MoTypologyHandler getOrCreate() {
		if (this.moTypologyHandler == null) {
			this.moTypologyHandler = new MoTypologyHandler(moAccess);
		}
		return moTypologyHandler;
	}

	@Override
	public void loadAllTypologies() {
		// Dropping the builder first makes loadDefault query every default type again, since it
		// returns early while a builder exists.
		if(moTypologyHandler != null) {
			moTypologyHandler.resetCache();
		}
		getOrCreate().loadDefault();
	}

	@Override
	public void clearCache() {
		instrumentMoCache.clear();
		if (moTypologyHandler != null) {
			moTypologyHandler.resetCache();
		}
	}


	@Override
	public void addListener(CacheListener cacheListener) {

	}

	@Override
	public ReadOnlyMoSet getCachedInstrumentMoSet(boolean forceReload) {
		return instrumentMoCache.getCachedInstrumentMoSet(forceReload);
	}

	@Override
	public MoList getMoFromCache(ObjectType[] objectTypes, boolean loadCurrenciesWithValuationPoint) {
		return getOrCreate().getFromCache(objectTypes, loadCurrenciesWithValuationPoint);
	}

	@Override
	public MoList getAllTypologiesFromCache(ObjectTypesRepository repository, boolean loadCurrenciesWithValuationPoint) {
		return getOrCreate().getAllTypologiesFromCache(repository, loadCurrenciesWithValuationPoint);
	}

}
