/*
 * Returns a new in-memory context on each call; they all share that context's static node tree, so
 * bindings persist across calls.
 */
package com.brabetor.core.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

@Deprecated
public class LocalContextFactory implements InitialContextFactory {

    @Override
    public Context getInitialContext(Hashtable environment) throws NamingException {
	return new LocalContext();
    }

}
