/*
 * Source-only annotation carrying a required free-text comment on the marked code.
 */
package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ModularisationCodeReview {
	String comment();
}
