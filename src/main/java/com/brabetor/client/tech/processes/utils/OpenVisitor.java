package com.brabetor.client.tech.processes.utils;

import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;

/**
 * An interface for classes that should open frames in visitor context.
 * <p>Open Visitor is a functor that given an action or a TreatmentDefinition, it knows
 * how to open the corresponding frame to get back the results.
 */
public interface OpenVisitor {

    /**
     * isSupported is false, so callers should not open frames through it. Access FULL applies only
     * to this no-op.
     */
    public static final OpenVisitor NULL = new OpenVisitor() {

        @Override
        public void open() throws Exception {
            //EMPTY
        }

        @Override
        public Access getAccess(MoAccess moAccess) {
            return Access.FULL;
        }

        @Override
        public boolean isSupported() {
            return false;
        }
    };

    /**
     * Opens the frame connected to this execution.
     * 
     * @throws Exception if anything bad happen.
     */
    void open() throws Exception;

    /**
     * False here indicate that no frame provider
     * registered for this treatment definition. true otherwise.
     * 
     * @return true if a frame provider is registered for this treatment definition.
     */
    boolean isSupported();

    /**
     * @return the access for this definition.
     */
    Access getAccess(MoAccess moAccess);
}
