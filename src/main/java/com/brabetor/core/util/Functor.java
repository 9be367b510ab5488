/*
 * A no-argument action that may throw checked exceptions; NULL does nothing.
 */
package com.brabetor.core.util;

@FunctionalInterface
public interface Functor {
    
    Functor NULL = () -> {};
	
	public void run() throws Exception;
	
}
