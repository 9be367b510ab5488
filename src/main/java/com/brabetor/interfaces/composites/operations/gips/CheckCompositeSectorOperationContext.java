/*
 * Asks for the GIPS sector check to run; it sends no arguments and ignores any result.
 */
package com.brabetor.interfaces.composites.operations.gips;

import com.brabetor.core.operations.AbstractMoOperationContext;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.operations.OperationConstants;

public class CheckCompositeSectorOperationContext extends AbstractMoOperationContext {

    public CheckCompositeSectorOperationContext(MoOperationErrorCallback moOperationErrorCallback) {
        super(OperationConstants.GIPS_CHECK_SECTORS, moOperationErrorCallback);
    }

    @Override
    protected byte[] getArgumentsImpl() throws Exception {
        // The request carries no parameters, so the payload is an empty array.
        return new byte[0];
    }

    @Override
    public void processOperationResult(byte[] bytes) {
    }
}
