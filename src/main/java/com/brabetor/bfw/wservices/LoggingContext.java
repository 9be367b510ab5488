/*
 * Static entry point for storing and removing logging keys (module, login, client, host) through
 * ApplicationThreadContext. The private constructor prevents instances.
 */
package com.brabetor.bfw.wservices;

import com.brabetor.core.util.ApplicationThreadContext;

public class LoggingContext {
    public static final String MODULE = "module";
    public static final String LOGIN = "login";
    public static final String CLIENT = "client";
    public static final String HOST = "host";

    private LoggingContext() {

    }

    public static void put(String key, String value) {
        ApplicationThreadContext.put(key, value);
    }

    public static void remove(String key) {
        ApplicationThreadContext.remove(key);
    }

}
