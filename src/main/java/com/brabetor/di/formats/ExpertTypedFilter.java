/*
 * Contract for a filter whose parameters take arbitrary objects instead of strings, with a NULL
 * instance that accepts nothing.
 */
package com.brabetor.di.formats;

import com.brabetor.di.followup.FollowupHandler;

public interface ExpertTypedFilter extends Formula {
    ExpertTypedFilter NULL = new ExpertTypedFilter() {
        public void setParam(String field, Object message) {
        }

        public boolean accept(FollowupHandler messageHandler) {
            return false;
        }

        public String[] getParams() {
            return new String[0];
        }

        // Unlike the other NULL formulas, this one does not call back the visitor.
        @Override
        public void visit(FormulaVisitor visitor) {
        }
};

    void setParam(String field, Object message);

    boolean accept(FollowupHandler messageHandler);

}
