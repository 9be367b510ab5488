/*
 * Collects the parts of a joined SELECT (a main object type, inner, left or full joins, selected
 * columns, SQL formulas, formula variables, ordering, grouping, row limit and timeout) for
 * subclasses to render and run over the held JDBC connection. Each selected field gets the next
 * 1-based JDBC column index, and its accessor is appended to a list in the same order. Aliases
 * resolve to "MAIN" by default, and a field is checked against the main type or a join that shares
 * its alias. Joins must therefore be added before their fields are selected. Selecting the same
 * field and alias twice returns the first column.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.accessors.AccessorHolder;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.sql.accessors.FieldSqlRetrievedAccessor;
import com.brabetor.core.sql.accessors.GenericFieldSqlRetrievedAccessor;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.KeyPair;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SqlJoinedQueryBuilder implements JoinedQueryBuilder {


  protected final Connection connection;
  protected Constraint constraint;


  /**
   * Index 0 always holds the main type passed to the constructor, and each join call appends its
   * joined type after it.
   */
  private final List<ObjectType> objectTypes;

  private final List<Join> joinOn = new ArrayList<>();
  /**
   * Caches the column created for each alias and field pair, so that a repeated select reuses one
   * JDBC column.
   */
  private final Map<KeyPair<String, Field>, CompoundColumn> alreadyAddedFields = new HashMap<>();

  private final List<TableAliasedAccessor> fieldSqlRetrievedAccessors = new ArrayList<>();
  private final List<TableAliasedAccessor> fieldVariableAccessorsForFormula = new ArrayList<>();

  private final List<OrderBy> orderBy = new ArrayList<>();
  /**
   * Runs in step with orderBy: each of the four ordering methods appends one entry to both lists,
   * either "" or " DESC".
   */
  private final List<String> orderByDesc = new ArrayList<>();
  private final List<GroupBy> groupBy = new ArrayList<>();


  protected int maxRowCount = 0;
  protected int queryTimeOut = 0;

  /**
   * Next JDBC column index for selected fields. It starts at 1 and is raised only in add, so it is
   * always one more than the number of accessors added so far.
   */
  private int jdbcColumnIndex = 1;
  /**
   * A separate 1-based counter for formula variable accessors, unrelated to jdbcColumnIndex.
   */
  private int jdbcColumnIndexForGroupByAggregation = 1;
  private String mainAlias = "MAIN";
  private boolean generateOnlyQuery = false;

  private String addSubQueryWhereConstraint;

  protected SqlJoinedQueryBuilder(ObjectType mainType, Connection connection, Constraint constraint) {
    this.objectTypes = new ArrayList<>();
    this.objectTypes.add(mainType);
    this.connection = connection;
    this.constraint = constraint;
  }

  @Override
  public JoinedQueryBuilder addWhereConstraint(Constraint newConstraint) {
    // Adds the new constraint to the current one with Constraints.and, so repeated calls build up
    // one conjunction.
    this.constraint = Constraints.and(constraint, newConstraint);
    return this;
  }

  public JoinedQueryBuilder resetWhereConstraint() {
    this.constraint = Constraint.NULL_CONSTRAINT;
    return this;
  }

  @Override
  public ObjectType getMainObjectType() {
    return getObjectType();
  }

  @Override
  public JoinedQueryBuilder addInnerJoinOn(ObjectType objectType, Constraint joinConstraint, String identifier) {
    objectTypes.add(objectType);
    // The join constraint is passed through MissingAliasConstraintVisitor.addMissingAlias with
    // this join's identifier and type before the join is stored.
    joinOn.add(new InnerJoin(MissingAliasConstraintVisitor.addMissingAlias(joinConstraint, identifier, objectType), identifier, objectType));
    return this;
  }

  @Override
  public JoinedQueryBuilder addLeftJoinOn(ObjectType objectType, Constraint joinConstraint, String identifier) {
    objectTypes.add(objectType);
    joinOn.add(new LeftOuterJoin(MissingAliasConstraintVisitor.addMissingAlias(joinConstraint, identifier, objectType), identifier, objectType));
    return this;
  }

  @Override
  public JoinedQueryBuilder addFullJoinOn(ObjectType objectType, Constraint joinConstraint, String identifier) {
    objectTypes.add(objectType);
    joinOn.add(new FullOuterJoin(MissingAliasConstraintVisitor.addMissingAlias(joinConstraint, identifier, objectType), identifier, objectType));
    return this;
  }

  @Override
  public <T> CompoundColumn select(Field<T> field, String... identifier) {
    return internalAdd(field, identifier);
  }


  @Override
  public JoinedQueryBuilder selectAll(ObjectType objectType, String... identifier) {
    // Each field goes through select, so fields that were already selected for the same alias are
    // not added twice.
    for (Field field : objectType.getFields()) {
      select(field, identifier);
    }
    return this;
  }

  @Override
  public CompoundColumn selectFormula(String sqlFormula, String alias, Field equivalentField) {
    // Uses the alias "MAIN" without the alias check and without the alreadyAddedFields cache, so
    // every call appends a new column. Example: after two selects the counter is 3, this accessor
    // gets index 3 and the counter moves to 4.
    retrieve(equivalentField, "MAIN", false);
    getLastAddedAccessor().setOptionalFormula(new Formula(alias, sqlFormula));

    // jdbcColumnIndex - 1 is the index that retrieve has just used; in the example above, 4 - 1 =
    // 3.
    final CompoundColumnImpl compoundColumn = new CompoundColumnImpl(jdbcColumnIndex - 1, true, getLastAddedAccessor());
    getLastAddedAccessor().setCompoundColumn(compoundColumn);
    return compoundColumn;
  }


  @Override
  public JoinedQueryBuilder orderBy(Field field, String... identifier) {
    orderBy.add(new OrderByField(field, getAlias(identifier)));
    orderByDesc.add("");
    return this;
  }

  @Override
  public JoinedQueryBuilder orderByDesc(Field field, String... identifier) {
    orderBy.add(new OrderByField(field, getAlias(identifier)));
    orderByDesc.add(" DESC");
    return this;
  }

  @Override
  public JoinedQueryBuilder orderBy(String alias) {
    orderBy.add(new OrderByFormula(alias));
    orderByDesc.add("");
    return this;
  }

  @Override
  public JoinedQueryBuilder orderByDesc(String alias) {
    orderBy.add(new OrderByFormula(alias));
    orderByDesc.add(" DESC");
    return this;
  }

  @Override
  public JoinedQueryBuilder setMaxRowCount(int maxRowCount) {
    this.maxRowCount = maxRowCount;
    return this;
  }

  @Override
  public JoinedQueryBuilder setQueryTimeOut(int queryTimeOut) {
    this.queryTimeOut = queryTimeOut;
    return this;
  }

  @Override
  public JoinedQueryBuilder activateGenerateOnlyQuery(boolean value) {
    this.generateOnlyQuery = value;
    return this;
  }

  @Override
  public JoinedQueryBuilder addSubQueryWhereConstraint(String addSubQueryWhereConstraint) {
    this.addSubQueryWhereConstraint = addSubQueryWhereConstraint;
    return this;
  }

  @Override
  public JoinedQueryBuilder groupBy(Field field, String... identifier) {
    this.groupBy.add(new GroupByField(field, getAlias(identifier)));
    return this;
  }

  public void resetGroupByWith(List<GroupBy> groupBys) {
    this.groupBy.clear();
    this.groupBy.addAll(groupBys);
  }


  @Override
  public <T> SqlJoinedQueryBuilder registerVariableForFormula(Field<T> field, String variableName, String... identifier) {
    final String alias = getAlias(identifier);
    final GenericAccessorHolder<T> accessorHolder = new GenericAccessorHolder<>();
    // The post-increment gives this accessor the current counter value. The first registered
    // variable gets 1, whatever the number of selected columns.
    final TableAliasedAccessor tableAliasedAccessor = new TableAliasedAccessor(alias, new GenericFieldSqlRetrievedAccessor<>(accessorHolder, field, jdbcColumnIndexForGroupByAggregation++));
    tableAliasedAccessor.setOptionalVariableName(variableName);
    fieldVariableAccessorsForFormula.add(tableAliasedAccessor);
    return this;
  }

  @Override
  public <T> SqlJoinedQueryBuilder registerVariableForSqlFormula(Field<T> field, String sqlFormula, String variableName) {
    final GenericAccessorHolder<T> accessorHolder = new GenericAccessorHolder<>();
    // A SQL-formula variable is always bound to the alias "MAIN", and its variable name doubles as
    // the formula alias.
    final TableAliasedAccessor tableAliasedAccessor = new TableAliasedAccessor("MAIN", new GenericFieldSqlRetrievedAccessor<>(accessorHolder, field, jdbcColumnIndexForGroupByAggregation++));
    tableAliasedAccessor.setOptionalFormula(new Formula(variableName, sqlFormula));
    fieldVariableAccessorsForFormula.add(tableAliasedAccessor);
    return this;
  }

  protected boolean isGenerateOnlyQuery() {
    return generateOnlyQuery;
  }

  String getAddSubQueryWhereConstraint() {
    return addSubQueryWhereConstraint;
  }

  public List<TableAliasedAccessor> getFieldSqlRetrievedAccessors() {
    return fieldSqlRetrievedAccessors;
  }

  public SqlJoinedQueryBuilder resetAndAddAllFieldSqlRetrievedAccessors(List<TableAliasedAccessor> fieldSqlRetrievedAccessors) {
    // Clears and refills the existing final list instead of replacing it, so references returned
    // earlier by the getter see the new contents.
    this.fieldSqlRetrievedAccessors.clear();
    this.fieldSqlRetrievedAccessors.addAll(fieldSqlRetrievedAccessors);
    return this;
  }


  public List<OrderBy> getOrderBy() {
    return orderBy;
  }

  public void resetOrderByWith(List<OrderBy> orderBy) {
    this.orderBy.clear();
    this.orderBy.addAll(orderBy);
  }

  protected List<String> getOrderByDesc() {
    return orderByDesc;
  }

  public List<GroupBy> getGroupBy() {
    return groupBy;
  }

  public List<TableAliasedAccessor> getFieldVariableAccessorsForFormula() {
    return fieldVariableAccessorsForFormula;
  }

  public void resetFieldVariableAccessorsForFormula(List<TableAliasedAccessor> fieldSubQueryFormula) {
    this.fieldVariableAccessorsForFormula.clear();
    this.fieldVariableAccessorsForFormula.addAll(fieldSubQueryFormula);
  }

  protected ObjectType getObjectType() {
    return objectTypes.get(0);
  }

  public List<Join> getJoinOn() {
    return joinOn;
  }

  public Constraint getConstraint() {
    return constraint;
  }

  public void setMainAlias(String alias) {
    this.mainAlias = alias;
  }

  String getMainAlias() {
    return mainAlias;
  }

  /**
   * With checkAlias set, the field must belong to the type behind the alias; otherwise check
   * throws before any column is added.
   */
  private AccessorHolder retrieve(Field field, String alias, boolean checkAlias) {
    if (checkAlias) {
      check(field, alias);
    }
    return retrieveInternal(field, alias, checkAlias);
  }


  private <T> GenericAccessorHolder<T> retrieveInternal(Field<T> field, String alias, boolean checkAlias) {
    if (checkAlias) {
      check(field, alias);
    }
    final GenericAccessorHolder<T> accessorHolder = new GenericAccessorHolder<>();
    // The accessor takes the current counter value before add raises it, so its JDBC index equals
    // its 1-based position in fieldSqlRetrievedAccessors.
    add(new GenericFieldSqlRetrievedAccessor(accessorHolder, field, jdbcColumnIndex), alias);
    return accessorHolder;
  }

  private void add(FieldSqlRetrievedAccessor accessor, String alias) {
    jdbcColumnIndex++;
    fieldSqlRetrievedAccessors.add(new TableAliasedAccessor(alias, accessor));
  }

  private void check(Field field, String alias) {
    boolean found = false;
    // Compares the alias with the literal "MAIN", not with mainAlias, so setMainAlias has no
    // effect on this check.
    if ("MAIN".equals(alias)) {
      found = true;
      if (!getMainObjectType().equals(field.getObjectType())) {
        throw new InvalidCodeException("Bad request : retrieve field " + field.getName() + "  of objectType " + field.getObjectType().getName() + " but not present in main type of query");
      }
    }
    // Every join with the same alias is checked, and each one must join the field's type. An alias
    // that matches neither "MAIN" nor any join reaches the unknown-alias exception.
    for (Join join : joinOn) {
      if (join.getAlias().equals(alias)) {
        found = true;
        if (!join.getJoinedObjectType().equals(field.getObjectType())) {
          throw new InvalidCodeException("Bad request : retrieve field " + field.getName() + "  of objectType " + field.getObjectType().getName() + " does not match aliased table " + join.getAlias());
        }
      }
    }
    if (!found) {
      throw new InvalidCodeException("Bad request : unknown aliased table:" + alias);
    }
  }




  private <T> CompoundColumn internalAdd(Field<T> field, String[] argument) {
    final String alias = getAlias(argument);
    // A cache hit returns the earlier column, and no accessor or index is added.
    CompoundColumn compoundColumn = checkAlreadyAdded(field, alias);
    if (compoundColumn == null) {
      retrieve(field, alias, true);
      // Example: for the first select the accessor gets index 1 and the counter becomes 2, so the
      // column records 2 - 1 = 1. The column is not a formula.
      compoundColumn = new CompoundColumnImpl(jdbcColumnIndex - 1, false, getLastAddedAccessor());
      add(field, alias, compoundColumn);
      // Links the accessor back to its column, so each column and accessor refer to each other.
      getLastAddedAccessor().setCompoundColumn(compoundColumn);
    }
    return compoundColumn;
  }

  private CompoundColumn checkAlreadyAdded(Field field, String alias) {
    final KeyPair<String, Field> keyPair = new KeyPair<>(alias, field);
    return alreadyAddedFields.get(keyPair);
  }

  private void add(Field field, String alias, CompoundColumn newIndex) {
    final KeyPair<String, Field> keyPair = new KeyPair<>(alias, field);
    alreadyAddedFields.put(keyPair, newIndex);
  }


  private String getAlias(String[] argument) {
    // Resolves the varargs identifier. No argument, or a single null, gives "MAIN", and a single
    // value is used as it stands. Two or more values throw, e.g. select(f, "A", "B").
    if (argument == null || argument.length == 0) {
      return "MAIN";
    }
    if (argument.length == 1 && argument[0] == null) {
      return "MAIN";
    }
    if (argument.length == 1) {
      return argument[0];
    }
    throw new InvalidCodeException("Only one table Alias can be used");
  }



  private TableAliasedAccessor getLastAddedAccessor() {
    // Callers invoke this only right after an accessor was appended, so the list is not empty at
    // that point.
    final int count = fieldSqlRetrievedAccessors.size() - 1;
    return fieldSqlRetrievedAccessors.get(count);
  }



  /**
   * Handle returned for a selected column or formula, holding its JDBC index and the accessor
   * created with it.
   */
  static class CompoundColumnImpl implements CompoundColumn {

    private final int jdbcIndex;
    private final boolean isFormula;
    private final TableAliasedAccessor lastAddedAccessor;

    private CompoundColumnImpl(int jdbcIndex, boolean isFormula, TableAliasedAccessor lastAddedAccessor) {
      this.jdbcIndex = jdbcIndex;
      this.isFormula = isFormula;
      this.lastAddedAccessor = lastAddedAccessor;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      CompoundColumnImpl that = (CompoundColumnImpl) o;
      // Equality and hashCode depend only on the JDBC index, so two handles for the same column
      // are equal whether or not either is a formula.
      return jdbcIndex == that.jdbcIndex;
    }

    @Override
    public int hashCode() {
      return jdbcIndex;
    }

    @Override
    public void useVariableForFomula(String variableName) {
      // Sets the variable name on the accessor this column was created with, not on whichever
      // accessor was added last to the builder.
      lastAddedAccessor.setOptionalVariableName(variableName);
    }

    @Override
    public boolean isFormula() {
      return isFormula;
    }
  }

}
