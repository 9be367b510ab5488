/*
 * Three boolean options passed through to the chaining calculations.
 */
package com.brabetor.calculator.chaining;

public interface ChainingCalcOptions {
    boolean isBrinsonMethod();

    boolean isFilteredReturn();

    boolean isTurnoverEnabled();


}
