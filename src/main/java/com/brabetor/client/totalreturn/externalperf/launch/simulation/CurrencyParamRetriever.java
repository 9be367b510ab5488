package com.brabetor.client.totalreturn.externalperf.launch.simulation;

/**
 * Interface of an object that retrieves the currency ids.
 */
public interface CurrencyParamRetriever {
    /**
     * Return currency ids.
     */
    int[] getCurrencyIds();
}
