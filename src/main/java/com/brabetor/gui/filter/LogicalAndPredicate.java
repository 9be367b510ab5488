/*
 * Conjunction under the symbol "&&" of the predicates held by LogicalPredicate: evaluate holds
 * only when every one holds.
 */
package com.brabetor.gui.filter;

import com.brabetor.gui.util.Predicate;

public class LogicalAndPredicate extends LogicalPredicate {

    public LogicalAndPredicate() {
        super("&&");
    }

    /**
     * Stops at the first false predicate; with no predicates the result is true.
     */
    public boolean evaluate(Object o) {
        for (Object _predicate : _predicates) {
            Predicate p = (Predicate) _predicate;
            if (!p.evaluate(o)) return false;
        }
        return true;
    }
}
