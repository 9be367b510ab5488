/*
 * Runtime-retained type marker that OpenFrameRepositoryImpl passes to reflection-based injection
 * when registering functors.
 */
package com.brabetor.client.framemanager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE })
public @interface FrameAgent {

}
