/*
 * Builds trees of numeric Operations over managed objects and evaluates them against one object
 * plus a read-only object set. Static factory methods wrap fields, constants, arithmetic,
 * fallbacks, linked-object lookups and text formulas in private Operation classes. Each class's
 * eval pulls values from the object or the set, and each visit reports the node to an
 * OperationVisitor such as the stringifier. The ops variants and formulas look up the operation
 * registered for a field through TableModels. For the ops variants that lookup happens when they
 * are built, so the accessor must already exist then. Missing objects or values mostly yield null
 * rather than exceptions.
 */
package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.TableModels;
import com.brabetor.core.mo.utils.tables.DynamicAccessor;
import com.brabetor.core.mo.utils.tables.JoinedMultipleKeyAccessor;
import com.brabetor.core.mo.utils.tables.JoinedSimpleKeyAccessor;
import com.brabetor.core.mo.utils.tables.OperatorAccessor;
import com.brabetor.core.mo.utils.tables.ProviderBasedAccessor;
import com.brabetor.core.mo.utils.tables.SimpleAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkAccessor;
import com.brabetor.core.mo.utils.tables.SimpleLinkDefaultNameAccessor;
import com.brabetor.core.util.DoubleUtils;

import java.util.Date;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Ops {

    private static final Log log = LogFactory.getLog(Ops.class);

    @NotNull
    public static Operation distantValue(Field sourceKeyField, Field distantField, DoubleField displayField) {
        return new DistantValueOf(sourceKeyField, distantField, displayField);
    }

    @NotNull
    public static Operation distantValue(ObjectType distantType, DoubleField displayField) {
        return new DistantMultipleKeyValueOf(distantType, displayField);
    }

    @NotNull
    public static Operation value(Field field) {
        return new ValueOf<>(field);
    }

    @NotNull
    public static Operation value(DoubleField field, DoubleField defaultField) {
        return new DefaultValueOfOperation(field, defaultField);
    }

    @NotNull
    public static Operation ops(DoubleField field) {
        return new OpsOperation(field);
    }

    @NotNull
    public static Operation ops(DoubleField field, DoubleField defaultField) {
        return new DefaultOpsOperation(field, defaultField);
    }

    @NotNull
    public static Operation constant(Double value) {
        return new ConstantOperation(value);
    }

    @NotNull
    public static Operation constant(double value) {
        return new ConstantOperation(value);
    }

    @NotNull
    public static Operation sum(Operation a, Operation b) {
        return new SumOperation(a, b);
    }

    @NotNull
    public static Operation sum(Operation a, Operation b, Operation c) {
        // Left-nested, so sum(a, b, c) evaluates as (a + b) + c. Example: with a and b null and c
        // = 5.0, the inner sum is null and the outer gives 0 + 5.0 = 5.0.
        return sum(sum(a, b), c);
    }

    @NotNull
    public static Operation sum(Operation a, Operation b, Operation c, Operation d) {
        // Pairs as (a + b) + (c + d); null handling applies to each pair separately, then to the
        // two partial sums.
        return sum(sum(a, b), sum(c, d));
    }

    @NotNull
    public static Operation sum(DoubleField a, DoubleField b) {
        return sum(value(a), value(b));
    }

    @NotNull
    public static Operation sum(DoubleField a, double b) {
        return sum(value(a), constant(b));
    }

    @NotNull
    public static Operation sqrt(Operation a) {
        return new SqrtOperation(a);
    }

    @NotNull
    public static Operation sqrt(DoubleField a) {
        return new SqrtOperation(value(a));
    }

    @NotNull
    public static Operation diff(Operation a, Operation b) {
        return new DiffOperation(a, b);
    }

    @NotNull
    public static Operation mult(Operation a, Operation b) {
        return new MultOperation(a, b);
    }

    @NotNull
    public static Operation div(Operation a, Operation b) {
        return new DivOperation(a, b);
    }

    @NotNull
    public static FormulaOperation formula(String formula, ObjectType tableType, ObjectType dynamicTableType) {
        return new FormulaOperation(formula, tableType, dynamicTableType);
    }

    /**
     * Operation that reads a double from another object reached through a key value stored on the
     * source object.
     */
    private static class DistantValueOf implements Operation<Double> {

        private final Field sourceKeyField;
        private final Field distantField;
        private final DoubleField displayField;

        private DistantValueOf(Field sourceKeyField, Field distantField, DoubleField displayField) {
            this.sourceKeyField = sourceKeyField;
            this.distantField = distantField;
            this.displayField = displayField;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject sourceMo, @NotNull ReadOnlyMoSet moSet) {
            // Without a source object there is no key to follow, so the result is null.
            if (sourceMo == null) {
                return null;
            }
            ManagedObject targetMo = null;
            final Object targetId = sourceMo.get(sourceKeyField);
            // A Long key is taken as the single id of an object of displayField's type and looked
            // up directly by key.
            if (targetId instanceof Long) {
                targetMo = moSet.findMo(KeyBuilder.createSingle(displayField.getObjectType(), ((Long) targetId)));
            } else if (targetId != null) {
                targetMo = moSet.find(displayField.getObjectType(), distantField, targetId).getFirstOrNull();
            }

            if (targetMo != null) {
                return targetMo.get(displayField);
            }

            return null;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            // Reported as a plain value of displayField, so the stringified form shows the distant
            // column and hides the lookup path.
            visitor.acceptValueOf(displayField);
        }

    }

    private static class DistantMultipleKeyValueOf implements Operation<Double> {

        private final ObjectType distantType;
        private final DoubleField displayField;

        private DistantMultipleKeyValueOf(ObjectType distantType, DoubleField displayField) {
            this.distantType = distantType;
            this.displayField = displayField;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject sourceMo, @NotNull ReadOnlyMoSet moSet) {
            if (sourceMo == null) {
                return null;
            }
            // When no object in moSet has the derived key, findMo's result is checked below and
            // the whole operation evaluates to null.
            final Key distantKey = JoinedMultipleKeyAccessor.getDistantKey(sourceMo, distantType);
            final ManagedObject targetMo = moSet.findMo(distantKey);

            if (targetMo != null) {
                return targetMo.get(displayField);
            }

            return null;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptValueOf(displayField);
        }

    }

    /**
     * Shared operation that evaluates to null for any input and reports nothing to a visitor. The
     * date handling in FormulaOperation compares provider accessors' operations with it through
     * equals.
     */
    public static final Operation NULL = new Operation() {

        @Override
        public Object eval(ManagedObject mo, ReadOnlyMoSet moSet) {
            return null;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {

        }
    };

    private static class ValueOf<T> implements Operation<T> {

        private final Field<T> field;

        private ValueOf(Field<T> field) {
            this.field = field;
        }

        @Nullable
        @Override
        public T eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            // With no object to read from, the value is null rather than an exception.
            if (mo == null) {
                return null;
            }
            return mo.get(field);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptValueOf(field);
        }

    }

    private static class DefaultValueOfOperation implements Operation<Double> {

        private final DoubleField field;
        private final DoubleField defaultField;

        private DefaultValueOfOperation(DoubleField field, DoubleField defaultField) {
            this.field = field;
            this.defaultField = defaultField;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            if (mo == null) {
                return null;
            }
            final Double value = mo.get(field);
            // A value that DoubleUtils.isNaNOrNull rejects is replaced by defaultField's value,
            // which is returned as-is even if it is also null or NaN.
            if (!DoubleUtils.isNaNOrNull(value)) {
                return value;
            }

            return mo.get(defaultField);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptDefaultValueOf(field, defaultField);
        }

    }

    private static class ConstantOperation implements Operation<Double> {

        private final Double value;

        private ConstantOperation(Double value) {
            this.value = value;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            // The object and set are ignored, so a constant evaluates even when mo is null.
            return value;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptConstant(value);
        }

    }

    private static class SumOperation implements Operation<Double> {

        private final Operation<Double> a;
        private final Operation<Double> b;

        private SumOperation(Operation<Double> a, Operation<Double> b) {
            this.a = a;
            this.b = b;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            final Double aDouble = a.eval(mo, moSet);
            final Double bDouble = b.eval(mo, moSet);

            // The result is null only when both sides are null; a single null side counts as 0.
            // Example: 3.0 + null = 3.0, and null + null = null.
            if (aDouble == null && bDouble == null) {
                return null;
            }

            final double da = aDouble == null ? 0 : aDouble;
            final double db = bDouble == null ? 0 : bDouble;

            return da + db;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptSum(a, b);
        }

    }

    private static class DiffOperation implements Operation<Double> {

        private final Operation<Double> a;
        private final Operation<Double> b;

        private DiffOperation(Operation<Double> a, Operation<Double> b) {
            this.a = a;
            this.b = b;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            final Double aDouble = a.eval(mo, moSet);
            final Double bDouble = b.eval(mo, moSet);

            // Same rule as the sum: 5.0 - null = 5.0, null - 2.0 = -2.0, and null - null = null.
            if (aDouble == null && bDouble == null) {
                return null;
            }

            final double da = aDouble == null ? 0 : aDouble;
            final double db = bDouble == null ? 0 : bDouble;

            return da - db;
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptDiff(a, b);
        }

    }

    private static class MultOperation implements Operation<Double> {

        private final Operation<Double> a;
        private final Operation<Double> b;

        private MultOperation(Operation<Double> a, Operation<Double> b) {
            this.a = a;
            this.b = b;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            final Double aDouble = a.eval(mo, moSet);
            final Double bDouble = b.eval(mo, moSet);
            // Null handling is left to DoubleUtils.multiply, unlike sum and difference, which
            // treat one null side as zero here.
            return DoubleUtils.multiply(aDouble, bDouble);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptMult(a, b);
        }

    }

    private static class DivOperation implements Operation<Double> {

        private final Operation<Double> a;
        private final Operation<Double> b;

        private DivOperation(Operation<Double> a, Operation<Double> b) {
            this.a = a;
            this.b = b;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            final Double aDouble = a.eval(mo, moSet);
            final Double bDouble = b.eval(mo, moSet);

            // Null operands and a zero divisor are left to DoubleUtils.divide; this class adds no
            // checks of its own.
            return DoubleUtils.divide(aDouble, bDouble);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptDiv(a, b);
        }

    }

    private static class SqrtOperation implements Operation<Double> {

        private final Operation<Double> a;

        private SqrtOperation(Operation<Double> a) {
            this.a = a;
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            // Both sides are evaluated before any check, so each operand is computed even when the
            // other one is null.
            return DoubleUtils.sqrt(a.eval(mo, moSet));
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptSqrt(a);
        }

    }

    /**
     * Stands in for a field by the operation registered on its accessor; eval and visit both
     * delegate to it, so the stringified form is that operation's, not the field's name.
     */
    private static class OpsOperation implements Operation<Double> {

        @Nullable
        private final Operation<Double> operation;

        private OpsOperation(DoubleField field) {
            // Resolved eagerly, so a field without an accessor fails at construction through
            // getAccessor and never at evaluation.
            this.operation = getAccessor(field).getOperation();
        }

        @Nullable
        @Override
        public Double eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            return operation.eval(mo, moSet);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            operation.visit(visitor);
        }

    }

    private static class DefaultOpsOperation implements Operation<Double> {

        @Nullable
        private final Operation<Double> operation;
        private final Operation<Double> defaultOperation;

        private DefaultOpsOperation(DoubleField field, DoubleField defaultField) {
            this.operation = getAccessor(field).getOperation();
            this.defaultOperation = getAccessor(defaultField).getOperation();
        }

        @Override
        public Double eval(ManagedObject mo, ReadOnlyMoSet moSet) {
            // Both operations are fixed at construction. The default is evaluated only when the
            // primary result is rejected by DoubleUtils.isNaNOrNull.
            final Double value = operation.eval(mo, moSet);
            if (!DoubleUtils.isNaNOrNull(value)) {
                return value;
            }

            return defaultOperation.eval(mo, moSet);
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            visitor.acceptDefault(operation, defaultOperation);
        }

    }

    /**
     * Looks up the TableModels accessor for field and fails fast with InvalidCodeException naming
     * the type and field, pointing callers to Ops.value for fields without one.
     */
    private static TableModels.Accessor getAccessor(DoubleField field) throws InvalidCodeException {
        final TableModels.Accessor accessor = TableModels.getAccessor(field);
        if (accessor == null) {
            throw new InvalidCodeException("No accessor for table field = " + (field.getObjectType().getName() + "." + field.getName()) + " : use Ops.value() instead.");
        }
        return accessor;
    }

    /**
     * Evaluates a text expression whose variables are the non-key fields of tableType and, when
     * present, dynamicTableType. Each variable is named after a column, with spaces replaced by
     * underscores, and each value comes from that field's accessor.
     */
    public static class FormulaOperation implements Operation<Object> {

        @NotNull
        private final String formula;
        @NotNull
        private final ObjectType tableType;
        @Nullable
        private final ObjectType dynamicTableType;
        @Nullable
        private final MathExpressionParser.Expression expression;

        private FormulaOperation(@NotNull String formula, @NotNull ObjectType tableType, @Nullable ObjectType dynamicTableType) {
            this.formula = formula;
            this.tableType = tableType;
            this.dynamicTableType = dynamicTableType;
            // Parse failures are swallowed in precompileExpression, so a null expression is the
            // only mark of an invalid formula.
            expression = precompileExpression(formula);
        }

        @Nullable
        private MathExpressionParser.Expression precompileExpression(@NotNull String formula) {
            try {
                return MathExpressionParser.parse(formula);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        @Nullable
        public Object eval(@Nullable ManagedObject mo, @NotNull ReadOnlyMoSet moSet) {
            if (expression == null) {
                return null;
            }
            // Variables are filled on every eval from the current object, the table type's non-key
            // fields first and the dynamic type's after them.
            final MathExpressionParser.VariableSetter setter = expression.getVariableSetter();
            for (Field field : tableType.getFieldsWithoutKeyFields()) {
                fillParameters(mo, moSet, field, setter);
            }
            if (dynamicTableType != null) {
                for (Field field : dynamicTableType.getFieldsWithoutKeyFields()) {
                    fillParameters(mo, moSet, field, setter);
                }
            }

            // Evaluation errors are logged together with the expression and turned into a null
            // result, so a bad formula never throws to the caller.
            try {
                final Object result = expression.evaluate(setter);
                return result;
            } catch (Exception e) {
                log.error("An error occured while evaluating the expression: " + expression.toString(), e);
                return null;
            }
        }

        /**
         * Sets one variable from a field's accessor. A failure for that one field is caught,
         * logged and skipped, so the remaining variables are still filled.
         */
        private void fillParameters(final ManagedObject mo, final ReadOnlyMoSet moSet, final Field modelField, final MathExpressionParser.VariableSetter setter) {
            // Advanced formulas go through fillAdvancedParameters, which also feeds integer
            // fields.
            if (expression.isAdvancedFormula()) {
                fillAdvancedParameters(mo, moSet, modelField, setter);
                return;
            }

            try {
                // Double, string and boolean fields take the value of their accessor's operation;
                // integer fields get no variable on this path.
                if (modelField instanceof DoubleField || modelField instanceof StringField || modelField instanceof BooleanField) {
                    final TableModels.Accessor accessor = TableModels.getAccessor(modelField);
                    if (accessor != null) {
                        final Operation operation = accessor.getOperation();
                        // Skip the field whose accessor wraps this very formula.
                        if (!Objects.equals(operation, this)) {
                            // Example: a column named "Unit Price" becomes the variable
                            // Unit_Price.
                            setter.setVariableValue(modelField.getColumnName().replace(' ', '_'), operation.eval(mo, moSet), modelField);
                        }
                    }
                } else if (modelField instanceof DateField) {
                    final TableModels.Accessor accessor = TableModels.getAccessor(modelField);
                    if (accessor != null) {
                        // Date fields are read according to the accessor's kind. Simple, joined
                        // and dynamic accessors supply a Date, while link and operator accessors
                        // throw, and the catch below logs that.
                        accessor.safeVisit(new TableModels.AccessorVisitor() {

                            @Override
                            public void acceptSimple(@NotNull SimpleAccessor simpleAccessor) {
                                // Simple accessors read from mo alone; the cast assumes the stored
                                // value is a Date.
                                final Date value = (Date) simpleAccessor.getValueOf(mo);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptSimpleLinkWithDefaultStringifier(@NotNull SimpleLinkDefaultNameAccessor simpleLinkDefaultNameAccessor) {
                                throw new InvalidCodeException("String accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptSimpleLink(@NotNull SimpleLinkAccessor simpleLinkAccessor) {
                                throw new InvalidCodeException("String accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptJoinedSimpleKey(@NotNull JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
                                // Joined accessors need moSet to reach the linked object holding
                                // the date.
                                final Date value = (Date) joinedSimpleKeyAccessor.getValueOf(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptJoinedMultipleKey(@NotNull JoinedMultipleKeyAccessor multipleKeyAccessor) {
                                final Date value = (Date) multipleKeyAccessor.getValueOf(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptOperator(@NotNull OperatorAccessor operatorAccessor) {
                                throw new InvalidCodeException("Double accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptProviderBasedAccessor(@NotNull ProviderBasedAccessor providerBasedAccessor) {
                                // A provider accessor is tolerated only when its operation equals
                                // NULL, and then no variable is set.
                                if (!NULL.equals(providerBasedAccessor.getOperation())) {
                                    throw new InvalidCodeException("Double accessor. Can not be used as Date");
                                }
                            }

                            @Override
                            public void acceptDynamic(@NotNull DynamicAccessor dynamicAccessor) {
                                final Date value = (Date) dynamicAccessor.getValue(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            private void setVariableValue(Date value, Field modelField) {
                                // A null date leaves the variable unset instead of passing null to
                                // the setter.
                                if (value != null) {
                                    setter.setVariableValue(getParameterName(), value, modelField);
                                }
                            }

                            private String getParameterName() {
                                return modelField.getColumnName().replace(' ', '_');
                            }

                        });
                    }
                }

            } catch (Exception e) {
                // Only the exception's message is logged; the field name is not included.
                log.error(e.getMessage(), e);
            }
        }

        /**
         * Same as fillParameters, except that integer fields also become variables; date handling
         * is identical.
         */
        private void fillAdvancedParameters(final ManagedObject mo, final ReadOnlyMoSet moSet, final Field modelField, final MathExpressionParser.VariableSetter setter) {
            try {
                if (modelField instanceof DoubleField || modelField instanceof StringField || modelField instanceof IntegerField || modelField instanceof BooleanField) {
                    final TableModels.Accessor accessor = TableModels.getAccessor(modelField);
                    if (accessor != null) {
                        final Operation operation = accessor.getOperation();
                        // Skip the field whose accessor wraps this very formula.
                        if (!Objects.equals(operation, this)) {
                            // Example: the integer column "Item Count" is set as Item_Count, which
                            // the simple path would leave unset.
                            setter.setVariableValue(modelField.getColumnName().replace(' ', '_'), operation.eval(mo, moSet), modelField);
                        }
                    }
                } else if (modelField instanceof DateField) {
                    final TableModels.Accessor accessor = TableModels.getAccessor(modelField);
                    if (accessor != null) {
                        accessor.safeVisit(new TableModels.AccessorVisitor() {

                            @Override
                            public void acceptSimple(@NotNull SimpleAccessor simpleAccessor) {
                                final Date value = (Date) simpleAccessor.getValueOf(mo);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptSimpleLinkWithDefaultStringifier(@NotNull SimpleLinkDefaultNameAccessor simpleLinkDefaultNameAccessor) {
                                throw new InvalidCodeException("String accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptSimpleLink(@NotNull SimpleLinkAccessor simpleLinkAccessor) {
                                throw new InvalidCodeException("String accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptJoinedSimpleKey(@NotNull JoinedSimpleKeyAccessor joinedSimpleKeyAccessor) {
                                final Date value = (Date) joinedSimpleKeyAccessor.getValueOf(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptJoinedMultipleKey(@NotNull JoinedMultipleKeyAccessor multipleKeyAccessor) {
                                final Date value = (Date) multipleKeyAccessor.getValueOf(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            @Override
                            public void acceptOperator(@NotNull OperatorAccessor operatorAccessor) {
                                throw new InvalidCodeException("Double accessor. Can not be used as Date");
                            }

                            @Override
                            public void acceptProviderBasedAccessor(@NotNull ProviderBasedAccessor providerBasedAccessor) {
                                if (!NULL.equals(providerBasedAccessor.getOperation())) {
                                    throw new InvalidCodeException("Double accessor. Can not be used as Date");
                                }
                            }

                            @Override
                            public void acceptDynamic(@NotNull DynamicAccessor dynamicAccessor) {
                                final Date value = (Date) dynamicAccessor.getValue(mo, moSet);
                                setVariableValue(value, modelField);
                            }

                            private void setVariableValue(Date value, Field modelField) {
                                if (value != null) {
                                    setter.setVariableValue(getParameterName(), value, modelField);
                                }
                            }

                            private String getParameterName() {
                                return modelField.getColumnName().replace(' ', '_');
                            }

                        });
                    }
                }

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        @Override
        public void visit(@NotNull OperationVisitor visitor) {
            // Prints the raw formula text in parentheses, not its parsed form.
            visitor.acceptFormula(formula);
        }

        @SuppressWarnings("unused")
		public boolean isValidFormula() {
            return expression != null;
        }

    }
}
