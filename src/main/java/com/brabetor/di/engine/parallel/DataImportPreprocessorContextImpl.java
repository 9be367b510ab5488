/*
 * Immutable pair of a SourceContext and a Message, read by resolve from the treatment's
 * preprocessor context field.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.message.Message;

public class DataImportPreprocessorContextImpl implements DataImportPreprocessorContext {

  private final SourceContext sourceContext;
  private final Message message;

  /**
   * Either value may be null; in resolve a non-null message takes precedence over the source
   * context.
   */
  public DataImportPreprocessorContextImpl(SourceContext sourceContext, Message message) {
    this.sourceContext = sourceContext;
    this.message = message;
  }

  @Override
  public SourceContext getSourceContext() {
    return sourceContext;
  }

  @Override
  public Message getMessage() {
    return message;
  }
}
