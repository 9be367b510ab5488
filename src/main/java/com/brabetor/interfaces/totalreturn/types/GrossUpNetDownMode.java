/*
 * Three ways of treating a missing fee, chosen by callers of ReturnService.computeReturns.
 */
package com.brabetor.interfaces.totalreturn.types;

public enum GrossUpNetDownMode {
    MISSING_FEE_IS_ZERO,
    MISSING_FEE_IS_RESTRICTIVE,
    MISSING_FEE_IS_IGNORED
}
