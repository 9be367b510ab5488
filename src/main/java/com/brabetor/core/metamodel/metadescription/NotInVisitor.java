/*
 * Runtime-retained marker annotation with no members, allowed only on fields, so reflection can
 * test a field for it.
 */
package com.brabetor.core.metamodel.metadescription;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotInVisitor {

}
