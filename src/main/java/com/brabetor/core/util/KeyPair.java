package com.brabetor.core.util;

import java.io.Serializable;

/**
 * Immutable pair of two values, usable as a map key: equality and hash code come from both values,
 * either of which may be null.
 */
public class KeyPair<F, S> implements Serializable {

    private final F first;
    private final S second;

    public KeyPair(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public S getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        KeyPair<?, ?> other = (KeyPair<?, ?>) obj;
        return Utils.equals(first, other.first) && Utils.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        int result = first == null ? 0 : first.hashCode();
        return 31 * result + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
