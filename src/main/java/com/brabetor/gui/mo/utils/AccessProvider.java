package com.brabetor.gui.mo.utils;

import com.brabetor.core.rights.Access;

/**
 * Gives the access of the current user to what a component or an action opens.
 */
@FunctionalInterface
public interface AccessProvider {

    Access getAccess();
}
