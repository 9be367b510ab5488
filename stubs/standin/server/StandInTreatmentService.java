/*
 * Stand-in of the application server (the client's host, which is not part of this code): the SQL of
 * its TreatmentService (the SQL client).
 */
package standin.server;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.Result;
import com.brabetor.interfaces.datamgt.ws.util.db.datawrapper.ResultBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

/**
 * Runs the requests one after the other on the database, in one transaction that is rolled back for
 * a user with read-only rights; each gives its rows or its count of changed rows, or its SQL state
 * and message when the database refuses it.
 */
public class StandInTreatmentService {

	public List<Result> executeSQLQuery(List<String> req, boolean rightReadOnly) throws ApplicationException {
		List<Result> results = new ArrayList<>();
		try (Connection connection = DbFactory.getConnection()) {
			connection.setAutoCommit(false);
			for (String sql : req) {
				Result result;
				try (Statement statement = connection.createStatement()) {
					result = statement.execute(sql) ? ResultBuilder.create(statement.getResultSet()) : ResultBuilder.create(statement.getUpdateCount());
					result.setSuccessfull(true);
				} catch (SQLException e) {
					result = new Result();
					result.setSQLState(e.getSQLState());
					result.setMessage(e.getMessage());
				}
				result.setRequest(sql);
				results.add(result);
			}
			if (rightReadOnly) {
				connection.rollback();
			} else {
				connection.commit();
			}
		} catch (NamingException | SQLException e) {
			throw new ApplicationException(e);
		}
		return results;
	}
}
