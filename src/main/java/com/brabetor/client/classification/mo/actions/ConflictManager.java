/*
 * Conflict checks on classification mos: runCheck evaluates an mo against a set, then hasConflict,
 * hasErrors and the display methods report or show the result per mo key.
 */
package com.brabetor.client.classification.mo.actions;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;

public interface ConflictManager {
	boolean hasConflict(Integer moKey);
	void runCheck(ManagedObject moComputedId, MoSet moSet);
	boolean hasErrors();
	void displayError(Integer moKey);
	void displayNoError();
	
	ConflictManager NULL = new ConflictManager() {

        public boolean hasConflict(Integer moKey) {
            return false;
        }

        public void runCheck(ManagedObject moComputedId, MoSet moSet) {
            //nothing
        }

        public boolean hasErrors() {
            return false;
        }

        public void displayError(Integer moKey) {
            //nothing
        }

        public void displayNoError() {
            //nothing
        }
	};

}
