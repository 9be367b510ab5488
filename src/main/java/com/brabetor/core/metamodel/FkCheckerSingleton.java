/*
 * Holds one process-wide FkChecker, starting as FkChecker.CHECKER. Replacing it clears the
 * outgoing checker first, while the incoming one keeps whatever state it has.
 */
package com.brabetor.core.metamodel;

public class FkCheckerSingleton {

    private static FkChecker currentChecker = FkChecker.CHECKER;

    public static FkChecker getCurrentChecker() {
        return currentChecker;
    }
    
    public static void setCurrentChecker(final FkChecker currentChecker) {
        clearCurrentChecker();
        FkCheckerSingleton.currentChecker = currentChecker;
    }

    public static void clearCurrentChecker() {
        currentChecker.clear();
    }

}
