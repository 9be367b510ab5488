/*
 * Runs paste or deletion steps that are passed in as functors taking a typology descriptor id and
 * a mo set.
 */
package com.brabetor.client.classification.mo.actions.copypaste;

import com.brabetor.core.mo.MoSet;

public interface ActionHandler {

	interface Functor {

		void run(Integer typoDescrId, MoSet moSet);
	}

	void runPaste(Functor functor);

	void runDeletion(Functor functor);

}
