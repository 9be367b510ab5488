package com.telsaren.brabetor.bone.plugin.api.feature;

/**
 * The output logger which will be used by the Plugin()
 */
public interface PluginLogger {

    /**
     * Print informational message.<br/>
     * Start and Finish are usually use those calls
     */
    void info(String message);

    /**
     * Print warning message.<br/>
     * A warning should be used instead of an error if for example the target data doesn't exist
     */
    void warn(String message);

    /**
     * Print error message.<br/>
     * An error should be used for unexpected error like a failed assertion or a Connection problem
     */
    void error(String message);

}
