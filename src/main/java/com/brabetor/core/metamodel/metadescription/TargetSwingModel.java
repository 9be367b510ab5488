/*
 * Runtime-retained annotation for types with one required string member, value. It has no default,
 * so every use must supply it.
 */
package com.brabetor.core.metamodel.metadescription;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface TargetSwingModel {
    String value();
}
