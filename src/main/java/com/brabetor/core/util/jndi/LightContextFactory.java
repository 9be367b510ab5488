/*
 * Naming factory that lazily creates one root context, held in a static field, and returns that
 * same context for every environment. clearSingleton drops it so the next call builds a fresh one.
 */
package com.brabetor.core.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class LightContextFactory implements InitialContextFactory {
    private static LightContext rootContext;

    @Override
    public Context getInitialContext(Hashtable environment) throws NamingException {
	if (rootContext == null) {
	    rootContext = new LightContext();
	}
	return rootContext;
    }

    public static void clearSingleton() {
	rootContext = null;
    }
}
