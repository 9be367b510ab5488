/*
 * Three outcomes of a functional error, with a visitor to branch on them.
 */
package com.brabetor.di.engine.load.utils;

public enum FunctionalError {
    NONE, FATAL, BY_PASS;

    /**
     * Calls exactly one visitor method, the one matching the value; a null argument throws
     * NullPointerException from the switch.
     */
    public static void visit(FunctionalError functionalError, Visitor visitor) {
        switch (functionalError) {
            case BY_PASS:
                visitor.isByPass();
                break;
            case FATAL:
                visitor.isFatal();
                break;
            case NONE:
                visitor.isNone();
                break;
        }
    }

    public interface Visitor {
        void isNone();
        void isFatal();
        void isByPass();
    }
}
