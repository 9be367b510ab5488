/*
 * Runs a SQL query carried in a serialized argument against a restricted database connection and
 * returns the rows as a byte array. The layout is the column count, the upper-cased column names,
 * each row preceded by false, a single true terminator, then each column's JDBC type code and type
 * name. DIQueryOperationContext.deserialize reads this layout back in the same order. The
 * restricted connection is rolled back and closed in a finally block whether the query succeeds or
 * throws.
 */
package com.brabetor.di.engine.transcos.operation;

import com.brabetor.core.exception.ApplicationException;
import com.brabetor.core.operations.MoOperation;
import com.brabetor.core.operations.MoOperationFactory;
import com.brabetor.core.operations.MoOperationProcessLauncher;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

public class DIQueryOperation implements MoOperation {

	private final byte[] data;

	public DIQueryOperation(byte[] data) {
		this.data = data;
	}

	@Override
	public byte[] run(Db db, int userId, MoOperationProcessLauncher dispatch, ServicesRepository services)
			throws ApplicationException {
		// The passed-in db is not used; the query runs on a separate restricted connection, and
		// the rollback in finally discards any change it made.
		Db retrictedDb = DbFactory.getRestrictedDb();
		try {
			return executeQuery(retrictedDb);
		} finally {
			retrictedDb.rollbackAndClose();
		}

	}

	private byte[] executeQuery(Db db) throws ApplicationException {

		DIQueryOperationContext.Argument queryOperationContext;
		try {
			// The argument also carries a URL, user and password, but only the SQL text is read
			// here; a decoding failure is wrapped as ApplicationException.
			queryOperationContext = new DIQueryOperationContext.Argument(data);
		} catch (Exception e) {
			throw new ApplicationException(e);
		}

		String sqlQuery = queryOperationContext.getSqlQuery();
		Db.Result queryResult = db.executeQuery(sqlQuery);
		byte[] result = buildResultFromJDBCResultset(queryResult);
		queryResult.close();
		return result;
	}

	private byte[] buildResultFromJDBCResultset(Db.Result result) {

		return SerializationUtils.serializeInByteArray(objectOutputStream -> {

			ResultSetMetaData metaData = result.getResultSet().getMetaData();

			objectOutputStream.writeInt(metaData.getColumnCount());

			// JDBC column indexes are 1-based, so col + 1 maps the 0-based loop onto them.
			for (int col = 0; col < metaData.getColumnCount(); col++) {
				objectOutputStream.writeObject(metaData.getColumnName(col + 1).toUpperCase());
			}

			ResultSet resultSet = result.getResultSet();

			while (resultSet.next()) {
				// false means another row follows; the reader keeps reading rows until it meets
				// the true written after the loop.
				objectOutputStream.writeBoolean(false);
				for (int i = 0; i < metaData.getColumnCount(); i++) {
					Object object = resultSet.getObject(i + 1);
					if (object instanceof Clob) {
						Clob clob = (Clob) object;
						// CLOB values are cut to at most 255 characters from position 1; a
						// 1000-character CLOB becomes its first 255, and the bound keeps the int
						// cast in range.
						long len = Math.min(clob.length(), 255);
						object = clob.getSubString(1, (int) len);
					}
					objectOutputStream.writeObject(object);
				}
			}

			objectOutputStream.writeBoolean(true);

			// Types are written after the terminator, so deserialize must read them last, in
			// column order.
			for (int col = 0; col < metaData.getColumnCount(); col++) {
				objectOutputStream.writeInt(metaData.getColumnType(col + 1));
				objectOutputStream.writeObject(metaData.getColumnTypeName(col + 1));
			}

		});
	}

	public static class Factory implements MoOperationFactory {

		@Override
		public String getName() {
			return "DataImport Query Preview";
		}

		@Override
		public MoOperation create(byte[] data2) {
			return new DIQueryOperation(data2);
		}

	}

}
