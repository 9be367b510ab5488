/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * IndexReturnService, the index performances of its database.
 */
package standin.server;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.dao.ObjectNotFoundException;
import com.brabetor.dao.PersistenceException;
import com.brabetor.dao.drim.IndexPerformancesDAO;
import com.brabetor.model.drim.IndexPerformances;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Searches, creates, updates and deletes the performances through the code's
 * {@link IndexPerformancesDAO}.
 */
public class StandInIndexReturnService {

	public List<IndexPerformances> searchIndexPerformances(Integer indexId, Date fromDate, Date toDate, Boolean activeReturnsOnly) {
		return StandInRows.read(db -> new ArrayList<>(new IndexPerformancesDAO(db).searchIndexPerformances(indexId, fromDate, toDate, activeReturnsOnly)));
	}

	public boolean deleteIndexPerformances(IndexPerformances indexPerfs) throws ApplicationException {
		try (Db db = DbFactory.getDb()) {
			new IndexPerformancesDAO(db).deleteIndexPerformances(indexPerfs);
			return true;
		} catch (PersistenceException | ObjectNotFoundException e) {
			throw new ApplicationException(e);
		}
	}

	public IndexPerformances createIndexPerformances(IndexPerformances indexPerfs) throws ApplicationException {
		try (Db db = DbFactory.getDb()) {
			return new IndexPerformancesDAO(db).createIndexPerformances(indexPerfs);
		} catch (PersistenceException e) {
			throw new ApplicationException(e);
		}
	}

	public IndexPerformances updateIndexPerformances(IndexPerformances indexPerfs) throws ApplicationException {
		try (Db db = DbFactory.getDb()) {
			return new IndexPerformancesDAO(db).updateIndexPerformances(indexPerfs);
		} catch (PersistenceException e) {
			throw new ApplicationException(e);
		}
	}
}
