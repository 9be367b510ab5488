package com.brabetor.gui.filter;

import com.brabetor.gui.util.Predicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Predicate combining child predicates with a logical operator; subclasses evaluate it. It is
 * written as the children joined by the operator, in brackets: "(a && b)".
 */
public abstract class LogicalPredicate implements Predicate {

    protected final List<Predicate> _predicates = new ArrayList<>();
    private final String operator;

    protected LogicalPredicate(final String operator) {
        this.operator = operator;
    }

    public void addPredicate(final Predicate predicate) {
        _predicates.add(predicate);
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder("(");
        for (int i = 0; i < _predicates.size(); i++) {
            if (i > 0) {
                text.append(' ').append(operator).append(' ');
            }
            text.append(_predicates.get(i));
        }
        return text.append(')').toString();
    }
}
