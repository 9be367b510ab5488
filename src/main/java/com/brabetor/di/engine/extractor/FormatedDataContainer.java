/*
 * Sink for extracted rows: add each row, apply after each source, complete once.
 */
package com.brabetor.di.engine.extractor;

import com.brabetor.core.mo.ManagedObject;

public interface FormatedDataContainer {
  void add(ManagedObject formatedData) throws StopExtractingException;

  void apply();

  void complete();

  class StopExtractingException extends Exception {
  }
}
