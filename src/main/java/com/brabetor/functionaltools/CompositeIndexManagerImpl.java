/*
 * Loads composite index records from the database by id through one prepared query, whose id
 * operand is set before each run, and caches each record in a map for the life of the instance.
 * The single-field getters all go through that cached lookup. The two getIndex methods bypass the
 * cache and query through AuthorizedMoRetriever with a user id, returning a record only when
 * exactly one matches. close releases the prepared query and sets the flag that isClosed reports.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.functionaltools.calculationoptions.CalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;
import com.brabetor.functionaltools.calculationoptions.IndexCalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.IndexConfigurationImpl;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeIndexManagerImpl implements CompositeIndexManager {

	private static final Log log = LogFactory.getLog(CompositeIndexManagerImpl.class);

	/**
	 * Filled by getCompositeIndex and never emptied, so a loaded id is not read from the database
	 * again on this instance; getAllMos returns only what is held here.
	 */
	private final Map<Integer, ManagedObject> compositeIndices = new HashMap<>();
	private final CalculationOptionManager calculationOptionManager;

	/**
	 * Bound into the query as the id placeholder; getCompositeIndex sets its value right before
	 * each execution, so the operand and the query are state shared by every lookup on this
	 * instance.
	 */
	private final ValueOperand indexIdOperand;
	private final Query query;
	private final Db db;

	private boolean isClosed = false;

	public CompositeIndexManagerImpl(final Db db) {
		this.db = db;
		this.indexIdOperand = new ValueOperand((Field) CompositeIndexType.ID);

		// Built once as a query that is not closed automatically, so each lookup re-executes it
		// with a new id until close() runs. Only the listed columns are selected, so cached
		// records carry just these fields.
		this.query = db.getQueryBuilder(CompositeIndexType.INSTANCE, Constraints.equal((Field) CompositeIndexType.ID, indexIdOperand))
				.select((Field) CompositeIndexType.INDEX_CODE)
				.select((Field) CompositeIndexType.INDEX_NAME).select((Field) CompositeIndexType.FREQUENCY_ID)
				.select((Field) CompositeIndexType.CALC_SETTING_ID).select((Field) CompositeIndexType.CURRENCY_ID)
				.select((Field) CompositeIndexType.INDEX_CLASS_ID).select((Field) CompositeIndexType.INDEX_FLAG_COMPO)
				.select((Field) CompositeIndexType.INDEX_TYPE_ID).select((Field) CompositeIndexType.PRODUCER_ID)
				.select((Field) CompositeIndexType.HEDGE).select((Field) CompositeIndexType.PRICE_PROVIDED)
				.select((Field) CompositeIndexType.INDEX_CCY_SOURCE).select((Field) CompositeIndexType.UNDERLYING_INDEX_ID)
				.select((Field) CompositeIndexType.SHARED_CATEGORY_1).select((Field) CompositeIndexType.SHARED_CATEGORY_2)
				.select((Field) CompositeIndexType.SHARED_CATEGORY_3).select((Field) CompositeIndexType.SHARED_CATEGORY_4)
				.select((Field) CompositeIndexType.SHARED_CATEGORY_5).select((Field) CompositeIndexType.DATA_SUPPLY_DELAY)
				.select((Field) CompositeIndexType.IDX_COMPO_SRC_ID)
				.select((Field) CompositeIndexType.IDX_FILTERED_METHOD_TYPE_ID)
				.select((Field) CompositeIndexType.DATA_PROVIDER_ID).select((Field) CompositeIndexType.CALENDAR_ID).select
				((Field) CompositeIndexType.CLOSE_DATE).select((Field) CompositeIndexType.INCEPTION_DATE).select((Field) CompositeIndexType
				.CE_METHOD_TYPE_ID).select((Field) CompositeIndexType.COPY_LEVEL).select((Field) CompositeIndexType.COPY_LEVEL_FIELD_ID)
				.select((Field) CompositeIndexType.IDX_LEVEL_SRC_ID).select((Field) CompositeIndexType.INSTRUMENT_REF_ID).select
				((Field) CompositeIndexType.HEDGE_METHOD_ID).getNotAutoClosedQuery();
		// One calculation option manager, shared by every configuration that getIndexConfiguration
		// creates.
		this.calculationOptionManager = new IndexCalculationOptionManager(db);
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndexConfiguration(java.lang.Integer) */
	@Override
	public EntityConfiguration getIndexConfiguration(final Integer indexId) {
		// Creates a new configuration object on each call, each backed by the shared calculation
		// option manager.
		return new IndexConfigurationImpl(indexId, calculationOptionManager);
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getCompositeIndex(java.lang.Integer) */
	@Override
	public ManagedObject getCompositeIndex(final Integer compositeIndexId) {

		// load from cache
		if (compositeIndices.containsKey(compositeIndexId)) {
			// A cache hit returns without touching the database or the operand.
			return compositeIndices.get(compositeIndexId);
		}

		indexIdOperand.setValue(compositeIndexId);
		// load from db
		final ManagedObject mo = query.executeAsUniqueMo(new Query.MessageFunctor() {
			@Override
			public Message getMessageForNoResult() {
				return Message.error("msg.compositeIndex.NoCompositeIndex").set("ID", compositeIndexId); //$NON-NLS-1$
			}

			public Message getMessageForMultipleResults(final List mos) {
				return Message.error("msg.compositeIndex.tooManyCompositeIndexes").set("ID", compositeIndexId); //$NON-NLS-1$
			}
		});

		// Cached under the requested id, so later calls for it skip the query.
		compositeIndices.put(compositeIndexId, mo);
		return mo;
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getAllMos() */
	@Override
	public List<ManagedObject> getAllMos() {
		// A new list on each call, holding only the records loaded so far; changing it does not
		// change the cache.
		return new ArrayList<>(compositeIndices.values());
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndexCode(java.lang.Integer) */
	@Override
	public String getIndexCode(final Integer indexId) {
		// Loads and caches the whole record on first use of the id, as the other single-field
		// getters do.
		return (String) getCompositeIndex(indexId).get((Field) CompositeIndexType.INDEX_CODE);
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndexName(java.lang.Integer) */
	@Override
	public String getIndexName(final Integer indexId) {
		return (String) getCompositeIndex(indexId).get((Field) CompositeIndexType.INDEX_NAME);
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndex(java.lang.Integer, int)
	 */
	@Override
	public ManagedObject getIndex(final Integer indexId, final int userId) {
		// Goes straight to the database with the user id and bypasses the cache. The record is
		// returned only when exactly one matches; otherwise the result is null.
		final Collection<ManagedObject> indexMos = AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE,
				Constraints.equal((Field) CompositeIndexType.ID, indexId), userId, db);

		if (!indexMos.isEmpty() && indexMos.size() == 1) {
			return indexMos.iterator().next();
		}
		return null;
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndex(java.lang.String, int)
	 */
	@Override
	public ManagedObject getIndex(final String indexCode, final int userId) {
		// Works like the id variant but matches on INDEX_CODE, so a code shared by several
		// authorized records gives null.
		final Collection<ManagedObject> indexMos = AuthorizedMoRetriever.executeAsMoList(CompositeIndexType.INSTANCE,
				Constraints.equal((Field) CompositeIndexType.INDEX_CODE, indexCode), userId, db);

		if (!indexMos.isEmpty() && indexMos.size() == 1) {
			return indexMos.iterator().next();
		}
		return null;
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getIndexCurrencyId(java.lang.Integer) */
	@Override
	public Integer getIndexCurrencyId(final Integer indexId) {
		return (Integer) getCompositeIndex(indexId).get((Field) CompositeIndexType.CURRENCY_ID);
	}

	/* (non-Javadoc)
	 *
	 * @see com.brabetor.functionaltools.CompositeIndexManager#getUnderlyingIndexId(java.lang.Integer) */
	@Override
	public Integer getUnderlyingIndexId(final Integer indexId) {
		return (Integer) getCompositeIndex(indexId).get((Field) CompositeIndexType.UNDERLYING_INDEX_ID);
	}

	/**
	 * Reports only the flag set by close(); the lookup methods do not consult it.
	 */
	public boolean isClosed() {
		return isClosed;
	}

	public void close() {
		try {
			// Errors while closing are logged at debug level and swallowed, and the finally block
			// marks the instance closed even when closing threw.
			query.close();
		} catch (Exception e) {
			log.debug("Can not close query");
			// mute exception
		} finally {
			isClosed = true;
		}
	}
}
