/*
 * Single-method contract returning a date for maturity.
 */
package com.brabetor.model;

import java.util.Date;

public interface DynamicTypology {
    public abstract Date getDateForMaturity();
}
