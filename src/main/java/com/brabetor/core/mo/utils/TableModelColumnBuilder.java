package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.fields.DoubleField;

/**
 * Each method records its setting on the column's model field and returns the builder, so the
 * calls can be chained after a registerColumn variant.
 */
public interface TableModelColumnBuilder {

    /**
     * Set the swing model ID of the column if the column is displayed in a table.
     *
     * @param swingModelColumnId id of the column
     * @return column builder.
     */
    TableModelColumnBuilder setSwingModel(int swingModelColumnId);

    /**
     * Register on the column the different semantic tags to be used by the application.
     * @param tags tags to display
     * @return returns the builder for chaining purposes
     */
    TableModelColumnBuilder addTag(Tag... tags);

    /**
     * Register a header text provider to override the header provider of the column.
     * @param stringifier stringifier
     * @return returns the builder for chaining purposes
     */
    TableModelColumnBuilder registerHeaderStringifier(SimpleStringifier stringifier);

    /**
     * Register a tool tip stringifier.
     * @param field Number for which we want to display something different in the tool tip
     * @param stringifier Stringifier to use to display in the tool tip.
     * @return Column builder
     */
    TableModelColumnBuilder registerSpecificToolTipStringifier(DoubleField field, MoStringifier stringifier);

}
