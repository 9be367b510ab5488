/*
 * Contract for a compiled boolean filter evaluated over named string values, with a NULL instance
 * that rejects everything.
 */
package com.brabetor.di.formats;

import com.brabetor.di.followup.FollowupHandler;

public interface ExpertFilter extends Formula {
    /**
     * Returned when no filter expression is given or it fails to compile; it ignores parameters,
     * has no column variables and accepts no line.
     */
    ExpertFilter NULL = new ExpertFilter() {
        public void setParam(String field, String message) {
        }

        public boolean accept(FollowupHandler messageHandler) {
            return false;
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

    boolean accept(FollowupHandler followupHandler);

    boolean isColumnVariable(String varName);

    /**
     * Implementations turn a COL_n name into a position and may throw NumberFormatException when
     * the suffix is not a number.
     */
    Integer getColumnPosition(String varName) throws NumberFormatException;

}
