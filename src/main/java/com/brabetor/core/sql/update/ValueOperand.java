/*
 * Operand that returns the fixed value given at construction.
 */
package com.brabetor.core.sql.update;

class ValueOperand<T> implements UpdateOperand<T> {
  private final T value;

  ValueOperand(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

}
