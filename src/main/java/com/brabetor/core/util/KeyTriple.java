/*
 * Combines three values into one immutable key: equals compares them pairwise through
 * Utils.equals, where two nulls match, and hashCode mixes their three hashes so equal triples
 * always hash alike.
 */
package com.brabetor.core.util;

import java.io.Serializable;

/**
 * Immutable triple of values, usable as a map key: equality and hash code come from the three
 * values, any of which may be null.
 */
public class KeyTriple<F, S, T> implements Serializable {

    private final F first;
    private final S second;
    private final T third;

    public KeyTriple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    public T getThird() {
        return third;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass is never equal to a plain
        // KeyTriple.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KeyTriple<?, ?, ?> other = (KeyTriple<?, ?, ?>) obj;
        return Utils.equals(first, other.first) && Utils.equals(second, other.second)
                && Utils.equals(third, other.third);
    }

    @Override
    public int hashCode() {
        // A null value counts as 0; with hashes 1, 2 and 3 the result is 31 * (31 * 1 + 2) + 3 =
        // 1026.
        int result = first == null ? 0 : first.hashCode();
        result = 31 * result + (second == null ? 0 : second.hashCode());
        return 31 * result + (third == null ? 0 : third.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
