/*
 * Read side shared by the aggregators: getValue returns the result gathered so far.
 */
package com.brabetor.core.util.aggregator;

public interface Aggregator {

    Double getValue();

}
