package com.brabetor.di.engine;

/**
 * This exception is a special startup exception for the data import engine:
 * on startup, the import engine wants to stop the process, usually because
 * an error occured. If this end process is recognised as being already logged
 * elsewhere, the signaling of this logging has to be made using this exception
 * type.
 */
public class AlreadyLoggedException extends Exception {

}
