/*
 * A Functor whose isCommit reports whether its run saved the change.
 */
package com.brabetor.attrib.client.panels.revaluation;

import com.brabetor.core.util.Functor;

public interface ApplyFunctor extends Functor {
	boolean isCommit();
}
