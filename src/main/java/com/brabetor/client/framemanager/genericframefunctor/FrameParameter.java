/*
 * Marks a constructor or method parameter with the name of the MO field whose value is passed in
 * for it.
 */
package com.brabetor.client.framemanager.genericframefunctor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FrameParameter {
    String value();
}
