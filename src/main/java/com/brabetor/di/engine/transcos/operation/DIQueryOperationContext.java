/*
 * Client side of the query-preview operation: it packs a query, URL, user and password into
 * argument bytes and decodes the returned bytes into a ResultSet. getArgumentsImpl serializes the
 * Argument, whose byte[] constructor reads the four strings back in the same order. deserialize
 * reads the layout written by DIQueryOperation: names, row flags and values, then types.
 * processOperationResult stores the decoded result, and getResultSet returns null until it has
 * run.
 */
package com.brabetor.di.engine.transcos.operation;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;

import java.util.ArrayList;
import java.util.List;

public class DIQueryOperationContext extends AbstractMoOperationContext {

	/**
	 * Column types, type names and each row array are indexed by the same column position as
	 * columnNames; the getters return the live lists.
	 */
	public static class ResultSet {
		private final List<String> columnNames = new ArrayList<>();
		private final List<Integer> columnTypes = new ArrayList<>();
		private final List<String> columnTypeNames = new ArrayList<>();
		private final List<Object[]> rows = new ArrayList<>();

		public List<String> getColumnNames() {
			return columnNames;
		}

		public List<Integer> getColumnTypes() {
			return columnTypes;
		}

		public List<Object[]> getRows() {
			return rows;
		}

		public List<String> getColumnTypeNames() {
			return columnTypeNames;
		}
	}

	public static class Argument {
		private String sqlQuery;
		private String url;
		private String user;
		private String password;

		private Argument(String sqlQuery, String url, String user, String password) {
			super();
			this.sqlQuery = sqlQuery;
			this.url = url;
			this.user = user;
			this.password = password;
		}

		/**
		 * Reads the four strings in exactly the order serialise writes them; changing one side
		 * without the other misaligns every field.
		 */
		public Argument(byte[] data) throws InvalidDataException {
			SerializationUtils.deserializeFromByteArray(data, objectInputStream -> {
				sqlQuery = (String) objectInputStream.readObject();
				url = (String) objectInputStream.readObject();
				user = (String) objectInputStream.readObject();
				password = (String) objectInputStream.readObject();
			});
		}

		public String getSqlQuery() {
			return sqlQuery;
		}

		public String getUrl() {
			return url;
		}

		public String getUser() {
			return user;
		}

		public String getPassword() {
			return password;
		}

		private byte[] serialise() throws InvalidDataException {
			return SerializationUtils.serializeInByteArray(objectOutputStream -> {
				objectOutputStream.writeObject(sqlQuery);
				objectOutputStream.writeObject(url);
				objectOutputStream.writeObject(user);
				objectOutputStream.writeObject(password);
				objectOutputStream.close();
			});
		}

	}

	private final Argument argument;
	private ResultSet resultSet;

	public DIQueryOperationContext(String sqlQuery, String url, String user, String password, MoOperationErrorCallback callback) {
		super(OperationConstants.DI_QUERY_OPERATION, callback);
		argument = new Argument(sqlQuery, url, user, password);
	}

	@Override
	protected byte[] getArgumentsImpl() {
		return argument.serialise();
	}

	@Override
	public void processOperationResult(byte[] result) {
		// Each call replaces any previously decoded result.
		resultSet = deserialize(result);
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public static ResultSet deserialize(byte[] result) {

		ResultSet resultSet = new ResultSet();

		SerializationUtils.deserializeFromByteArray(result, objectInputStream -> {
			// colCount sizes every row array, so with zero columns each row is an empty array.
			int colCount = objectInputStream.readInt();
			for (int col = 0; col < colCount; col++) {
				resultSet.columnNames.add((String) objectInputStream.readObject());
			}

			while (true) {
				// Two rows arrive as false, values, false, values, true; the true ends the loop.
				boolean end = objectInputStream.readBoolean();
				if (!end) {
					Object[] row = new Object[colCount];
					for (int col = 0; col < colCount; col++) {
						row[col] = objectInputStream.readObject();
					}
					resultSet.rows.add(row);

				} else {
					break;
				}
			}

			// Type codes and type names alternate per column, matching the writer's loop after the
			// terminator.
			for (int col = 0; col < colCount; col++) {
				resultSet.columnTypes.add(objectInputStream.readInt());
				resultSet.columnTypeNames.add((String) objectInputStream.readObject());
			}
		});

		return resultSet;
	}

}
