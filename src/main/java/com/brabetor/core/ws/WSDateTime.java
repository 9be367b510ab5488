package com.brabetor.core.ws;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * When this annotation is set on a Date attribute, the date will be transmitted
 * with a time field not set to 00:00:00.000, else the date will be transmitted
 * with a time field set to 00:00:00.000
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = ElementType.FIELD)
public @interface WSDateTime{
}
