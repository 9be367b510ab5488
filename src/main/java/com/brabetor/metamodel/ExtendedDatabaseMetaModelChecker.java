/*
 * Checks whether the database tables of the extended model match the declared object types.
 * checkExtendedModelIntegrity reads the database into a second repository, limited to the extended
 * table names, and diffs it against the declared repository using the same filter. Each diff goes
 * to a visitor that turns it into an error or a warning on the caller's message handler. Declared
 * tables, columns and foreign keys missing from the database, and mismatched types, defaults,
 * nullability, string lengths and primary keys, are errors. Database tables, columns and foreign
 * keys absent from the model are warnings.
 */
package com.brabetor.metamodel;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectType.Constraint;
import com.brabetor.core.metamodel.ObjectType.FieldPairConstraint;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.diff.DbToObjectTypeRepositoryJdbc;
import com.brabetor.core.sql.diff.LoggHandler;
import com.brabetor.core.sql.diff.RepositoryChecker;
import com.brabetor.core.sql.diff.RepositoryDiffsDumper;
import com.brabetor.core.sql.diff.TableFilter;
import com.brabetor.core.sql.diff.types.ChangeFieldType;
import com.brabetor.core.sql.diff.types.CreateConstraint;
import com.brabetor.core.sql.diff.types.CreateTable;
import com.brabetor.core.sql.diff.types.DeleteConstraint;
import com.brabetor.core.sql.diff.types.DeleteTable;
import com.brabetor.core.sql.diff.types.FieldValueChange;
import com.brabetor.core.sql.diff.types.IndexDiff;
import com.brabetor.core.sql.diff.types.NewField;
import com.brabetor.core.sql.diff.types.PkDiff;
import com.brabetor.core.sql.diff.types.PkDiffOrder;
import com.brabetor.core.sql.diff.types.RemoveField;
import com.brabetor.core.sql.diff.types.RepositoryDiff;
import com.brabetor.core.sql.diff.types.RepositoryDiffFactoryImpl;
import com.brabetor.core.sql.diff.types.RepositoryDiffVisitor;
import com.brabetor.core.sql.diff.types.StringLengthChange;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.ExtendedModelChecker.MessageHandler;

import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks that the {@link ObjectTypesRepository Repository extensibility} is
 * deployed in the database.
 */
class ExtendedDatabaseMetaModelChecker {

  /**
   * Shared by the anonymous LoggHandler below, which forwards database-reading progress and errors
   * here, and by the failure path of the integrity check.
   */
  public static final Log log = LogFactory.getLog(ExtendedDatabaseMetaModelChecker.class);

  /**
   * Returns false when reporting throws, otherwise true only if no diff at all was found, so
   * warnings such as an extra database column also make the result false.
   */
  static boolean checkExtendedModelIntegrity(Db db, ObjectTypesRepository objectTypesRepository,
                                             final ExtendedModelChecker.MessageHandler messageHandler) {

    // The same filter instance limits both the database read and the comparison, so only tables
    // whose names belong to extended types are read or compared.
    final TableFilter tableFilter = new ExtendedOnlyTableFilter(objectTypesRepository);
    ObjectTypesRepository dbTypesRepository =
            DbToObjectTypeRepositoryJdbc.readDatabase(db, new LoggHandler() {
              public void info(String message) {
                log.info(message);
              }

              public void error(String message, Exception e) {
                log.error(message, e);
              }
            }, Collections.<String> emptySet(), tableFilter, false);

    // The declared repository is passed first and the database one second, and the visitor reads
    // diffs in that orientation: a CreateTable means a declared table that the database lacks.
    MultiValuesHashMap<String, RepositoryDiff> diffs =
            RepositoryChecker.checkRepositories(objectTypesRepository, dbTypesRepository,
              new RepositoryDiffFactoryImpl(), true, tableFilter, false);

    RepositoryDiffsDumper dumper = new ExtendeModelDiffsDumper(messageHandler);

    try {
      // This dumper never touches the writer or the extra values; all output goes to the message
      // handler, so the StringWriter is discarded.
      dumper.dump(diffs, MultiValuesHashMap.<String,String>emptyMap(), new StringWriter());
    } catch (Exception e) {
      // Any exception raised while visiting ends the check here, including the one thrown for an
      // index diff or by a failed format. Messages already sent to the handler stay sent.
      log.error("An erorr occured during Extended Model Integrity Check", e);
      return false;
    }

    return diffs.isEmpty();
  }

  /**
   * Takes one side of every field pair through the provider and renders it as "TABLE (COL1,COL2)".
   * The table comes from the last pair's field, e.g. pairs A.X->B.Y and A.Z->B.W give "A (X,Z)"
   * with FROM and "B (Y,W)" with TO. It returns "???" when the constraint has no pairs or the last
   * field has no object type.
   */
  private static String dumpConstraint(Constraint constraint,
                                       FieldConstraintProvider fieldConstraintProvider) {
    ObjectType objectType = null;
    List<Field> fields = new ArrayList<Field>();
    for (FieldPairConstraint pairConstraint : constraint.getFieldsPair()) {
      Field field = fieldConstraintProvider.getFieldConstraint(pairConstraint);
      fields.add(field);
      objectType = field.getObjectType();
    }

    if (objectType == null) {
      return "???";
    }

    return objectType.getTableName() + " " + dumpFields(fields);
  }

  /**
   * Returns "-none-" for an empty list; otherwise column names are joined by commas with no spaces
   * inside parentheses, e.g. ID and CODE give "(ID,CODE)".
   */
  private static String dumpFields(List<Field> fields) {
    if (fields.isEmpty()) {
      return "-none-";
    }

    StringBuilder builder = new StringBuilder("(");
    for (Iterator<Field> iterator = fields.iterator(); iterator.hasNext();) {
      Field field = iterator.next();
      builder.append(field.getColumnName());

      if (iterator.hasNext()) {
        builder.append(",");
      }
    }
    return builder.append(")").toString();
  }

  /**
   * Accepts a table only if its exact name (HashSet lookup, case-sensitive) belongs to a type
   * marked extended in the declared repository. The set is filled once, at construction.
   */
  private static class ExtendedOnlyTableFilter implements TableFilter {

    private final Set<String> extendedTableNames = new HashSet<String>();

    private ExtendedOnlyTableFilter(ObjectTypesRepository repository) {
      for (ObjectType objectType : repository) {
        if (ExtendedModel.isExtendedType(objectType)) {
          extendedTableNames.add(objectType.getTableName());
        }
      }
    }

    public boolean accept(String tableName) {
      return extendedTableNames.contains(tableName);
    }

  }

  /**
   * Sends every diff to a visitor and ignores the writer and extra values, so its only output is
   * the message handler's errors and warnings.
   */
  private static class ExtendeModelDiffsDumper implements RepositoryDiffsDumper {

    private final MessageHandler messageHandler;

    private ExtendeModelDiffsDumper(MessageHandler messageHandler) {
      this.messageHandler = messageHandler;
    }

    public void dump(MultiValuesHashMap<String, RepositoryDiff> repositoryDiffsByTableName,
                     MultiValuesHashMap<String, String> extraValues, Writer writer) throws Exception {

      for (Map.Entry<String, List<RepositoryDiff>> entry : repositoryDiffsByTableName.entries()) {
        List<RepositoryDiff> value = entry.getValue();

        for (RepositoryDiff repositoryDiff : value) {
          // A fresh visitor is built per diff; it holds only the handler, so the results match
          // those from sharing one.
          repositoryDiff.visit(new ExtendedModelDiffVisitor(messageHandler));
        }
      }
    }
  }

  /**
   * Maps each diff kind to a message and a severity: things declared but absent or different in
   * the database are errors, and database-only things are warnings.
   */
  private static class ExtendedModelDiffVisitor implements RepositoryDiffVisitor {

    private final MessageHandler messageHandler;

    private ExtendedModelDiffVisitor(MessageHandler messageHandler) {
      this.messageHandler = messageHandler;
    }

    public void visitCreateTable(CreateTable createTable) throws Exception {
      String message = "Table '%s' declared in the Extended Model does not exist in the database";
      messageHandler.error(formatMessage(message, createTable.getObjectType().getTableName()));
    }

    public void visitDeleteTable(DeleteTable deleteTable) throws Exception {
      String message = "Table '%s' in the database is not declared in the Extended Model";
      messageHandler.warn(formatMessage(message, deleteTable.getObjectType().getTableName()));
    }

    public void visitNewField(NewField newField) throws Exception {
      String message = "Column '%s' of the table '%s' declared  in the Extended Model does not exist in the database";
      messageHandler.error(formatMessage(message,
        newField.getField().getColumnName(),
        newField.getToObjectType().getTableName()));
    }

    public void visitRemoveField(RemoveField removeField) throws Exception {
      String message = "Column '%s' of the table '%s' in the database is not declared in the Extended Model";
      messageHandler.warn(formatMessage(message,
        removeField.getField().getColumnName(),
        removeField.getField().getObjectType().getTableName()));
    }

    /**
     * The new field is the model side and the old field the database side, so the message shows
     * the model type first, then the database type.
     */
    public void visitChangeField(ChangeFieldType changeFieldType) throws Exception {
      Field modelField = changeFieldType.getNewField();
      Field dbField = changeFieldType.getOldField();

      String message = "Type of column '%s' in table '%s' declared in the Extended Model does not match with the database: %s instead of %s";
      messageHandler.error(formatMessage(message,
        modelField.getColumnName(),
        modelField.getObjectType().getTableName(),
        DescDataTypeVisitor.getType(modelField),
        DescDataTypeVisitor.getType(dbField)));
    }

    /**
     * One diff can report both a default-value and a nullability mismatch, giving two separate
     * error messages. A null default is shown as "-none-".
     */
    public void visitChangeFieldValue(FieldValueChange fieldValueChange) throws Exception {
      Field modelField = fieldValueChange.getToField();
      Field dbField = fieldValueChange.getFromField();
      if (fieldValueChange.hasDefaultValueChange()) {
        String message = "Default value of column '%s' in table '%s' declared in the Extended Model does not match with the database: '%s' instead of '%s'";

        Object fromDefaultValue = modelField.getDefaultValue();
        Object toDefaultValue = dbField.getDefaultValue();

        messageHandler.error(formatMessage(message,
          modelField.getColumnName(),
          modelField.getObjectType().getTableName(),
          fromDefaultValue == null ? "-none-" : fromDefaultValue.toString(),
          toDefaultValue == null ? "-none-" : toDefaultValue.toString()));
      }
      // The wording follows the database side: if the database column allows nulls, the model is
      // told it must declare the column nullable, and otherwise that it must not.
      if (fieldValueChange.isNullableChange()) {
        String message;
        if (dbField.isNullAllowed()) {
          message = "Column '%s' in table '%s' must be declared as nullable in the Extended Model";
        } else {
          message = "Column '%s' in table '%s' must not be declared as nullable in the Extended Model";
        }
        messageHandler.error(formatMessage(message,
          modelField.getColumnName(),
          modelField.getObjectType().getTableName()));
      }
    }

    /**
     * Lengths are turned into strings by concatenation because formatMessage only takes String
     * arguments. Model min and max come first, then database min and max.
     */
    public void visitChangeStringLenght(StringLengthChange stringLengthChange) throws Exception {
      StringField modelField = stringLengthChange.getToField();
      StringField dbField = stringLengthChange.getFromField();

      String message = "Column '%s' in table '%s' has not the right string length in the Extended Model ('min=%s ; max=%s' instead of 'min=%s ; max=%s')";
      messageHandler.error(formatMessage(
              message,
              modelField.getColumnName(),
              modelField.getObjectType().getTableName(),
              "" + modelField.getMinLength(),
              "" + modelField.getMaxLength(),
              "" + dbField.getMinLength(),
              "" + dbField.getMaxLength()));
    }

    /**
     * The first key list in the message comes from the diff's to-type and the second from its
     * from-type, each rendered by dumpFields.
     */
    public void visitPkdiff(PkDiff pkDiff) throws Exception {
      ObjectType modelObjectType = pkDiff.getFromObjectType();
      String message = "Primary key of the table '%s' declared in Extended Model is different from the database: '%s' instead of '%s'";

      String dbKeyFields = dumpFields(modelObjectType.getKeyFields());
      String modelKeyFields = dumpFields(pkDiff.getToObjectType().getKeyFields());

      messageHandler.error(formatMessage(message, modelObjectType.getTableName(),
        modelKeyFields, dbKeyFields));
    }

    /**
     * Same layout as visitPkdiff, but for key fields that match in content and differ in order.
     */
    public void visitPkdiffOrder(PkDiffOrder pkDiffOrder) throws Exception {
      ObjectType modelObjectType = pkDiffOrder.getFromObjectType();
      String message = "Primary key order of the table '%s' declared in Extended Model is different from the database: '%s' instead of '%s'";

      String dbKeyFields = dumpFields(modelObjectType.getKeyFields());
      String modelKeyFields = dumpFields(pkDiffOrder.getToObjectType().getKeyFields());

      messageHandler.error(formatMessage(message, modelObjectType.getTableName(),
        modelKeyFields, dbKeyFields));
    }

    /**
     * The two dumpConstraint calls render the referencing side (FROM) and the referenced side (TO)
     * of the foreign key.
     */
    public void visitCreateConstraint(CreateConstraint createConstraint) throws Exception {
      String message = "Foreign key '%s' in table '%s' references '%s' declared in Extended Model does not exist in database";
      Constraint constraint = createConstraint.getConstraint();
      messageHandler.error(formatMessage(message, constraint.getName(),
        dumpConstraint(constraint, FieldConstraintProvider.FROM),
        dumpConstraint(constraint, FieldConstraintProvider.TO)));
    }

    public void visitDeleteConstraint(DeleteConstraint deleteConstraint) throws Exception {
      String message = "Foreign key '%s' in table '%s' references '%s' is not declared in Extended Model";
      Constraint constraint = deleteConstraint.getConstraint();
      messageHandler.warn(formatMessage(message, constraint.getName(),
        dumpConstraint(constraint, FieldConstraintProvider.FROM),
        dumpConstraint(constraint, FieldConstraintProvider.TO)));
    }

    /**
     * Index diffs are not expected here; throwing makes checkExtendedModelIntegrity catch the
     * exception and return false.
     */
    public void visitIndexDiff(IndexDiff indexDiff) throws Exception {
      throw new InvalidCodeException("Should not be there");
    }

    /**
     * A format failure, such as a placeholder with no matching argument, is wrapped in
     * InvalidCodeException and escapes dump, so the check returns false.
     */
    private String formatMessage(String message, String... params) {
      try {
        return String.format(message, params);
      } catch (Exception e) {
        throw new InvalidCodeException(e);
      }
    }

  }

  /**
   * Picks either the referencing (FROM) or referenced (TO) field of a foreign-key pair, so
   * dumpConstraint can render both ends of a constraint with one loop.
   */
  interface FieldConstraintProvider {
    FieldConstraintProvider FROM = new FieldConstraintProvider() {
      public Field getFieldConstraint(FieldPairConstraint pairConstraint) {
        return pairConstraint.getFromField();
      }
    };

    FieldConstraintProvider TO = new FieldConstraintProvider() {
      public Field getFieldConstraint(FieldPairConstraint pairConstraint) {
        return pairConstraint.getToField();
      }
    };

    Field getFieldConstraint(FieldPairConstraint pairConstraint);
  }
}
