/*
 * Static helpers shared by sequence pre-processors: one builds a per-entity execution object from
 * a group treatment object, and the other turns a firm id into a display name.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import org.jetbrains.annotations.NotNull;

public class SequencePreProcessorUtils {

    public static ManagedObject createInternalExecMo(Integer entityId, ManagedObject treatmentMo, LinkField entityIdField, LinkField groupIdField, int signatureId) {

        ObjectType internalTreatmentType = entityIdField.getObjectType();
        ObjectType groupTreatmentType = groupIdField.getObjectType();
        ManagedObjectBuilder builder = ManagedObjectBuilder.init(internalTreatmentType);

        // Copies each value whose field name also exists on the group type, so shared parameters
        // carry over; fields missing from the group type are not touched by this loop.
        for (Field field: internalTreatmentType.getFields()) {
            if (groupTreatmentType.hasField(field.getName())) {
                Field groupField = groupTreatmentType.getField(field.getName());
                builder.set(field, treatmentMo.get(groupField));
            }
        }

        // Set after the copy so the entity id overrides any value with the same name, and the
        // group link is cleared so the object stands for one entity.
        builder.set(entityIdField, entityId);
        builder.set(groupIdField, (Integer)null);

        // Set last so the signature id wins over any signature value copied from the group object.
        builder.set(TreatmentsUtils.getSignatureField(internalTreatmentType), signatureId);

        return builder.getMo();
    }

    @NotNull
    public static String getFirmName(Integer firmId) {
        // String concatenation turns a null id into the text null, and the ALL_FIRMS id is
        // replaced by All Firms.
        String firmName = ""+firmId;
        if (IntegerUtils.equals(GipsFirmType.ALL_FIRMS, firmId)) {
            firmName = "All Firms";
        }
        return firmName;
    }
}
