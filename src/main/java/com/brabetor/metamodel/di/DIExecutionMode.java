/*
 * Lists three execution modes, each carrying a key into the ATTRIB_TEXT resource bundle for its
 * label. safeValueOf turns a stored constant name back into a mode, with a fallback.
 */
package com.brabetor.metamodel.di;

import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

public enum DIExecutionMode implements EnumWithResourceKey {
    ONE_SESSION("diExecutionMode.oneSession"), //
    ONE_SESSION_MULTIPLE_THREAD("diExecutionMode.oneSessionMultipleThreads"), //
    MULTI_SESSIONS_CLUSTERED("diExecutionMode.multiSessionClustered");

    private final String key;

    DIExecutionMode(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
	this.key = key;
    }

    @Override
    public String getKey() {
	return key;
    }

    /**
     * Only exact constant names such as "MULTI_SESSIONS_CLUSTERED" map to their mode. Null, a
     * wrong case, or a resource key like "diExecutionMode.oneSession" all end in ONE_SESSION,
     * because valueOf throws and the catch returns the default.
     */
    public static DIExecutionMode safeValueOf(String value) {
	try {
           if (value == null) {
               return DIExecutionMode.ONE_SESSION;
           } else {
               return valueOf(value);
           }
	} catch (Exception ex) {
	    // if value is not in enum then force default value
	    return DIExecutionMode.ONE_SESSION;
	}
    }
}
