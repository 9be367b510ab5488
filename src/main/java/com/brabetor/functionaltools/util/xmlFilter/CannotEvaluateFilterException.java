package com.brabetor.functionaltools.util.xmlFilter;

/**
 * Thrown when the value needed by a filter cannot be evaluated; the filter then
 * rejects the entry.
 */
public class CannotEvaluateFilterException extends Exception {
}
