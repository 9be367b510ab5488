/*
 * Answers whether a managed object has errors or warnings; NULL answers false to both for any
 * object.
 */
package com.brabetor.core.mo.checks;

import com.brabetor.core.mo.ManagedObject;

public interface MoStatusProvider {

    public static final MoStatusProvider NULL = new MoStatusProvider() {
        
        @Override
        public boolean hasErrors(ManagedObject mo) {
            return false;
        }
        
        @Override
        public boolean hasWarnings(ManagedObject mo) {
            return false;
        }
    };
    
    boolean hasErrors(ManagedObject mo);
    
    boolean hasWarnings(ManagedObject mo);
    
}
