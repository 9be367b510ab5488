/*
 * Wraps an UpdateBuilder and forwards field settings and the plain updaters unchanged. Its batch
 * updater clears the cache manager just before the wrapped batch is applied.
 */
package com.brabetor.di.engine.load.plans.queries.decorators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.sql.audit.CacheManager;
import com.brabetor.core.sql.update.BatchCount;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.sql.update.Updater;

public class CachedUpdateBuilder implements UpdateBuilder {

	private final UpdateBuilder updateBuilder;
	private final CacheManager cacheManager;

	public CachedUpdateBuilder(UpdateBuilder tempUpdateBuilder, CacheManager cacheManager) {
		this.updateBuilder = tempUpdateBuilder;
		this.cacheManager = cacheManager;
	}

	@Override
	public <T> UpdateBuilder update(Field<T> field, T value) {
		updateBuilder.update(field, value);
		// Returns the decorator rather than the delegate's result, so chained calls stay on this
		// wrapper.
		return this;
	}

	@Override
	public <T> UpdateBuilder updateWithAccessor(Field<T> field, Accessor<T> value) {
		updateBuilder.updateWithAccessor(field, value);
		return this;
	}

	@Override
	public Updater getNotAutoCloseUpdater() {
		// Non-batch updaters go straight to the delegate and never clear the cache.
		return updateBuilder.getNotAutoCloseUpdater();
	}

	@Override
	public Updater getUpdater() {
		return updateBuilder.getUpdater();
	}

	@Override
	public BatchUpdater getBatchUpdater() {
		final BatchUpdater batchUpdater = updateBuilder.getBatchUpdater();
		return new BatchUpdater() {

			@Override
			public BatchCount applyAll() {
				// The cache is cleared before the flush, so it is emptied even when applyAll then
				// reports an exception.
				cacheManager.clear();
				BatchCount batchCount = batchUpdater.applyAll();
				// Copies the counts and the exception into a fresh BatchCount rather than
				// returning the delegate's instance.
				return new BatchCount(batchCount.getCounts(), batchCount.getException());
			}

			@Override
			public int update() {
				return batchUpdater.update();
			}

			@Override
			public void close() {
				batchUpdater.close();
			}
		};
	}

}
