package com.brabetor.core.metamodel.metadescription.annotation;

/**
 * Container the compiler builds when EQAAlgorithm is repeated on one element.
 */
public @interface EQAAlgorithmSteps {
	EQAAlgorithm[] value();
}
