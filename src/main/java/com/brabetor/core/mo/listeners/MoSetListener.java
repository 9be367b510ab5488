package com.brabetor.core.mo.listeners;

/**
 * Empty interface for listening to MoSet events. Cannot be instantiated, an implementation of any MoXXXListener interface must be provided instead.
 */
public interface MoSetListener {

}
