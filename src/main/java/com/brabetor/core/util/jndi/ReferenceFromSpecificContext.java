/*
 * Naming reference that carries, besides the class name passed to Reference, a target name and the
 * context it belongs to, both fixed at construction.
 */
package com.brabetor.core.util.jndi;

import javax.naming.Context;
import javax.naming.Reference;

public class ReferenceFromSpecificContext extends Reference {

    private final String targetName;
    private final Context targetContext;

    public ReferenceFromSpecificContext(String className, String targetName, Context c) {
	super(className);
	this.targetName = targetName;
	this.targetContext = c;
    }

    public String getTargetName() {
	return targetName;
    }

    public Context getTargetContext() {
	return targetContext;
    }
}
