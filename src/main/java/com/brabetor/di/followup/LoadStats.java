/*
 * Counts rows created, updated and passed for each table name during a load, keeps them in memory,
 * then adds them to the DISessionStat rows of a session. A single updater is built once and bound
 * to mutable operands and accessors. For each table, updateStatsInBase folds in the stored counts,
 * sets the operands and accessors, and runs that updater. The second constructor merges the
 * containers of several instances into one. The updater is closed by updateStatsInBase or by
 * close.
 */
package com.brabetor.di.followup;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.Updater;
import com.brabetor.metamodel.di.audit.DISessionStatType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.IntegerUtils.getInt;
import static com.brabetor.metamodel.di.audit.DISessionStatType.CREATED_ROW_COUNT;
import static com.brabetor.metamodel.di.audit.DISessionStatType.DRIM_TABLE;
import static com.brabetor.metamodel.di.audit.DISessionStatType.PASSED_ROW_COUNT;
import static com.brabetor.metamodel.di.audit.DISessionStatType.SESSION_ID;
import static com.brabetor.metamodel.di.audit.DISessionStatType.UPDATED_ROW_COUNT;

public class LoadStats implements AutoCloseable {
	private final StatsContainer statsContainer;
	/**
	 * Placeholders bound into statUpdater: setting them before update() chooses the session and
	 * table in its condition and the counts it writes.
	 */
	private final ValueOperand tableOperand;
	private final ValueOperand sessionIdOperand;
	private final UpdatableGenericAccessor<Integer> createdCountAccessor;
	private final UpdatableGenericAccessor<Integer> updatedCountAccessor;
	private final UpdatableGenericAccessor<Integer> passedCountAccessor;
	private final Updater statUpdater;

	public LoadStats(Db db) {
		this.statsContainer = new StatsContainer();
		this.tableOperand = new ValueOperand(DRIM_TABLE);
		this.sessionIdOperand = new ValueOperand(SESSION_ID);
		this.createdCountAccessor = new UpdatableGenericAccessor<Integer>();
		this.updatedCountAccessor = new UpdatableGenericAccessor<Integer>();
		this.passedCountAccessor = new UpdatableGenericAccessor<Integer>();
		this.statUpdater = db.getUpdateBuilder(DISessionStatType.INSTANCE, and(//
				equal(SESSION_ID, this.sessionIdOperand),//
				equal(DRIM_TABLE, this.tableOperand))).//
				updateWithAccessor(CREATED_ROW_COUNT, this.createdCountAccessor).//
				updateWithAccessor(UPDATED_ROW_COUNT, this.updatedCountAccessor).//
				updateWithAccessor(PASSED_ROW_COUNT, this.passedCountAccessor).//
				getNotAutoCloseUpdater();
	}

	/**
	 * Sums the counts per table across all containers; for example, table T with created 3 in one
	 * and 4 in another starts here at 7.
	 */
	public LoadStats(List<StatsContainer> statsContainers, Db db) {
		this(db);
		for (StatsContainer container : statsContainers) {
			for (Map.Entry<String, Stats> statsByTableName : container.statByTable.entrySet()) {
				Stats aggregatedStats = this.getOrCreateStats(statsByTableName.getKey());
				Stats value = statsByTableName.getValue();
				aggregatedStats.created += value.created;
				aggregatedStats.updated += value.updated;
				aggregatedStats.passed += value.passed;
			}
		}
	}

	public void entryCreated(ObjectType objectType) {
		Stats stats = this.getOrCreateStats(objectType.getTableName());
		stats.created++;
	}

	/**
	 * Undoes an earlier entryCreated; without one, the created count goes below zero.
	 */
	public void entryCreationCancelled(ObjectType objectType) {
		Stats stats = this.getOrCreateStats(objectType.getTableName());
		stats.created--;
	}

	public void entryUpdated(ObjectType objectType) {
		Stats stats = this.getOrCreateStats(objectType.getTableName());
		stats.updated++;
	}

	public void entryPassed(ObjectType objectType) {
		Stats stats = this.getOrCreateStats(objectType.getTableName());
		stats.passed++;
	}

	void clearStats() {
		// Drops the in-memory counts for every table.
		this.statsContainer.statByTable.clear();
	}

	/*
	 * Writes the collected stats of each table to the database, adding them to
	 * the counts already stored for the session.
	 */
	public void updateStatsInBase(Integer sessionId, Db db) {
		try {
			for (Map.Entry<String, Stats> entry : this.statsContainer.statByTable.entrySet()) {
				String tableName = entry.getKey();
				Stats stats = entry.getValue();
				updateStatInBase(tableName, sessionId, stats, db);
			}
		} finally {
			// Closes the updater even when writing one table's stats throws.
			this.statUpdater.close();
		}
	}

	private void updateStatInBase(String tableName, Integer sessionId, Stats stats, Db db) {
		// Must run before the accessors are set, because it adds the stored counts into stats. The
		// update then writes stored plus new: stored created 5 and 2 in memory becomes 7. It
		// changes the Stats held in the map, which afterwards hold these sums.
		loadOrCreateStatsInBase(tableName, sessionId, stats, db);
		tableOperand.setValue(tableName);
		sessionIdOperand.setValue(sessionId);
		createdCountAccessor.setValue(stats.created);
		updatedCountAccessor.setValue(stats.updated);
		passedCountAccessor.setValue(stats.passed);
		this.statUpdater.update();
	}

	private void loadOrCreateStatsInBase(String tableName, Integer sessionId, Stats stats, Db db) {
		List<ManagedObject> statMos = db.getQueryBuilder(DISessionStatType.INSTANCE, and(//
				equal(DISessionStatType.SESSION_ID, sessionId),//
				equal(DISessionStatType.DRIM_TABLE, tableName))).//
				select(DISessionStatType.CREATED_ROW_COUNT).//
				select(DISessionStatType.UPDATED_ROW_COUNT).//
				select(DISessionStatType.PASSED_ROW_COUNT).getQuery().executeAsMoList();
		// With no row yet, one is inserted with zero counts, and the update that follows
		// overwrites them with the in-memory counts.
		if (statMos.isEmpty()) {
			db.getCreateBuilder(DISessionStatType.INSTANCE).//
					insert(SESSION_ID, sessionId).//
					insert(DRIM_TABLE, tableName).//
					insert(CREATED_ROW_COUNT, 0).//
					insert(UPDATED_ROW_COUNT, 0).//
					insert(PASSED_ROW_COUNT, 0).getCreator().create();
		} else {
			// When several rows match, only the first is used.
			ManagedObject statMo = statMos.get(0);
			stats.created = stats.created + getInt(statMo.get(CREATED_ROW_COUNT));
			stats.updated = stats.updated + getInt(statMo.get(UPDATED_ROW_COUNT));
			stats.passed = stats.passed + getInt(statMo.get(PASSED_ROW_COUNT));
		}
	}

	/**
	 * Creates a zeroed entry the first time a table is seen, so the event methods can always
	 * increment.
	 */
	private Stats getOrCreateStats(String tableName) {
		if (!this.statsContainer.statByTable.containsKey(tableName)) {
			this.statsContainer.statByTable.put(tableName, new Stats());
		}
		return this.statsContainer.statByTable.get(tableName);
	}

	public StatsContainer getStates() {
		// Returns the live container, so later events on this instance show up in it.
		return this.statsContainer;
	}

	@Override
	public void close() {
		this.statUpdater.close();
	}

	public static class StatsContainer {
		private final Map<String, Stats> statByTable;

		public StatsContainer() {
			this.statByTable = new HashMap<String, Stats>();
		}

		public Stats getStats(String tableName) {
			// Null when no event has been recorded for the table.
			return this.statByTable.get(tableName);
		}
	}

	public static class Stats {
		int created;
		int updated;
		int passed;

		/**
		 * Only LoadStats can create Stats, through getOrCreateStats.
		 */
		private Stats() {
			this.created = 0;
			this.updated = 0;
			this.passed = 0;
		}
	}

}
