/*
 * Marker annotation for types, kept only in source, so reflection and class files never see it.
 */
package com.brabetor.core.services;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.SOURCE)
public @interface NeedMigration {
}
