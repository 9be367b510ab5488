package com.brabetor.checks.instrument.filters.xml.pattern.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an instrument check pattern of the static presence and consistency kind.
 * <p>Read at run time through {@code getClass().isAnnotationPresent(...)}, hence the RUNTIME
 * retention.</p>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StaticPresencePattern {
}
