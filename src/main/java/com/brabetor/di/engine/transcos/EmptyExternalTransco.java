/*
 * Placeholder transco that never resolves a value: lookups return null, input fields are
 * TranscoInputsFields.NULL, and associations are discarded.
 */
package com.brabetor.di.engine.transcos;

import com.brabetor.di.engine.transcos.ExternalTranscoManager.ExternalTransco;

class EmptyExternalTransco implements ExternalTransco {
    private final String name;

    EmptyExternalTransco(final String name) {
        this.name = name;
    }

    @Override
    public Object getTranscodedValue(final TranscoExternalCode externalCode) {
        return null;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public TranscoInputsFields getInputFields() {
        return TranscoInputsFields.NULL;
    }

    /**
     * Nothing is stored, so later lookups for the same code still return null.
     */
    @Override
    public void setAssociation(final TranscoExternalCode externalCode, final Object transcodedValue) {

    }
}
