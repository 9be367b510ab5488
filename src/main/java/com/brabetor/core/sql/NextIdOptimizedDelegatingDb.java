/*
 * Forwards every Db call to the wrapped instance except ID allocation, where getNextId and
 * getNextIdLong hand out IDs from blocks reserved in advance instead of asking the wrapped Db each
 * time. Each object type gets its own Range, created on first request and kept in a map for the
 * life of this wrapper. A Range asks the wrapped Db for a block, counts through it in memory, and
 * reserves a fresh block once it runs out. Block size is the fixed defaultRange when one was
 * given; otherwise it grows with the number of blocks that type has already reserved.
 */
package com.brabetor.core.sql;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.CreateBuilder;
import com.brabetor.core.sql.update.DeleteBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NextIdOptimizedDelegatingDb implements Db {
	private final Db db;
	/**
	 * Block size used for every reservation when non-null; null selects the growing schedule in
	 * Range.getRange.
	 */
	private final Integer defaultRange;
	/**
	 * Entries are never removed, so IDs left unused in a block are never handed out by this
	 * wrapper once it is discarded.
	 */
	private final Map<ObjectType, Range> reservationIds = new HashMap<>();

	public NextIdOptimizedDelegatingDb(Db db) {
		this.db = db;
		this.defaultRange = null;
	}
	
	public NextIdOptimizedDelegatingDb(Db db, Integer defaultRange) {
		this.db = db;
		this.defaultRange = defaultRange;
	}

	@Override
	public void insert(ManagedObject mo) {
		db.insert(mo);
	}

	@Override
	public void populate(List<ManagedObject> mos) {
		db.populate(mos);
	}

	@Override
	public UpdateBuilder getUpdateBuilder(ObjectType objectType, Constraint constraint) {
		return db.getUpdateBuilder(objectType, constraint);
	}

	@Override
	public CreateBuilder getCreateBuilder(ObjectType objectType) {
		return db.getCreateBuilder(objectType);
	}

	@Override
	public DeleteBuilder getDeleteBuilder(ObjectType objectType, Constraint constraint) {
		return db.getDeleteBuilder(objectType, constraint);
	}

	@Override
	public AggregateQueryBuilder getAggregateBuilder(ObjectType objectType, Constraint constraint) {
		return db.getAggregateBuilder(objectType, constraint);
	}

	@Override
	public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
		return db.getJoinedQueryBuilder(mainObjectType, constraint);
	}

	@Override
	public void commitAndClose() {
		db.commitAndClose();
	}

	@Override
	public void rollbackAndClose() {
		db.rollbackAndClose();		
	}

	@Override
	public DbMetaData getMetaData() {
		return db.getMetaData();
	}

	@Override
	public int executeUpdate(String script) {
		return db.executeUpdate(script);
	}

	@Override
	public int executeUpdate(String script, Object[] values) {
		return db.executeUpdate(script, values);
	}

	@Override
	public int executeUpdate(List<String> sqls) {
		return db.executeUpdate(sqls);
	}

	@Override
	public Result executeQuery(String script) {
		return db.executeQuery(script);
	}

	@Override
	public Result executeQuery(String script, Object[] values) {
		return db.executeQuery(script,values);
	}

	@Override
	public List<String> getResultColumns(String sql) {
		return db.getResultColumns(sql);
	}
	
	@Override
	public MoList executeQueryAsMoList(String sql) {
		return db.executeQueryAsMoList(sql);
	}	

	@Override
	public void addFk(ObjectType type) {
		this.db.addFk(type);
	}
	
	/**
	 * Reservation state for one object type. The Integer and Long counters keep separate blocks,
	 * but they share count, so calls of either kind advance the block-size schedule.
	 */
	private class Range {
		private final ObjectType objectType;
		
		private Integer currentId = null;
		private Long currentLongId = null;
		private Integer maxId = null;
		private Long maxLongId = null;
		
		private int count = 0;
		
		private Range(ObjectType objectType) {
			this.objectType = objectType;
		}
		
		/**
		 * Treats the value from the wrapped Db as the first ID of a block of range IDs and hands
		 * out currentId up to maxId - 1. Example: the wrapped Db returns 100 for range 10, so
		 * maxId is 110; this call returns 100, the next nine return 101 to 109, and the eleventh
		 * reaches 110 and reserves a new block.
		 */
		public Integer getNextId() {
			if (this.currentId == null) {
				Integer range = this.getRange();
				this.currentId = NextIdOptimizedDelegatingDb.this.db.getNextId(this.objectType, range);
				this.maxId = this.currentId + range;
				return this.currentId;

			} else {
				this.currentId++;
				if (this.currentId < this.maxId) {
					return this.currentId;
				} else {
					// Clearing both fields sends the recursive call into the reservation branch,
					// so the recursion is only one level deep.
					this.currentId = null;
					this.maxId = null;
					return this.getNextId();
				}
			}
		}
		
		/**
		 * Same block logic as getNextId, using Long values; the range is widened from the int
		 * schedule.
		 */
		public Long getNextIdLong() {
			if (this.currentLongId == null) {
				Long range = Long.valueOf(this.getRange());
				this.currentLongId = NextIdOptimizedDelegatingDb.this.db.getNextIdLong(this.objectType, range);
				this.maxLongId = this.currentLongId + range;
				return this.currentLongId;

			} else {
				this.currentLongId++;
				if (this.currentLongId < this.maxLongId) {
					return this.currentLongId;
				} else {
					this.currentLongId = null;
					this.maxLongId = null;
					return this.getNextIdLong();
				}
			}
		}
		
		/**
		 * When defaultRange is null, count records how many blocks this type has reserved.
		 * Typology types always get 1. Other types get 1 for the first five reservations, 10 for
		 * the sixth and seventh, and 30 after that; for example, the eighth reservation of a
		 * non-typology type reserves 30 IDs.
		 */
		private Integer getRange() {
			if (NextIdOptimizedDelegatingDb.this.defaultRange != null) {
				return NextIdOptimizedDelegatingDb.this.defaultRange;
			}
			this.count++;
			if (this.objectType.isTypology()) {
				return 1;
			}
			else {
				if (this.count <= 5) {
					return 1;
				}
				else if (this.count <= 7) {
					return 10;
				}
				else {
					return 30;
				}
			}
		}
	}

	/**
	 * The range argument is ignored; the block size comes from Range.getRange.
	 */
	@Override
	public Integer getNextId(ObjectType objectType, Integer range) {
		Range rangeHolder = this.getOrCreateRange(objectType);
		return rangeHolder.getNextId();
	}
	
	@Override
	public Long getNextIdLong(ObjectType objectType, Long range) {
		Range rangeHolder = this.getOrCreateRange(objectType);
		return rangeHolder.getNextIdLong();
	}

	private Range getOrCreateRange(ObjectType objectType) {
		Range range = this.reservationIds.get(objectType);
		if (range == null) {
			range = new Range(objectType);
			this.reservationIds.put(objectType, range);
		}
		return range;
	}

	@Override
	public void commit() {
		this.db.commit();
	}

	@Override
	public void rollback() {
		this.db.rollback();
	}

	@Override
	public Result executeStoredProcedure(String sqlQuery, Object[] values, boolean isExecuteUpdate) {
		return this.db.executeStoredProcedure(sqlQuery, values, isExecuteUpdate);
	}

	@Override
	public void executePatch(String sql) {
		this.db.executePatch(sql);
	}

	@Override
	public void executeTruncate(ObjectType objectType) {
		// Delegated to the wrapped Db, which runs its own truncate.
		this.db.executeTruncate(objectType);
	}

	@Override
	public void addCloseCallback(CloseCallback callback) {
		this.db.addCloseCallback(callback);
	}

	@Override
	public QueryBuilder getQueryBuilder(ObjectType mainObjectType) {
		return this.db.getQueryBuilder(mainObjectType);
	}

	@Override
	public QueryBuilder getQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
		return this.db.getQueryBuilder(mainObjectType, constraint);
	}
}
