/*
 * Reruns a database call when it fails with a deadlock. Both callWithRetry variants loop on the
 * call and pass each SQLException to handleSQLException, whether thrown directly or as the cause
 * of an InvalidCodeException. handleSQLException counts deadlocks and rethrows anything else.
 */
package com.brabetor.core.sql;

import com.brabetor.core.exception.InvalidCodeException;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeadlockHandler {
	private static final Log log = LogFactory.getLog(DeadlockHandler.class);
	public static final int MAX_RETRY = 3;

	public static void callWithRetry(Call call) throws Exception {
		// Counts the deadlocks seen so far. With MAX_RETRY at 3, the call runs at most four times
		// and the fourth deadlock is thrown; retries follow at once, with no pause.
		int deadLockCount = 0;
		while (true) {
			try {
				call.run();
				return;
			} catch (SQLException e) {
				deadLockCount = handleSQLException(e, deadLockCount);
			} catch (InvalidCodeException e) {
				// Only a wrapped SQLException is examined; other InvalidCodeExceptions and any
				// other exception type leave at once. When retries stop, the bare SQLException is
				// thrown rather than the wrapper.
				Throwable cause = e.getCause();
				if (cause instanceof SQLException) {
					SQLException sqlException = (SQLException) cause;
					deadLockCount = handleSQLException(sqlException, deadLockCount);
				} else {
					throw e;
				}
			}
		}
	}

    public static <T> T callWithRetry(CallForProcess<T> call) throws Exception {
        int deadLockCount = 0;
        while (true) {
            try {
                return call.run();
            } catch (SQLException e) {
                deadLockCount = handleSQLException(e, deadLockCount);
            } catch (InvalidCodeException e) {
                Throwable cause = e.getCause();
                if (cause instanceof SQLException) {
                    SQLException sqlException = (SQLException) cause;
                    deadLockCount = handleSQLException(sqlException, deadLockCount);
                } else {
                    throw e;
                }
            }
        }
    }

    private static int handleSQLException(SQLException sqlException, int deadLockCount) throws SQLException {
		if (sqlException != null) {
			String sqlState = sqlException.getSQLState();
			// Matches Db.SQL_STATE_DEAD_LOCK and Db.SQL_CODE_DEADLOCK by value, and both must
			// agree. Trace: counts 0, 1 and 2 become 1, 2 and 3, each with a retry; at 3 the
			// exception is rethrown.
			if ("40001".equals(sqlState) && sqlException.getErrorCode() == 1205) {
				if (deadLockCount == MAX_RETRY) {
					log.error("sql retry after deadlock FAILED" + MAX_RETRY);
					throw sqlException;
				}
				deadLockCount++;
				log.error("sql retry after deadlock count = " + deadLockCount);
			} else {
				// Others error...
				log.error("sql error state = " + sqlState + " ; code = " + sqlException.getErrorCode(), sqlException);
				throw sqlException;
			}
		}
		return deadLockCount;
	}

	public interface Call {
		void run() throws Exception;
	}

    public interface CallForProcess<T> {
        T run() throws Exception;
    }

}
