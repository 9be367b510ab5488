package com.brabetor.client.framemanager.genericframefunctor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotates the method that should be used to determine the frame name
 * <p>
 * Its parameters must be annotated with {@link FrameParameter} that map to {@link com.brabetor.core.metamodel.ObjectType} fields
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FrameName {

}
