/*
 * Resolves a multi-value external code to an internal code through two maps. One is built by
 * inverting the constructor's association-id map and gives external code to id; the other gives id
 * to internal code. Associations set at run time sit in a separate map that is checked first, and
 * they are only added for codes with no existing result.
 */
package com.brabetor.di.engine.transcos;

import java.util.HashMap;
import java.util.Map;

class MultipleKeyExternalTransco implements ExternalTranscoManager.ExternalTransco {
    private final String name;
    private final Map<Integer, Object> transcoInternalCodesByAssocId;
    /**
     * Lookup depends on the equality of TranscoExternalCode, since it is used as a HashMap key.
     */
    private final Map<TranscoExternalCode, Integer> assocIdByTranscoExternalCode = new HashMap<>();
    private final Map<TranscoExternalCode, Object> newCreatedAssoc = new HashMap<>();
    private final TranscoInputsFields inputFields;

    MultipleKeyExternalTransco(final TranscoInputsFields inputFields, final String name, final Map<Integer, TranscoExternalCode> transcoExternalCodesByAssocId, final Map<Integer, Object> transcoInternalCodesByAssocId) {
        this.inputFields = inputFields;
        this.name = name;
        this.transcoInternalCodesByAssocId = transcoInternalCodesByAssocId;

        // If two association ids share an equal external code, the one iterated last wins, and
        // HashMap iteration order is not fixed.
        for (final Map.Entry<Integer, TranscoExternalCode> entry : transcoExternalCodesByAssocId.entrySet()) {
            final Integer assocId = entry.getKey();
            final TranscoExternalCode externalCode = entry.getValue();
            this.assocIdByTranscoExternalCode.put(externalCode, assocId);
        }

    }

    @Override
    public Object getTranscodedValue(final TranscoExternalCode externalCode) {
        // Nulls are never stored here, because setAssociation rejects null values, so null means
        // the code was not added at run time.
        Object value = this.newCreatedAssoc.get(externalCode);
        if (value != null) {
            return value;
        }

        final Integer assocId = this.assocIdByTranscoExternalCode.get(externalCode);
        if (assocId == null) {
            return null;
        }
        return this.transcoInternalCodesByAssocId.get(assocId);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public TranscoInputsFields getInputFields() {
        return this.inputFields;
    }

    @Override
    public void setAssociation(final TranscoExternalCode externalCode, final Object transcodedValue) {
        // A null value or a null external code is ignored. A code that already resolves keeps its
        // original value rather than being overwritten.
        if (transcodedValue == null) {
            return;
        }

        if (externalCode.isNull()) {
            return;
        }

        final Object value = this.getTranscodedValue(externalCode);
        if (value == null) {
            this.newCreatedAssoc.put(externalCode, transcodedValue);
        }
    }
}
