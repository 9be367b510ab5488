/*
 * Package-private static helpers that pass single- or multi-valued string conversion straight to
 * DataType; the private constructor blocks instantiation.
 */
package com.brabetor.client.dataextract.workflow;

import com.brabetor.interfaces.dataextract.model.DataType;

/**
 * Converts values to and from their string form.
 *
 */
final class ValueConverter {
  static String converToString(DataType dataType, Object value, boolean isMultiValues) {
    return DataType.converToString(dataType, value, isMultiValues);
  }

  static Object converToObject(DataType dataType, String value, boolean isMultiValues) {
    return DataType.converToObject(dataType, value, isMultiValues);
  }

  private ValueConverter() {
  }
}
