/*
 * Renders an Operation tree as readable text by visiting it. Each accept method appends one node's
 * form to the shared builder. Binary, square-root and default nodes render each child through the
 * static toString, which uses a fresh stringifier, so a child's text is built apart and then
 * appended whole. Fields print as the table name, a dot and the column name. Each side of an
 * arithmetic node is wrapped in parentheses, so nesting stays unambiguous without precedence
 * rules.
 */
package com.brabetor.core.mo.utils.operators;

import com.brabetor.core.metamodel.Field;

import org.jetbrains.annotations.NotNull;

public class OperationStringifier implements Operation.OperationVisitor {

    @NotNull
    private final StringBuilder builder = new StringBuilder();

    @NotNull
    public static String toString(@NotNull Operation operation) {
        OperationStringifier operationStringifier = new OperationStringifier();
        operation.visit(operationStringifier);
        return operationStringifier.builder.toString();
    }

    @Override
    public void acceptConstant(Object value) {
        // StringBuilder.append(Object) writes "null" for a null constant, so a null constant still
        // shows up in the text.
        builder.append(value);
    }

    @Override
    public void acceptValueOf(@NotNull Field field) {
        builder.append(stringifyField(field));
    }

    @Override
    public void acceptDefaultValueOf(@NotNull Field field, @NotNull Field defaultField) {
        builder.append(stringifyField(field)).append(" or ").append(stringifyField(defaultField));
    }

    @Override
    public void acceptDefault(@NotNull Operation ope, @NotNull Operation defaultOpe) {
        // Unlike the arithmetic forms, neither side is parenthesised, so a nested default inside
        // another default reads as a flat "x or y or z".
        builder.append(toString(ope)).append(" or ").append(toString(defaultOpe));
    }

    @Override
    public void acceptSum(@NotNull Operation a, @NotNull Operation b) {
        // Example: the sum of constants 2.0 and 3.0 renders as "(2.0) + (3.0)", and a sum nested
        // on the left gives "((2.0) + (3.0)) + (4.0)".
        builder.append("(").append(toString(a)).append(") + (").append(toString(b)).append(")");
    }

    @Override
    public void acceptDiff(@NotNull Operation a, @NotNull Operation b) {
        builder.append("(").append(toString(a)).append(") - (").append(toString(b)).append(")");
    }

    @Override
    public void acceptMult(@NotNull Operation a, @NotNull Operation b) {
        builder.append("(").append(toString(a)).append(") * (").append(toString(b)).append(")");
    }

    @Override
    public void acceptDiv(@NotNull Operation a, @NotNull Operation b) {
        builder.append("(").append(toString(a)).append(") / (").append(toString(b)).append(")");
    }

    @Override
    public void acceptSqrt(@NotNull Operation a) {
        builder.append("(").append(toString(a)).append(") ^ (1/2)");
    }

    @Override
    public void acceptFormula(String formula) {
        builder.append("(").append(formula).append(")");
    }

    @NotNull
    private String stringifyField(@NotNull Field field) {
        return field.getObjectType().getTableName() + '.' + field.getColumnName();
    }
}
