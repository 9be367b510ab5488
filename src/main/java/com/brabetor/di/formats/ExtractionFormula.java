/*
 * Contract for a compiled formula that derives a new string value from named string values; its
 * NULL instance returns the current value unchanged.
 */
package com.brabetor.di.formats;

import com.brabetor.di.followup.FollowupHandler;

public interface ExtractionFormula extends Formula {
    /**
     * Returned when no extraction formula is given or it fails to compile, so transform leaves
     * every value as it was.
     */
    ExtractionFormula NULL = new ExtractionFormula() {
        public void setParam(String field, String message) {
        }

        public String transform(String currentValue, FollowupHandler messageHandler) {
            return currentValue;
        }

        public String[] getParams() {
            return new String[0];
        }

        @Override
        public void visit(FormulaVisitor visitor) {
            visitor.visit(this);
        }

        @Override
        public boolean isColumnVariable(String varName) {
            return false;
        }

        @Override
        public Integer getColumnPosition(String varName) {
            return null;
        }
    };

    void setParam(String field, String message);

    /**
     * Implementations fall back to currentValue when evaluation fails, so a value is kept rather
     * than lost.
     */
    String transform(String currentValue, FollowupHandler followupHandler);

    boolean isColumnVariable(String varName);

    Integer getColumnPosition(String varName);

}
