/*
 * Builds the text that shows which other audit an audit line links to. For a duplicated line it
 * joins the source of the duplicated audit with this line's own DUPLICATED_LINE_ID text. For an
 * aggregated line it gives the source of the aggregating audit. The labels and the duplicate-line
 * stringifier are read once from the description handler, in the constructor.
 */
package com.brabetor.client.di.audit;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.di.audit.DIAuditType;

class LinkedLineStringifier implements MoStringifier {

    private final String sourceName;
    private final String lineName;

    private final MoStringifier lineStringifier;

    private final MoDescriptionHandler descriptionHandler;

    LinkedLineStringifier(final MoDescriptionHandler aDescriptionHandler) {
        descriptionHandler = aDescriptionHandler;

        sourceName = descriptionHandler.getName(DIAuditType.SOURCE_ID);
        lineName = descriptionHandler.getName(DIAuditType.LINE_NUMBER);

        // Applied to the current audit, not the one it points to, so the line part describes this
        // audit's DUPLICATED_LINE_ID.
        lineStringifier = descriptionHandler.getStringifier(DIAuditType.DUPLICATED_LINE_ID);
    }

    @Override
    public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        if (mo == null) {
            return null;
        }

        final Integer lineNumber = mo.get(DIAuditType.LINE_NUMBER);
        // An audit whose line number equals the aggregated-line marker links to nothing, so it
        // gets no text.
        if (DIAuditType.AGGREGATED_LINE.equals(lineNumber)) {
            return null;
        }

        final Long duplicatedId = mo.get(DIAuditType.DUPLICATED_LINE_ID);
        if (duplicatedId != null) {
            final ManagedObject sourceAuditMo =
                    moSet.findMo(KeyBuilder.createSingle(DIAuditType.INSTANCE, duplicatedId));
            // If the audit is not in the set, only the id is shown. For example, duplicatedId 42
            // gives "Audit 42".
            if (sourceAuditMo == null) {
                return "Audit " + duplicatedId;
            }

            final MoStringifier sourceStringifier = descriptionHandler.getStringifier(DIAuditType.SOURCE_ID);
            return sourceName + ": " + sourceStringifier.toString(sourceAuditMo, moSet) + ", " + lineName + ": "
                    + lineStringifier.toString(mo, moSet);
        }

        // Reached only when there is no duplicate link, so the duplicate link takes precedence
        // over the aggregation link.
        final Long aggregateId = mo.get(DIAuditType.AGGREGATION_LINE_ID);
        if (aggregateId != null) {
            final ManagedObject sourceAuditMo =
                    moSet.findMo(KeyBuilder.createSingle(DIAuditType.INSTANCE, aggregateId));

            // Unlike the duplicate branch, there is no null check here, because SourceStringifier
            // returns an empty string for a missing audit.
            final MoStringifier sourceStringifier = new SourceStringifier(descriptionHandler);
            return sourceName + ": " + sourceStringifier.toString(sourceAuditMo, moSet);
        }

        // No marker and no link means the audit is not linked.
        return null;
    }
}
