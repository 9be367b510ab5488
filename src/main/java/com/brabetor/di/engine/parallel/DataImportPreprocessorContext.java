/*
 * Read by resolve: a non-null message stops resolution, otherwise the source context supplies sub
 * treatments.
 */
package com.brabetor.di.engine.parallel;

import com.brabetor.core.message.Message;
import com.brabetor.treatments.builder.PreprocessorContext;

public interface DataImportPreprocessorContext extends PreprocessorContext {

    SourceContext getSourceContext();

    Message getMessage();
}
