/*
 * String predicate, with NO_FILTER accepting every value and FALSE rejecting every value.
 */
package com.brabetor.di.formats;

public interface Filter {
    Filter NO_FILTER = value -> true;
    public static final Filter FALSE = value -> false;

    boolean accept(String value);

}
