/*
 * Marker type for a preprocessor context that can be serialized.
 */
package com.brabetor.treatments.builder;

import java.io.Serializable;

public interface PreprocessorContext extends Serializable {

}
