/*
 * Defines the contract every filter operator follows and holds the built-in operators as shared
 * anonymous singletons. countOperands tells the editor how many values to collect.
 * displayOperationAndOperands turns those values into readable text, starting with the operator's
 * symbol or localized label. dump writes the operator, its field and its operands into an
 * XmlFilterChange. The wrapper classes in this package delegate to one of these constants and add
 * their own step before dumping; since no constant overrides equals, the constants compare by
 * identity.
 */
package com.brabetor.gui.mo.filter.filteroperation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIResource;
import com.brabetor.gui.mo.filter.XmlFilterChange;
import com.brabetor.gui.mo.filter.constraintfactory.ConstraintFactory;

public interface FilterOperation {

    /**
     * Returns how many operand values the operator takes: 0, 1 or 2 for the fixed-size operators
     * here, and -1 for IN and NOT_IN, which take a list of any length.
     */
    int countOperands();

    /**
     * Builds display text from the editor's string values; the one- and two-operand
     * implementations index editorValues directly without a length check, so callers must pass at
     * least countOperands values.
     */
    String displayOperationAndOperands(String... editorValues);

    /**
     * Writes this operator into filterChange using the field and operands held by the constraint.
     */
    void dump(XmlFilterChange filterChange, ConstraintFactory constraint);

    /**
     * Shows text only when the first editor value is "true" in any letter case; an input of "TRUE"
     * gives a space, the localized group-by label, "=" and "true". The dump forwards the whole
     * operand array, even though countOperands is 0.
     */
    FilterOperation GROUP_BY = new FilterOperation() {

        @Override
        public String toString() {
            return "";
        }

        @Override
        public int countOperands() {
            return 0;
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            // An empty argument list yields empty text rather than an index error.
            if (editorValues.length == 0) {
                return "";
            }
            String value = editorValues[0];
            if (StringUtils.isNotEmpty(value) && !"null".equals(value) && "true".equalsIgnoreCase(value)) {
                return " " + ATRResource.getString("stringifier.groupBy") + "=" + value.toLowerCase();
            } else {
                return "";
            }
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            Object[] operands = constraint.getOperands();
            filterChange.addGroupByOperation(constraint.getField(), operands);
        }
    };

    /**
     * Has no operator symbol; it shows any non-empty first value except the literal text "null",
     * as the localized floor label followed by "=" and the value.
     */
    FilterOperation CHANGE = new FilterOperation() {

        @Override
        public String toString() {
            return "";
        }

        @Override
        public int countOperands() {
            return 0;
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            if (editorValues.length == 0) {
                return "";
            }
            String value = editorValues[0];
            if (StringUtils.isNotEmpty(value) && !"null".equals(value)) {
                return " " + ATRResource.getString("stringifier.floor") + "=" + value;
            } else {
                return "";
            }
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            Object[] operands = constraint.getOperands();
            // Only the first operand is dumped, and an empty operand array passes null instead, so
            // this operator accepts a constraint with no operands.
            Object operand = null;
            if (operands.length > 0) {
                operand = operands[0];
            }
            filterChange.addChangeOperation(constraint.getField(), operand);
        }
    };

    /**
     * Shows as " = " plus the first value, so an editor value of 5 gives " = 5". Its dump passes
     * the first operand and the constraint's isBenchmarkFromPtfCharac flag, as every comparison
     * operator below does.
     */
    FilterOperation EQUALS = new FilterOperation() {

        @Override
        public String toString() {
            return " = ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            // Requires at least one operand; an empty operand array raises
            // ArrayIndexOutOfBoundsException.
            filterChange.addEquals(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    FilterOperation NOT_EQUALS = new FilterOperation() {

        @Override
        public String toString() {
            return " \u2260 ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addNotEquals(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * GREATER is inclusive and shows the ≥ sign, while STRICTLY_GREATER shows > and dumps through
     * addStrictlyGreater instead of addGreater.
     */
    FilterOperation GREATER = new FilterOperation() {

        @Override
        public String toString() {
            return " \u2265 ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addGreater(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    FilterOperation STRICTLY_GREATER = new FilterOperation() {

        @Override
        public String toString() {
            return " > ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addStrictlyGreater(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * LESSER is inclusive with ≤ and STRICTLY_LESSER exclusive with <, mirroring the greater pair.
     */
    FilterOperation LESSER = new FilterOperation() {

        @Override
        public String toString() {
            return " \u2264 ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addLesser(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    FilterOperation STRICTLY_LESSER = new FilterOperation() {

        @Override
        public String toString() {
            return " < ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addStrictlyLesser(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * The label is a localized GUI string padded with spaces and is looked up on each toString
     * call rather than stored.
     */
    FilterOperation LIKE = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.contains") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addLike(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }

        @Override
        public int countOperands() {
            return 1;
        }
    };

    FilterOperation NOT_LIKE = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.not.contains") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addNotLike(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }

        @Override
        public int countOperands() {
            return 1;
        }
    };

    /**
     * Takes no operands: the display text is just the padded label, and the dump passes only the
     * field and the benchmark flag.
     */
    FilterOperation IS_NULL = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.null") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return this.toString();
        }

        @Override
        public int countOperands() {
            return 0;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addIsNull(constraint.getField(), constraint.isBenchmarkFromPtfCharac());
        }
    };

    FilterOperation IS_NOT_NULL = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.not.null") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return this.toString();
        }

        @Override
        public int countOperands() {
            return 0;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addIsNotNull(constraint.getField(), constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * Needs two editor values and two operands. For values 1 and 10 the text is the padded between
     * label, then 1, the localized "and" label, then 10.
     */
    FilterOperation BETWEEN = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.between") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return " " + GUIResource.getGuiString("filter.text.between") + " " + editorValues[0] + " " + GUIResource.getGuiString("filter.and") + " " + editorValues[1];
        }

        @Override
        public int countOperands() {
            return 2;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            // Reads operands[0] and operands[1], so fewer than two operands raise an index error.
            filterChange
                    .addBetween(constraint.getField(), constraint.getOperands()[0], constraint.getOperands()[1], constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * Shows its padded localized label followed by the first value and dumps that single operand
     * through addDateIs.
     */
    FilterOperation DATE_IS = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.dateIs") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return " " + GUIResource.getGuiString("filter.text.dateIs") + " " + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addDateIs(constraint.getField(), constraint.getOperands()[0],constraint.isBenchmarkFromPtfCharac());
        }
    };

    FilterOperation IN_AGGREAGATED = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.inAggregated") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + editorValues[0];
        }

        @Override
        public int countOperands() {
            return 1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addInAggregated(constraint.getField(), constraint.getOperands()[0], constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * Accepts any number of values: for editor values a, b and c the text is the padded label
     * followed by "(a, b, c)", and the full operand array is dumped.
     */
    FilterOperation IN = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.in") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + "(" + String.join(", ", editorValues) + ")";
        }

        @Override
        public int countOperands() {
            // -1 marks a variable operand count rather than a fixed one.
            return -1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addIn(constraint.getField(), constraint.getOperands(), constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * Uses the same variable-count handling as IN, dumped through addNotIn.
     */
    FilterOperation NOT_IN = new FilterOperation() {

        @Override
        public String toString() {
            return " " + GUIResource.getGuiString("filter.text.not.in") + " ";
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return toString() + "(" + String.join(", ", editorValues) + ")";
        }

        @Override
        public int countOperands() {
            return -1;
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            filterChange.addNotIn(constraint.getField(), constraint.getOperands(), constraint.isBenchmarkFromPtfCharac());
        }
    };

    /**
     * Always displays nothing and dumps the field with the whole operand array, so editor values
     * never reach the text.
     */
    FilterOperation MULTI_SOURCES = new FilterOperation() {

        @Override
        public String toString() {
            return "";
        }

        @Override
        public int countOperands() {
            return 0;
        }

        @Override
        public String displayOperationAndOperands(String... editorValues) {
            return "";
        }

        @Override
        public void dump(XmlFilterChange filterChange, ConstraintFactory constraint) {
            Object[] operands = constraint.getOperands();
            filterChange.addMultiSourcesOperation(constraint.getField(), operands);
        }
    };

}
