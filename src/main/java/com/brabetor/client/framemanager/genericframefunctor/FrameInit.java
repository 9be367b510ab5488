package com.brabetor.client.framemanager.genericframefunctor;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to annotate a JInternalFrame method which will be called after the creation of the frame
 * parameters must be annotated with {@link FrameParameter}
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface FrameInit {

    /**
     * Selects which init methods run: an empty qualifier matches every FrameInit method, otherwise
     * only methods whose qualifier equals the functor's init qualifier.
     */
    String qualifier() default "";
}
