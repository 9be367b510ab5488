/*
 * Runtime-retained marker annotation with no members, allowed only on types, so reflection can
 * check a class for it.
 */
package com.brabetor.core.metamodel.metadescription;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Screen {
}
