/*
 * Builds one SQL SELECT over a main table and its joined tables, runs it, and turns each result
 * row into a managed object. The constructor takes the selected columns, joins, grouping and
 * ordering from the builder. initializePrepareStatement then optimizes IN constraints, writes the
 * query text and, unless only the text is wanted, prepares the statement. executeAsMoList binds
 * values in the order the placeholders were written (ON clauses first, then WHERE), executes, and
 * hands each row to a callback. technicalAliasByColumnAlias is filled while the select list is
 * written and is later used to map a table alias and column back to a result field.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.constraints.InConstraintOptimizer;
import com.brabetor.core.sql.internal.ObjectTypeFromMetaData;
import com.brabetor.core.sql.internal.ResultSetFieldConverterImpl;
import com.brabetor.core.sql.internal.ResultSetSqlMoStream;
import com.brabetor.core.sql.internal.SqlMoStream;
import com.brabetor.core.sql.select.BindValueToPreparedStatement;
import com.brabetor.core.sql.select.EndOfStream;
import com.brabetor.core.sql.select.InfoToLog;
import com.brabetor.core.sql.select.SqlRequestQuery;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.sql.utils.StringQueryWriter;
import com.brabetor.core.util.Chronometer;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlRequestJoinedQuery implements JoinedQuery, EndOfStream {
	private static final Log log = LogFactory.getLog(SqlRequestJoinedQuery.class);
	private static final String AND = "AND";
	
	/**
	 * Releases the prepared statement, clears the IN-optimizer modifier and closes sub queries of
	 * the current constraint. If closing the statement throws, the exception is rethrown unchecked
	 * and the other two steps do not run.
	 */
	public void close() {
		try {
			preparedStatement.close();
			constraintsModifier.clear();
			SqlRequestQuery.closeSubQueries(constraint);
		} catch (SQLException e) {
			throw new InvalidCodeException("Problem during close", e);
		}
	}

	private final DbMetaData metaData;

	/**
	 * Null until it is prepared, either in initializePrepareStatement or lazily in
	 * executeAsStream.
	 */
	private PreparedStatement preparedStatement;

	/**
	 * Written after the main table name in the FROM clause.
	 */
	private final String mainAlias;

	public String getStringQuery() {
		return query;
	}

	private final ObjectType mainType;
	/**
	 * Joins in declaration order; an alias that repeats is written and bound only the first time.
	 */
	private final List<Join> joinOn;
	/**
	 * Zero or below leaves the driver default, for both the row limit and the timeout.
	 */
	private final int maxRowCount;
	private final int queryTimeOut;
	private final List<GroupBy> groupBy;
	private final List<TableAliasedAccessor> fieldVariableAccessorsForFormula;
	private final List<TableAliasedAccessor> fieldSqlRetrievedAccessors;
	private Constraint constraint;
	private final List<OrderBy> orderBy;
	/**
	 * Entry at the same index as orderBy, appended with no separator directly after that column
	 * alias, so it needs at least as many entries as orderBy.
	 */
	private final List<String> orderByDesc;
	/**
	 * Filled by addColumnsToQuery: "tableAlias_COLUMN" maps to "COL_n" for plain columns, and each
	 * formula alias maps to itself.
	 */
	private final Map<String, String> technicalAliasByColumnAlias = new HashMap<String, String>();
	private Connection connection;
	private final boolean generateOnlyQuery;
	/**
	 * Raw SQL appended after the WHERE constraint; when a constraint is present it is expected to
	 * start with its own AND.
	 */
	private final String addSubQueryWhereConstraint;
	/**
	 * Set by initializePrepareStatement, which must run before close, since close and the prepare
	 * failure path both call clear on it.
	 */
	private ConstraintsModifier constraintsModifier;
	/**
	 * Null until initializePrepareStatement builds it; it keeps the newlines that newLine() added.
	 */
	private String query;

	/**
	 * The row limit and timeout given here are the ones createPreparedStatement uses when the
	 * statement is prepared lazily.
	 */
	protected SqlRequestJoinedQuery(SqlJoinedQueryBuilder builder, int maxRowCount, int queryTimeOut, DbMetaData metaData) {
		fieldSqlRetrievedAccessors = builder.getFieldSqlRetrievedAccessors();
		orderBy = builder.getOrderBy();
		orderByDesc = builder.getOrderByDesc();
		mainType = builder.getObjectType();
		joinOn = builder.getJoinOn();
		this.maxRowCount = maxRowCount;
		this.queryTimeOut = queryTimeOut;
		groupBy = builder.getGroupBy();
		fieldVariableAccessorsForFormula = builder.getFieldVariableAccessorsForFormula();
		mainAlias = builder.getMainAlias();
		generateOnlyQuery = builder.isGenerateOnlyQuery();
		addSubQueryWhereConstraint = builder.getAddSubQueryWhereConstraint();
		this.metaData = metaData;
	}

	/**
	 * Must run before any execute method. The optimized constraint replaces the one passed in, so
	 * both the WHERE text and the later binding use the optimized form. The limits and
	 * generateOnlyQuery passed here affect only this eager preparation. The generateOnlyQuery
	 * field from the builder controls how constraints are written.
	 */
	public void initializePrepareStatement(Connection connection, Constraint constraint, InConstraintOptimizer optimizer, int maxRowCount, int queryTimeOut, boolean generateOnlyQuery) {
		try {
			constraintsModifier = optimizer.optimizeIn(constraint);
			this.constraint = constraintsModifier.getModifiedConstraint();
			query = generateSqlRequest();
			// A closed connection is only logged. prepareStatement then throws and lands in the
			// catch below.
			if (connection.isClosed()) {
				log.info("connection = " + connection);
			}
			this.connection = connection;
			if (!generateOnlyQuery) {
				// Newlines are flattened to spaces in the text sent to the driver.
				preparedStatement = connection.prepareStatement(query.replace('\n', ' '));
				if (maxRowCount > 0) {
					preparedStatement.setMaxRows(maxRowCount);
				}
				if (queryTimeOut > 0) {
					preparedStatement.setQueryTimeout(queryTimeOut);
				}
			}
		} catch (SQLException e) {
			constraintsModifier.clear();
			throw new InvalidCodeException("In request " + query, e);
		}
	}

	/**
	 * Builds the type-to-alias map that a constraint may refer to: the main type as MAIN, then
	 * every join listed before the given one, then the given join. Example: for joins [A, B, C]
	 * and join B, the map holds MAIN, A and B, and C is not visible. With null, no join matches,
	 * so all of them are added.
	 */
	private MultiValuesHashMap<ObjectType, String> getLocalAlias(Join join) {
		MultiValuesHashMap<ObjectType, String> tmp = new MultiValuesHashMap<ObjectType, String>();
		tmp.add(mainType, "MAIN");
		for (Join others : joinOn) {
			if (others.equals(join)) {
				break;
			}
			tmp.add(others.getJoinedObjectType(), others.getAlias());
		}
		if (join != null) {
			tmp.add(join.getJoinedObjectType(), join.getAlias());
		}
		return tmp;
	}

	/**
	 * The variable replacer is built first because both the select list and the constraints
	 * rewrite formula variables with it. Clauses are written in SQL order: columns, FROM, joins,
	 * WHERE, GROUP BY, ORDER BY.
	 */
	private String generateSqlRequest() {
		QueryWriter queryWriter = new StringQueryWriter();
		queryWriter.append("SELECT ");
		VariableReplacer variableReplacer = getVariableReplacer();
		addColumnsToQuery(queryWriter, variableReplacer);
		// MAIN TABLE
		queryWriter.newLine().append("FROM ");
		// INSERT TABLE
		queryWriter.append(mainType.getTableName() + " " + mainAlias);
		addJoiningTables(queryWriter, variableReplacer);
		if (constraint != null || StringUtils.isNotEmpty(addSubQueryWhereConstraint)) {
			queryWriter.newLine().append("WHERE ");
			if (constraint != null) {
				// Passing null gives the WHERE clause access to every join alias.
				constraint.visit(new ConstraintToSQLWithAliasVisitor(queryWriter, getLocalAlias(null), variableReplacer, generateOnlyQuery, metaData));
			}
			if (StringUtils.isNotEmpty(addSubQueryWhereConstraint)) {
				// without a preceding constraint, the leading AND of the sub query must be dropped
				String subqueryWithOrWithoutFirstAnd = constraint == null ? Pattern.compile("(^\\b|\\s)AND\\b").matcher(addSubQueryWhereConstraint)
						.replaceFirst("") : addSubQueryWhereConstraint;
				// Example: with no constraint, "AND T1.ID = 3" becomes " T1.ID = 3", so WHERE is
				// not followed by a dangling AND.
				queryWriter.newLine().append(subqueryWithOrWithoutFirstAnd);
			}
		}

		if (!groupBy.isEmpty()) {
			queryWriter.newLine().append("GROUP BY ");
			Iterator<GroupBy> iterator = groupBy.iterator();
			while (iterator.hasNext()) {
				GroupBy currentGroupBy = iterator.next();
				String columnAlias = currentGroupBy.getColumnAlias();
				// appendWithComma adds a comma only while more entries follow.
				queryWriter.appendWithComma(columnAlias, iterator.hasNext());
			}
		}

		addOrderByQuery(queryWriter);
		return queryWriter.getQuery();
	}

	private void addOrderByQuery(QueryWriter queryWriter) {
		if (!orderBy.isEmpty()) {
			queryWriter.newLine().append("ORDER BY ");
			int pos = 0;
			Iterator<OrderBy> iterator = orderBy.iterator();
			while (iterator.hasNext()) {
				OrderBy pair = iterator.next();
				String columnAlias = pair.getColumnAlias();
				// Example: alias COL_1 with entry " DESC" gives "COL_1 DESC".
				queryWriter.appendWithComma(columnAlias + orderByDesc.get(pos), iterator.hasNext());
				pos++;
			}
		}
	}

	/**
	 * Each ON constraint is rendered into its own writer so it can be wrapped in parentheses. It
	 * sees only the aliases declared up to its own join. A join without an ON constraint gets ON
	 * (1=1). Repeated aliases are skipped here and in executeAsStream alike, so the placeholder
	 * and binding counts stay equal.
	 */
	private void addJoiningTables(QueryWriter queryWriter, VariableReplacer variableReplacer) {
		Set<String> alreadyAddedTables = new HashSet<String>();
		for (Join join : joinOn) {
			// The visitor picks LEFT OUTER, FULL OUTER or plain JOIN from the join's kind; the
			// keyword carries its own surrounding spaces.
			KeyWordJoinVisitor joinVisitor = new KeyWordJoinVisitor();
			join.visit(joinVisitor);
			String aliasName = join.getAlias();
			if (alreadyAddedTables.contains(aliasName)) {
				continue;
			}
			alreadyAddedTables.add(aliasName);
			Constraint onConstraint = join.getOnConstraint();
			if (!Objects.equals(onConstraint, Constraint.NULL_CONSTRAINT)) {
				StringQueryWriter stringQueryWriter = new StringQueryWriter();
				ConstraintToSQLWithAliasVisitor visitor = new ConstraintToSQLWithAliasVisitor(stringQueryWriter, getLocalAlias(join), variableReplacer,
						generateOnlyQuery, metaData);
				onConstraint.visit(visitor);
				queryWriter.append(joinVisitor.getJoinKeyWord()).append(join.getJoinedObjectType().getTableName() + " " + aliasName)
						.append(" ON (" + stringQueryWriter.getQuery() + ")");
			} else {
				queryWriter.append(joinVisitor.getJoinKeyWord()).append(join.getJoinedObjectType().getTableName() + " " + aliasName).append(" ON (1=1)");
			}
		}
	}

	/**
	 * Example: the accessor at position 2 with alias T1 and column NAME writes "T1.NAME COL_2" and
	 * maps "T1_NAME" to "COL_2". A formula accessor instead writes its content, with variables
	 * replaced, followed by its alias. count also advances for formulas, so each n in COL_n equals
	 * the accessor's list position.
	 */
	private void addColumnsToQuery(QueryWriter queryWriter, VariableReplacer variableReplacer) {
		int count = 0;
		Iterator<TableAliasedAccessor> iterator = fieldSqlRetrievedAccessors.iterator();
		while (iterator.hasNext()) {
			TableAliasedAccessor tableAliasedAccessor = iterator.next();
			FieldSqlRetrievedAccessor field = tableAliasedAccessor.getSqlRetrievedAccessor();
			String tableAliasName = tableAliasedAccessor.getTableAlias();
			if (tableAliasedAccessor.getOptionalFormula() != null) {
				Formula formula = tableAliasedAccessor.getOptionalFormula();
				String formulaContent = variableReplacer.replace(formula.getFormulaContent(), field.getField());
				String alias = formula.getFormulaAlias();
				technicalAliasByColumnAlias.put(alias, alias);
				queryWriter.appendWithComma(formulaContent + " " + alias, iterator.hasNext());
			} else {
				String fieldAliasName = tableAliasName + "_" + field.getField().getColumnName();
				String technicalFieldAliasName = "COL_" + count;
				technicalAliasByColumnAlias.put(fieldAliasName, technicalFieldAliasName);
				queryWriter.appendWithComma(tableAliasName + "." + field.getField().getColumnName() + " " + technicalFieldAliasName, iterator.hasNext());
			}

			count++;
		}
	}

	/**
	 * Registers "alias.COLUMN" under each accessor's field index, first for the selected columns
	 * and then for the formula-only accessors. A later entry with the same index overwrites an
	 * earlier one.
	 */
	private VariableReplacer getVariableReplacer() {
		VariableReplacer variableReplacer = new VariableReplacerImpl(fieldSqlRetrievedAccessors, fieldVariableAccessorsForFormula);
		addColumnContents(variableReplacer, fieldSqlRetrievedAccessors);
		addColumnContents(variableReplacer, fieldVariableAccessorsForFormula);
		return variableReplacer;
	}

	private void addColumnContents(VariableReplacer variableReplacer, List<TableAliasedAccessor> accessors) {
		for (TableAliasedAccessor accessor : accessors) {
			FieldSqlRetrievedAccessor field = accessor.getSqlRetrievedAccessor();
			String tableAliasName = accessor.getTableAlias();
			if (accessor.getOptionalFormula() != null) {
				variableReplacer.addFormulaField(accessor.getSqlRetrievedAccessor().getField());
			}
			variableReplacer.addColumContent(accessor.getSqlRetrievedAccessor().getFieldIndex(), tableAliasName + "." + field.getField().getColumnName());
		}
	}

	/**
	 * Values are bound in the same order generateSqlRequest wrote placeholders: the ON clauses in
	 * join order, then the WHERE constraint. paramIndex carries over between them, starting at 1
	 * as JDBC requires. A timeout, reported either as SQLTimeoutException or as SQLState HYT00,
	 * becomes a user-facing message. Any other failure is wrapped with the query text. Both paths
	 * close first.
	 */
	private SqlMoStream executeAsStream() {
		if (preparedStatement == null) {
			createPreparedStatement();
		}
		int paramIndex = 1;
		Set<String> boundAliases = new HashSet<String>();
		for (Join join : joinOn) {
			// Set.add returns false for an alias seen before, matching the skip in
			// addJoiningTables.
			if (!boundAliases.add(join.getAlias())) {
				continue;
			}
			Constraint onConstraint = join.getOnConstraint();
			BindValueToPreparedStatement visitor = new BindValueToPreparedStatement(paramIndex, preparedStatement, query);
			if (!Objects.equals(onConstraint, Constraint.NULL_CONSTRAINT)) {
				onConstraint.visit(visitor);
				// The next binder starts where this one stopped, so ON parameters are never
				// overwritten.
				paramIndex = visitor.getParamIndex();
			}
		}
		if (constraint != null) {
			constraint.visit(new BindValueToPreparedStatement(paramIndex, preparedStatement, query));
		}
		try {
			return getSqlMoStream();
		} catch (SQLTimeoutException e) {
			close();
			throw new MessageException(Message.error("msg.timeout.during.query"));
		} catch (SQLException e) {
			close();
			if ("HYT00".equals(e.getSQLState())) {
				throw new MessageException(Message.error("msg.timeout.during.query"));
			}
			throw new InvalidCodeException("fail to execute query : '" + query + "'", e);
		}
	}

	/**
	 * execute returns false when there is no result set, which is treated as a failure. A result
	 * set positioned before its first row has data, so each accessor is initialised against the
	 * stream. An empty result set reports false for isBeforeFirst and gets a stream with no
	 * accessor initialisation. A null result set yields SqlMoStream.NULL.
	 */
	private SqlMoStream getSqlMoStream() throws SQLException {
		if (!preparedStatement.execute()) {
			closeIfAutoClose();
			throw new InvalidCodeException("Fail to execute " + query);	
		}
		ResultSet resultSet = preparedStatement.getResultSet();
		if (resultSet != null && resultSet.isBeforeFirst()) {
			SqlMoStream sqlMoStream = createMoStream(resultSet);
			for (TableAliasedAccessor retrievedAccessor : fieldSqlRetrievedAccessors) {
				retrievedAccessor.getSqlRetrievedAccessor().init(sqlMoStream);
			}
			return sqlMoStream;
		} else if (resultSet != null) {
			return createMoStream(resultSet);
		}
		return SqlMoStream.NULL;
	}

	/**
	 * Relies on connection and query, which initializePrepareStatement sets.
	 */
	private void createPreparedStatement() {
		try {
			preparedStatement = connection.prepareStatement(query.replace('\n', ' '));
			if (maxRowCount > 0) {
				preparedStatement.setMaxRows(maxRowCount);
			}
			if (queryTimeOut > 0) {
				preparedStatement.setQueryTimeout(queryTimeOut);
			}
		} catch (SQLException e) {
			constraintsModifier.clear();
			throw new InvalidCodeException("In request " + query, e);
		}
	}

	/**
	 * The stream is closed by try-with-resources. Null metadata returns without calling the
	 * callback at all. Otherwise the compound type is derived from the result metadata and passed
	 * to init before any row, then one managed object is built per row from the accessors' current
	 * values. The row count and elapsed time are formatted only if debug logging asks for them.
	 * MessageException passes through unchanged, and other failures are wrapped.
	 */
	public void executeAsMoList(final RowCreatedCallback rowCreatedCallback) {
		final Chronometer chronometer = Chronometer.init();
		try (SqlMoStream resultSetSqlMoStream = executeAsStream()) {
			final ResultSetMetaData localMetaData = resultSetSqlMoStream.getMetaData();
			if (localMetaData == null) {
				return;
			}
			final ObjectType compoundObjectType = ObjectTypeFromMetaData.createObjectType(localMetaData);
			MoCompoundResult compoundResult = new MoCompoundResultImpl(compoundObjectType, technicalAliasByColumnAlias);
			rowCreatedCallback.init(compoundResult);
			final ManagedObjectBuilder builder = new ManagedObjectBuilder(fieldSqlRetrievedAccessors, compoundObjectType);
			int count = 0;
			while (resultSetSqlMoStream.next()) {
				rowCreatedCallback.newRow(builder.getNext());
				count++;
			}
			final int finalCount = count;
			log.debug(new InfoToLog() {
				public void complete(StringBuilder builder) {
					builder.append("All data (").append(finalCount).append(" rows) retrieved in ").append(chronometer.getDuration()).append("ms.");
				}
			});
		} catch (SQLTimeoutException e) {
			throw new MessageException(Message.error("msg.timeout.during.query"));
		} catch (MessageException e) {
			throw e;
		} catch (Exception e) {
			throw new InvalidCodeException("Problem during executeAsMoList", e);
		}
	}

	/**
	 * Adapts the row callback: it keeps the compound result received in init and pairs it with
	 * each row object.
	 */
	public void executeAsCompoundMoList(final CompoundRowCallback rowCreatedCallback) {
		executeAsMoList(new RowCreatedCallback() {
			private MoCompoundResult compoundResult;

			public void init(MoCompoundResult compoundResult) {
				this.compoundResult = compoundResult;
			}

			public void newRow(ManagedObject rowMo) {
				rowCreatedCallback.newRow(new CompoundMo(compoundResult, rowMo));
			}
		});
	}

	/**
	 * Passes this query as the end-of-stream listener, so reaching the end of the stream triggers
	 * close.
	 */
	protected SqlMoStream createMoStream(ResultSet resultSet) {
		return new ResultSetSqlMoStream(resultSet, this, new ResultSetFieldConverterImpl(), maxRowCount);
	}

	private void closeIfAutoClose() {
		close();
	}

	@Override
	public void endOfStream() {
		closeIfAutoClose();
	}

	/**
	 * Attaches each accessor's CompoundColumn to its compound field; ManagedObjectBuilder writes
	 * it and MoCompoundResultImpl reads it.
	 */
	private static final KeyInfo<CompoundColumn> COMPOUND_COLUMN = TypeKeyInfoGenerator.createKey();

	/**
	 * Maps each compound field to its result column index, read from the field's COLUMN_NAME data,
	 * and tags those fields with their compound column. getNext then creates a fresh object per
	 * row and copies each accessor's current value into the field with the same index.
	 */
	private static class ManagedObjectBuilder {
		private final ObjectType objectType;
		private final List<TableAliasedAccessor> fieldSqlRetrievedAccessors;
		private final Map<Integer, Field> fieldByIndex = new HashMap<Integer, Field>();

		ManagedObjectBuilder(List<TableAliasedAccessor> fieldSqlRetrievedAccessors, ObjectType objectType) {
			this.objectType = objectType;
			this.fieldSqlRetrievedAccessors = fieldSqlRetrievedAccessors;
			for (Field field : objectType.getFields()) {
				Integer index = ObjectTypeFromMetaData.COLUMN_NAME.getAdditionalData(field);
				fieldByIndex.put(index, field);
			}
			for (TableAliasedAccessor fieldSqlRetrievedAccessor : fieldSqlRetrievedAccessors) {
				int fieldIndex = fieldSqlRetrievedAccessor.getSqlRetrievedAccessor().getFieldIndex();
				Field field = fieldByIndex.get(fieldIndex);
				if (field != null) {
					field.registerAdditionalData(COMPOUND_COLUMN, fieldSqlRetrievedAccessor.getCompoundColumn());
				}
			}
		}

		ManagedObject getNext() {
			WritableManagedObject sqlManagedObject = new WritableManagedObject(objectType);
			for (TableAliasedAccessor accessor : fieldSqlRetrievedAccessors) {
				int fieldIndex = accessor.getSqlRetrievedAccessor().getFieldIndex();
				Field field = fieldByIndex.get(fieldIndex);
				sqlManagedObject.set(field, accessor.getSqlRetrievedAccessor().getHolder().getAccessor().get());
			}
			return sqlManagedObject;
		}
	}

	private static class MoCompoundResultImpl implements MoCompoundResult {
		private final ObjectType compoundObjectType;
		private final Map<String, String> technicalAliasByColumnAlias;

		private MoCompoundResultImpl(ObjectType compoundObjectType, Map<String, String> technicalAliasByColumnAlias) {
			this.compoundObjectType = compoundObjectType;
			this.technicalAliasByColumnAlias = technicalAliasByColumnAlias;
		}

		public ObjectType getCompoundObjectType() {
			return compoundObjectType;
		}

		/**
		 * Example: initialField with column NAME and alias T1 gives the key "T1_NAME", which maps
		 * to "COL_2" and then to that compound field. No alias, or a single null alias, means
		 * MAIN.
		 */
		public Field getCompoundFieldForField(Field initialField, String... tableAliasName) {
			String columnAlias = getAlias(tableAliasName) + "_" + initialField.getColumnName();
			return compoundObjectType.findFieldForColumn(technicalAliasByColumnAlias.get(columnAlias));
		}

		public CompoundColumn getCompoundColumn(Field compoundField) {
			return COMPOUND_COLUMN.getAdditionalData(compoundField);
		}

		/**
		 * More than one alias is rejected.
		 */
		private String getAlias(String[] tableAlias) {
			if (tableAlias.length == 0) {
				return "MAIN";
			} else if (tableAlias.length == 1 && tableAlias[0] == null) {
				return "MAIN";
			} else if (tableAlias.length == 1) {
				return tableAlias[0];
			}
			throw new InvalidCodeException("Only one table Alias can be used");
		}
	}

	private static class KeyWordJoinVisitor implements Join.JoinVisitor {
		private String joinKeyWord;

		public void visitLeftOuterJoin(LeftOuterJoin leftOuterJoin) {
			joinKeyWord = " LEFT OUTER JOIN ";
		}

		public void visitFullOuterJoin(FullOuterJoin fullOuterJoin) {
			joinKeyWord = " FULL OUTER JOIN ";
		}

		public void visitInnerJoin(InnerJoin innerJoin) {
			joinKeyWord = " JOIN ";
		}

		String getJoinKeyWord() {
			return joinKeyWord;
		}

	}

	/**
	 * Replaces variable names in formula text with the "alias.COLUMN" registered for the
	 * accessor's field index. Only selected accessors that have a non-empty variable name take
	 * part, sorted by TableAliasedAccessorComparator, and the formula-only accessors are checked
	 * after them.
	 */
	private static class VariableReplacerImpl implements VariableReplacer {
		private final Set<Field> fakeFieldsForFormula = new HashSet<Field>();
		private final List<TableAliasedAccessor> copyfieldSqlRetrievedAccessors;
		private final List<TableAliasedAccessor> fieldVariableAccessorsForGroupBy;

		private VariableReplacerImpl(List<TableAliasedAccessor> fieldSqlRetrievedAccessors, List<TableAliasedAccessor> fieldVariableAccessorsForGroupBy) {
			copyfieldSqlRetrievedAccessors = filterTableAliasedList(fieldSqlRetrievedAccessors);
			this.fieldVariableAccessorsForGroupBy = fieldVariableAccessorsForGroupBy;
		}

		private List<TableAliasedAccessor> filterTableAliasedList(List<TableAliasedAccessor> tableAliasedAccessors) {
			List<TableAliasedAccessor> tmp = new ArrayList<TableAliasedAccessor>();
			for (TableAliasedAccessor tableAliasedAccessor : tableAliasedAccessors) {
				String optionalVariableName = tableAliasedAccessor.getOptionalVariableName();
				if (StringUtils.isNotEmpty(optionalVariableName)) {
					tmp.add(tableAliasedAccessor);
				}
			}
			tmp.sort(new TableAliasedAccessorComparator());
			return tmp;
		}

		/**
		 * getVariableReplacer fills this completely before generateSqlRequest first calls replace.
		 * An index that was never registered yields null for that variable.
		 */
		private final Map<Integer, String> columnContentByJdbcIndex = new HashMap<Integer, String>();

		public String replace(String formula, Field field) {
			FormulaVariableReplacer replacer = FormulaVariableReplacer.replace(formula);
			replaceColumns(replacer, copyfieldSqlRetrievedAccessors);
			replaceColumns(replacer, fieldVariableAccessorsForGroupBy);
			return replacer.run();
		}

		private void replaceColumns(FormulaVariableReplacer replacer, List<TableAliasedAccessor> accessors) {
			for (TableAliasedAccessor accessor : accessors) {
				String optionalVariableName = accessor.getOptionalVariableName();
				if (StringUtils.isNotEmpty(optionalVariableName)) {
					String column = columnContentByJdbcIndex.get(accessor.getSqlRetrievedAccessor().getFieldIndex());
					replacer.with(optionalVariableName, column);
				}
			}
		}

		public void addFormulaField(Field field) {
			fakeFieldsForFormula.add(field);
		}

		public void addColumContent(int jdbcIndex, String content) {
			columnContentByJdbcIndex.put(jdbcIndex, content);
		}
	}
}
