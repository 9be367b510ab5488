/*
 * Describes whether a format can run in parallel, its execution mode and its preprocessor context;
 * NULL is the fallback returned when reading the format fails.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.metamodel.di.DIExecutionMode;

public interface ParallelRunInfo {

  boolean allowsParallelRuns();

  boolean isStreamOnSecurity();

  /**
   * Reports no parallel runs, not on security, ONE_SESSION and a null context, for which resolve
   * returns null.
   */
  ParallelRunInfo NULL = new ParallelRunInfo() {
    @Override
    public boolean allowsParallelRuns() {
      return false;
    }

    @Override
    public boolean isStreamOnSecurity() {
      return false;
    }

    @Override
    public DIExecutionMode getExecutionMode() {
      return DIExecutionMode.ONE_SESSION;
    }

    @Override
    public DataImportPreprocessorContext getPreprocessorContext() {
      return null;
    }
  };

  DIExecutionMode getExecutionMode();

  DataImportPreprocessorContext getPreprocessorContext();
}
