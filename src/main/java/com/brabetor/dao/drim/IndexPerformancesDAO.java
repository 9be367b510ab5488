/*
 * Searches, inserts, updates and deletes index performance rows. The search starts from an index
 * id filter, adds an optional window on PERF_DATE and an optional status filter, and returns the
 * rows ordered by BEGIN_DATE. Each write method turns the model into a managed object, acts on the
 * row matched by its key, and commits at once.
 */
package com.brabetor.dao.drim;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.dao.AbstractDAO;
import com.brabetor.dao.ObjectNotFoundException;
import com.brabetor.dao.PersistenceException;
import com.brabetor.metamodel.index.IndexPerformancesType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.model.drim.IndexPerformances;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.or;
import static com.brabetor.metamodel.index.IndexPerformancesType.BEGIN_DATE;
import static com.brabetor.metamodel.index.IndexPerformancesType.PERF_DATE;
import static com.brabetor.metamodel.index.IndexPerformancesType.RETURN_OVER_THE_PERIOD;
import static com.brabetor.metamodel.index.IndexPerformancesType.STATUS_ID;

public class IndexPerformancesDAO extends AbstractDAO {

	private static final Log log = LogFactory.getLog(IndexPerformancesDAO.class);

	public IndexPerformancesDAO(Db db) {
		super(db);
	}

	public List<IndexPerformances> searchIndexPerformances(Integer indexId, Date fromDate, Date toDate,
			Boolean activeReturnsOnly) {
		try {
			// Every later branch wraps the running constraint in and, so all the chosen conditions
			// must hold together.
			Constraint constraint = Constraints.equal(IndexPerformancesType.INDEX_ID, indexId);
			// When both dates are given the window uses between. With only one date it uses
			// greaterThan or lesserThan on PERF_DATE. With neither date no date condition is
			// added.
			if (fromDate != null && toDate != null) {
				constraint = Constraints.and(constraint, Constraints.between(PERF_DATE, fromDate, toDate));
			} else if (fromDate != null) {
				constraint = Constraints.and(constraint, Constraints.greaterThan(PERF_DATE, fromDate));
			} else if (toDate != null) {
				constraint = Constraints.and(constraint, Constraints.lesserThan(PERF_DATE, toDate));
			}

			// A null flag adds no status condition. FALSE keeps rows whose STATUS_ID is below the
			// inactive status id. TRUE keeps rows whose STATUS_ID is null or differs from that id.
			if (Objects.nonNull(activeReturnsOnly)) {
				if (Boolean.FALSE.equals(activeReturnsOnly)) {
					constraint = Constraints.and(constraint, Constraints.lesserThan(
							IndexPerformancesType.STATUS_ID, TStatusType.MO_STATUS_INACTIVE.getId()));
				} else {
					constraint = Constraints.and(constraint,
							or(isNull(STATUS_ID), Constraints.notEqual(STATUS_ID, TStatusType.MO_STATUS_INACTIVE.getId())));
				}
			}

			// Stream.toList returns an unmodifiable list, so callers cannot add to or remove from
			// the result.
			return db.getQueryBuilder(IndexPerformancesType.INSTANCE, constraint)
					.selectAll()
					.orderBy(BEGIN_DATE)
					.getQuery()
					.executeAsMoList()
					.stream()
					.map(IndexPerformances::of)
					.toList();
		} catch (Exception e) {
			// The method declares no checked exceptions, so any failure while building or running
			// the query is rethrown wrapped in this unchecked exception.
			throw new InvalidCodeException(e);
		}
	}

	public IndexPerformances createIndexPerformances(IndexPerformances indexPerformances)
			throws PersistenceException {
		if (log.isDebugEnabled())
			log.debug("createIndexPerformances(IndexPerformances indexPerformances)::indexPerformances=" + indexPerformances);

		if (indexPerformances == null)
			throw new PersistenceException("indexPerformances is null");

		// The same instance that was passed in is returned once its row has been inserted and
		// committed.
		db.insert(indexPerformances.toManagedObject());
		db.commit();
		return indexPerformances;
	}

	public void deleteIndexPerformances(IndexPerformances indexPerformances)
			throws PersistenceException, ObjectNotFoundException {
		if (log.isDebugEnabled())
			log.debug(
					"deleteIndexPerformances(IndexPerformances indexPerformances)::indexPerformances="
							+ indexPerformances);
		// The row to delete is found from the key of the managed object built from the argument,
		// and the delete is committed straight away.
		db.getDeleteBuilder(IndexPerformancesType.INSTANCE, Constraints.getConstraintFromKey(indexPerformances.toManagedObject().getKey()))
				.getDeleter()
				.delete();
		db.commit();
	}

	public IndexPerformances updateIndexPerformances(IndexPerformances indexPerformances) throws PersistenceException {
		if (log.isDebugEnabled()) {
			log.debug("updateIndexPerformances IndexPerformances=" + indexPerformances);
		}

		if (indexPerformances == null)
			throw new PersistenceException("indexPerformances is null");

		// Only BEGIN_DATE, RETURN_OVER_THE_PERIOD and STATUS_ID are written. The row is located by
		// key, so other fields, including the key fields, are not changed by this call.
		db.getUpdateBuilder(IndexPerformancesType.INSTANCE, Constraints.getConstraintFromKey(indexPerformances.toManagedObject().getKey()))
				.update(BEGIN_DATE, indexPerformances.getBeginDate())
				.update(RETURN_OVER_THE_PERIOD, indexPerformances.getReturnOverThePeriod())
				.update(STATUS_ID, indexPerformances.getStatusId())
				.getUpdater()
				.update();
		db.commit();
		return indexPerformances;
	}
}
