/*
 * Supplies the value bound for one column of an update.
 */
package com.brabetor.core.sql.update;

public interface UpdateOperand<T> {
  T getValue();
}
