/*
 * Builds one SQL SELECT from the selected field accessors, a constraint tree and an ordering. It
 * prepares that statement once, when the object is built, and runs it to yield a row stream, a
 * list of managed objects, a single object or the values of one field. Construction first lets the
 * optimizer rewrite IN constraints, then generates the SQL text, whose FROM list joins the tables
 * of the selected columns with those named in the constraint. executeAsStream binds the constraint
 * values, executes, and hands the result set to a stream that calls endOfStream back; the other
 * execute methods are built on it. With autoClose, the statement, modifier state and sub-queries
 * are released when the stream ends, when there are no rows, or on failure; otherwise the caller
 * must call close.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintVisitor;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.GreaterThanConstraint;
import com.brabetor.core.sql.constraints.InConstraint;
import com.brabetor.core.sql.constraints.InConstraintOptimizer;
import com.brabetor.core.sql.constraints.InSubQueryConstraint;
import com.brabetor.core.sql.constraints.IsNotNullConstraint;
import com.brabetor.core.sql.constraints.IsNullConstraint;
import com.brabetor.core.sql.constraints.LesserThanConstraint;
import com.brabetor.core.sql.constraints.LikeConstraint;
import com.brabetor.core.sql.constraints.NotEqualConstraint;
import com.brabetor.core.sql.constraints.NotLikeConstraint;
import com.brabetor.core.sql.constraints.OrConstraint;
import com.brabetor.core.sql.constraints.StrictlyGreaterThanConstraint;
import com.brabetor.core.sql.constraints.StrictlyLesserThanConstraint;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;
import com.brabetor.core.sql.internal.ResultSetSqlMoStream;
import com.brabetor.core.sql.internal.SqlMoStream;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.sql.utils.StringQueryWriter;
import com.brabetor.core.util.Chronometer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlRequestQuery implements Query, SubQuery, EndOfStream {
	private static final Log LOG = LogFactory.getLog(SqlRequestQuery.class);
	/**
	 * Threshold in milliseconds: a run shorter than this is logged at trace level, and one at or
	 * above it is logged at debug level with a slow-request prefix.
	 */
	private static final int MAX_DURATION_FOR_WARN = 300;
	private final List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors;
	/**
	 * Read by index together with orderByDesc, so that list needs an entry for every position
	 * here.
	 */
	private final List<Field> orderBy;
	/**
	 * Text appended right after each ORDER BY column, taken from the same index as orderBy.
	 */
	private final List<String> orderByDesc;
	private final Constraint constraint;
	private final ObjectType objectType;
	private final boolean distinct;
	private final boolean autoClose;
	private final int maxRowCount;
	private final PreparedStatement preparedStatement;
	/**
	 * Text of the prepared statement, built once in the non-readable form and kept with its
	 * newlines for error messages.
	 */
	private String query;
	/**
	 * State returned by the optimizer; it is cleared on close and on failure.
	 */
	private ConstraintsModifier constraintsModifier;

	public SqlRequestQuery(Connection connection, List<FieldSqlRetrievedAccessor> fieldSqlRetrievedAccessors, Constraint constraint, List<Field> orderBy,
			List<String> orderByDesc, ObjectType objectType, boolean isDistinct, boolean autoClose, InConstraintOptimizer optimizer, int maxRowCount) {
		this.fieldSqlRetrievedAccessors = fieldSqlRetrievedAccessors;
		this.orderBy = orderBy;
		this.orderByDesc = orderByDesc;
		this.objectType = objectType;
		this.distinct = isDistinct;
		this.autoClose = autoClose;
		this.maxRowCount = maxRowCount;
		try {
			// The rewrite happens before any SQL is generated, so the SQL text, the table
			// extraction and the later value binding all walk the same modified tree.
			constraintsModifier = optimizer.optimizeIn(constraint);
			this.constraint = constraintsModifier.getModifiedConstraint();
			query = generateSqlRequest(false);
			if (connection.isClosed()) {
				LOG.error("Trying to use a Closed connection to perform a query");
			}
			// Newlines added by QueryWriter.newLine become spaces only in the text sent to the
			// driver; the query field keeps them.
			preparedStatement = connection.prepareStatement(query.replace('\n', ' '));
			// Only a positive limit is set; zero or a negative value leaves the driver's default.
			if (maxRowCount > 0) {
				preparedStatement.setMaxRows(maxRowCount);
			}
		} catch (SQLException e) {
			// On failure the object is never built and close cannot be called, so the modifier
			// state and the sub-queries of the constraint passed in are released here.
			constraintsModifier.clear();
			closeSubQueries(constraint);
			throw new InvalidCodeException("In request " + query, e);
		}
	}

	private String generateSqlRequest(boolean readable) {
		QueryWriter queryWriter = new StringQueryWriter();
		queryWriter.append("SELECT ");
		if (distinct) {
			queryWriter.append(" DISTINCT ");
		}
		// A set, so a table used both by a column and by the constraint appears once in FROM; the
		// FROM order follows HashSet iteration, not insertion.
		Set<String> tables = new HashSet<String>();
		addColumns(queryWriter, tables);
		if (constraint != null) {
			constraint.visit(new TableExtractorConstraintVisitor(tables));
		}
		queryWriter.newLine().append("FROM ");
		for (Iterator iterator = tables.iterator(); iterator.hasNext();) {
			String tableName = (String) iterator.next();
			// hasNext tells the writer whether another table follows, which decides the separator
			// for each element.
			queryWriter.appendWithComma(tableName, iterator.hasNext());
		}
		addWhere(readable, queryWriter);
		addOrderBy(queryWriter);
		return queryWriter.getQuery();
	}

	private void addWhere(boolean readable, QueryWriter queryWriter) {
		if (constraint != null) {
			queryWriter.newLine().append("WHERE ");
			if (!readable) {
				constraint.visit(new WhereConstraintVisitor(queryWriter));
			} else {
				constraint.visit(new ReadableWhereConstraintVisitor(queryWriter));
			}
		}
	}

	private void addOrderBy(QueryWriter queryWriter) {
		if (!orderBy.isEmpty()) {
			queryWriter.newLine().append("ORDER BY ");
			int pos = 0;
			for (Iterator<Field> iterator = orderBy.iterator(); iterator.hasNext();) {
				final Field field = iterator.next();
				String tableName = field.getObjectType().getTableName();
				// Example: a field in column NAME of table PERSON, with entry " DESC" at the same
				// index, writes "PERSON.NAME DESC".
				queryWriter.appendWithComma(tableName + "." + field.getColumnName() + orderByDesc.get(pos), iterator.hasNext());
				pos++;
			}
		}
	}

	private void addColumns(QueryWriter queryWriter, Set<String> tables) {
		for (Iterator iterator = fieldSqlRetrievedAccessors.iterator(); iterator.hasNext();) {
			final FieldSqlRetrievedAccessor field = (FieldSqlRetrievedAccessor) iterator.next();
			String tableName = field.getField().getObjectType().getTableName();
			// Columns are qualified by table name and written in accessor order; each column's
			// table is recorded for FROM.
			queryWriter.appendWithComma(tableName + "." + field.getField().getColumnName(), iterator.hasNext());
			tables.add(tableName);
		}
	}

	@Override
	public MoStream executeAsStream() {
		final Chronometer chronometer = Chronometer.init();
		if (constraint != null) {
			// Values are bound again on every call, before execute, so the same prepared statement
			// can be run more than once.
			constraint.visit(new BindValueToPreparedStatement(preparedStatement, query));
		}
		try {
			// JDBC execute returns true only when the first result is a ResultSet; an update count
			// falls to the else branch and is treated as an error.
			if (preparedStatement.execute()) {
				final ResultSet resultSet = preparedStatement.getResultSet();
				long duration = chronometer.getDuration();
				// isBeforeFirst is true only when the result set holds at least one row, so an
				// empty result takes the else branch.
				if (resultSet != null && resultSet.isBeforeFirst()) {

					InfoToLog infoToLog = new InfoToLog() {
						@Override
						public void complete(StringBuilder builder) {
							// The duration in this message is read again when the text is built,
							// so it can differ from the duration that chose the log level.
							builder.append("Request on ").append(objectType.getTableName()).append(" ; '").append(getDebugRequest().getQuery())
									.append("' DONE in ").append(chronometer.getDuration()).append("ms.");
						}
					};
					if (duration < MAX_DURATION_FOR_WARN) {
						LOG.trace(infoToLog);
					} else {
						LOG.debug("Request take more than " + MAX_DURATION_FOR_WARN + " milli second : " + infoToLog);
					}
					// The stream receives this query as its EndOfStream, so running out of rows
					// triggers closeIfAutoClose.
					SqlMoStream sqlMoStream = createMoStream(resultSet, this);
					for (FieldSqlRetrievedAccessor retrievedAccessor : fieldSqlRetrievedAccessors) {
						// Each accessor is bound to the new stream before it is returned, so
						// values can be read from the current row.
						retrievedAccessor.init(sqlMoStream);
					}
					return sqlMoStream;
				} else {
					if (resultSet != null) {
						// With no rows no stream takes ownership, so the result set is closed
						// here.
						resultSet.close();
					}
					closeIfAutoClose();

					InfoToLog infoToLog = new InfoToLog() {
						@Override
						public void complete(StringBuilder builder) {
							builder.append("Request on ").append(objectType.getTableName()).append(" ; '").append(getDebugRequest().getQuery())
									.append("' DONE WITH NO RESULT in ").append(chronometer.getDuration()).append("ms.");
						}
					};
					if (duration < MAX_DURATION_FOR_WARN) {
						LOG.trace(infoToLog);
					} else {
						LOG.debug("Request take more than " + MAX_DURATION_FOR_WARN + " milli second : " + infoToLog);
					}
					return MoStream.EMPTY;
				}
			} else {
				closeIfAutoClose();
				throw new InvalidCodeException("Fail to execute " + query);
			}
		} catch (SQLException e) {
			// Without autoClose the statement stays open for the caller, and only the modifier
			// state is cleared.
			if (autoClose) {
				close();
			} else {
				constraintsModifier.clear();
			}
			throw new InvalidCodeException("fail to execute query : '" + query + "'", e);
		}
	}

	private void closeIfAutoClose() {
		if (autoClose) {
			close();
		}
	}

	protected SqlMoStream createMoStream(ResultSet resultSet, SqlRequestQuery query) {
		// maxRowCount is also handed to the stream along with the result set.
		return new ResultSetSqlMoStream(resultSet, this, new ResultSetFieldConverterImpl(), maxRowCount);
	}

	@Override
	public MoList executeAsMoList() {
		final Chronometer chronometer = Chronometer.init();
		// The builder reads through the accessors that executeAsStream has just bound, so getNext
		// is only called after next() moves to a row.
		final ManagedObjectBuilderFromStream builder = new ManagedObjectBuilderFromStream(fieldSqlRetrievedAccessors, objectType);
		final MoList mos = new MoList();
		// try-with-resources closes the stream even if building an object throws.
		try (MoStream moStream = executeAsStream()) {
			while (moStream.next()) {
				mos.add(builder.getNext());
			}
		}
		LOG.trace(new InfoToLog() {
			@Override
			public void complete(StringBuilder builder) {
				builder.append("All data retrieved in ").append(chronometer.getDuration()).append("ms.");
			}
		});
		return mos;
	}

	private QueryWriter getDebugRequest() {
		return ReadableWhereConstraintVisitor.getReadableConstraint(constraint);
	}

	@Override
	public ManagedObject executeAsUniqueMo(MessageFunctor messageFunctor) {
		// The whole list is read so the size check can tell zero, one and many results apart.
		List list = executeAsMoList();
		int size = list.size();
		if (size != 1) {
			QueryWriter queryWriter = getDebugRequest();
			// Size 0 uses the no-result message; size 2 or more passes the full list to the
			// multiple-result message.
			Message functionalMessage = (size == 0 ? messageFunctor.getMessageForNoResult() : messageFunctor.getMessageForMultipleResults(list));
			String technicalMessage = (size == 0 ? "No " : "Many ") + objectType.getTableName() + " found with constraints : " + queryWriter.getQuery();
			throw new InvalidDataException(functionalMessage, technicalMessage);
		}
		return (ManagedObject) list.get(0);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List get(Field field) {
		List<ManagedObject> mos = executeAsMoList();
		return MoUtils.getValues(mos, field);
	}

	/**
	 * The typed overloads only narrow the element type and all delegate to the raw version; a
	 * LinkField yields Integer values.
	 */
	public List<Integer> get(IntegerField field) {
		return get((Field) field);
	}

	public List<Date> get(DateField field) {
		return get((Field) field);
	}

	public List<Double> get(DoubleField field) {
		return get((Field) field);
	}

	public List<Long> get(LongField field) {
		return get((Field) field);
	}

	public List<String> get(StringField field) {
		return get((Field) field);
	}

	public List<Integer> get(LinkField field) {
		return get((Field) field);
	}

	public List<Boolean> get(BooleanField field) {
		return get((Field) field);
	}

	@Override
	public void close() {
		try {
			// The statement is closed first, then the modifier state is cleared, then any
			// sub-query inside the constraint is closed.
			preparedStatement.close();
			constraintsModifier.clear();
			closeSubQueries(constraint);
		} catch (SQLException e) {
			throw new InvalidCodeException("during close of " + getDebugRequest().getQuery(), e);
		}
	}

	/**
	 * Static so the constructor's failure path and CloseConstraintVisitor's recursion can call it;
	 * a null constraint does nothing.
	 */
	public static void closeSubQueries(Constraint constraint) {
		if (constraint != null) {
			constraint.visit(new CloseConstraintVisitor());
		}
	}

	@Override
	public void endOfStream() {
		closeIfAutoClose();
	}

	@Override
	public List<Field> getSelectedFields() {
		// A new list on each call, in the same order as the selected columns.
		List<Field> selectedFields = new ArrayList<Field>();
		for (FieldSqlRetrievedAccessor fieldSqlRetrievedAccessor : fieldSqlRetrievedAccessors) {
			selectedFields.add(fieldSqlRetrievedAccessor.getField());
		}
		return selectedFields;
	}

	@Override
	public String getSQLQuery() {
		return query;
	}

	@Override
	public String getReadableSQLQuery() {
		// Generated again on each call with the readable WHERE visitor; it is not the text that
		// was prepared.
		return generateSqlRequest(true);
	}

	@Override
	public Constraint getConstraint() {
		return constraint;
	}

	/**
	 * Recurses through And and Or and closes every InSubQueryConstraint it reaches; the other leaf
	 * kinds need no release.
	 */
	private static class CloseConstraintVisitor implements ConstraintVisitor {
		@Override
		public void visitOr(OrConstraint constraint) {
			closeSubQueries(constraint.getArg1());
			closeSubQueries(constraint.getArg2());
		}

		@Override
		public void visitAnd(AndConstraint constraint) {
			closeSubQueries(constraint.getArg1());
			closeSubQueries(constraint.getArg2());
		}

		@Override
		public void visitEqual(EqualConstraint constraint) {
		}

		@Override
		public void visitGreaterThan(GreaterThanConstraint constraint) {
		}

		@Override
		public void visitLesserThan(LesserThanConstraint constraint) {
		}

		@Override
		public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint constraint) {
		}

		@Override
		public void visitStrictlyLesserThan(StrictlyLesserThanConstraint constraint) {
		}

		@Override
		public void visitIsNull(IsNullConstraint constraint) {
		}

		@Override
		public void visitIn(InConstraint constraint) {
		}

		@Override
		public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
			inSubQueryConstraint.close();
		}

		@Override
		public void visitNotEqual(NotEqualConstraint constraint) {
		}

		@Override
		public void visitIsNotNull(IsNotNullConstraint constraint) {
		}

		@Override
		public void visitLike(LikeConstraint likeConstraint) {
		}

		@Override
		public void visitNotLike(NotLikeConstraint notLikeConstraint) {
		}
	}
}
