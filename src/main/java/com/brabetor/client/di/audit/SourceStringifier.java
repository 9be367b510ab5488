/*
 * Renders the source of an audit. A missing audit gives an empty string, and an aggregated-result
 * line gives a fixed resource text. Any other audit uses the handler's SOURCE_ID stringifier.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.di.audit.DIAuditType;

class SourceStringifier implements MoStringifier {

    private final MoDescriptionHandler descriptionHandler;

    SourceStringifier(MoDescriptionHandler aDescriptionHandler) {
        descriptionHandler = aDescriptionHandler;
    }

    /** {@inheritDoc} */
    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        if (mo == null) {
            // Returning empty rather than null keeps concatenating callers from printing "null".
            return "";
        }

        if (DIAuditType.AGGREGATED_LINE.equals(mo.get(DIAuditType.LINE_NUMBER))) {
            return ATRResource.getString("audit.aggregationResult");
        }

        final MoStringifier stringifier = descriptionHandler.getStringifier(DIAuditType.SOURCE_ID);
        return stringifier.toString(mo, moSet);
    }
}
