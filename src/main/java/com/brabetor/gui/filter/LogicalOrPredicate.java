/*
 * Disjunction under the symbol "||" of the predicates held by LogicalPredicate: evaluate holds
 * when any one holds.
 */
package com.brabetor.gui.filter;

import com.brabetor.gui.util.Predicate;

import java.util.ArrayList;

public class LogicalOrPredicate extends LogicalPredicate {

    public LogicalOrPredicate() {
        super("||");
    }

    /**
     * Returns at the first true predicate; with no predicates the result is false.
     */
    public boolean evaluate(Object o) {
        for (Predicate p : (ArrayList<Predicate>) _predicates) {
            if (p.evaluate(o)) return true;
        }
        return false;
    }
}
