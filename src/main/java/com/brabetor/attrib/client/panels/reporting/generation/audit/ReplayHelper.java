/*
 * Copies an existing audit detail into a new audit for the given generation so the report can be
 * produced again. The new audit, its variable names, its detail rows, their variable values and,
 * for fusion details, the intermediate details and fusion associations are all built in one
 * temporary set. They are saved with a single applyChanges call. Variable names are copied first,
 * and their old-to-new id map is used to repoint every copied variable value. Each new object
 * takes its own id from moAccess.getNextId, requested in ascending order of source id.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableNameType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableValueType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsStatusType;
import com.brabetor.metamodel.reporting.audit.TAuditDetailsTypeType;
import com.brabetor.metamodel.reporting.generation.RepFusionAuditAssocType;
import com.brabetor.metamodel.typology.TStatusType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReplayHelper {

    private final Integer generationId;
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * Written to the STATUS_ID of every copied detail, replacing the source detail's status.
     */
    private static final Integer statusUndefinedId = -1;
    /**
     * A new audit starts out targeting one format and one delivery.
     */
    private static final Integer ONE_TARGET = 1;

    public ReplayHelper(Integer generationId, MoSet sourceMoSet, MoAccess moAccess) {
        this.generationId = generationId;
        this.moSet = sourceMoSet;
        this.moAccess = moAccess;

    }

    /**
     * Returns the id of the new top-level detail; nothing reaches the server until the final
     * applyChanges.
     */
    public Integer createNewAuditDetail(ManagedObject sourceAuditDetailMo) {

        MoSet tempMoSet = MoSetBuilder.init(moSet.getCurrentLocale()).getMoSet();
        // Reserved first because the copied details and variable names all point to the new audit.
        Integer repAuditId = moAccess.getNextId(RepAuditType.INSTANCE, 1);
        Map<Integer, Integer> mappingIds = createNewAudit(repAuditId, (Integer) sourceAuditDetailMo.get((Field) RepAuditDetailsType.AUDIT_ID), tempMoSet);
        Integer repAuditDetailsId;
        // TYPE decides whether intermediates must be copied as well; only DEFAULT_TYPE_ID details
        // are copied alone.
        if (TAuditDetailsTypeType.DEFAULT_TYPE_ID == ((Integer) sourceAuditDetailMo.get((Field) RepAuditDetailsType.TYPE)).intValue()) {
            //the original audit detail was not a fusion audit, we can skip this step
            repAuditDetailsId = createNewAuditDetail(tempMoSet, sourceAuditDetailMo, repAuditId, mappingIds);
        } else {
            //we need first to copy the fusion audit detail, then the intermediate ones,
            // then all the associations from the new fusion to the newly created intermediates

            repAuditDetailsId = createNewAuditDetail(tempMoSet, sourceAuditDetailMo, repAuditId, mappingIds);

            // Associations in which the source detail is the fusion document, one per
            // intermediate.
            List<ManagedObject> assocMos = moSet.getAll(RepFusionAuditAssocType.INSTANCE, new MoFieldFilter((Field) RepFusionAuditAssocType.FUSION_DOCUMENT_ID, sourceAuditDetailMo.get((Field) RepAuditDetailsType.ID)));
            // Sorting by intermediate id makes the copies receive new ids in the same order as the
            // originals.
            Collections.sort(assocMos, new MoFieldComparator((Field) RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID));
            //now, lets copy all intermediate
            Set<TemplateAndPageAndVariable> formats = new HashSet<>();
            for (ManagedObject assocMo : assocMos) {
                ManagedObject childAuditDetail = MoLinkUtils.findTargetMo(assocMo, RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID, moSet);

                //we want the number of audit details of type format, so only from the non external ones
                if (!(Boolean) childAuditDetail.get((Field) RepAuditDetailsType.IS_EXTERNAL_DOCUMENT)) {
                    formats.add(new TemplateAndPageAndVariable((Integer) childAuditDetail.get((Field) RepAuditDetailsType.TEMPLATE_ID), (Integer) childAuditDetail.get((Field) RepAuditDetailsType.VARIABLE_ID), (String) childAuditDetail.get((Field) RepAuditDetailsType.PAGE_NAME)));
                }
                Integer newChildAuditDetailId = createNewAuditDetail(tempMoSet, childAuditDetail, repAuditId, mappingIds);

                // External intermediates get the fusion-intermediate status, overriding the -1
                // that createNewAuditDetail wrote.
                if ((Boolean) childAuditDetail.get((Field) RepAuditDetailsType.IS_EXTERNAL_DOCUMENT)) {
                    Key newAuditDetailKey = KeyBuilder.createSingle(RepAuditDetailsType.INSTANCE, newChildAuditDetailId);
                    tempMoSet.update(newAuditDetailKey, (Field) RepAuditDetailsType.STATUS_ID, TAuditDetailsStatusType.FUSION_INTERMEDIATE_DOCUMENT_STATUS_ID);
                }
                //and a relation between them
                Key key = KeyBuilder.init(RepFusionAuditAssocType.INSTANCE).set((Field) RepFusionAuditAssocType.FUSION_DOCUMENT_ID, repAuditDetailsId).set((Field) RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID, newChildAuditDetailId).getKey();
                tempMoSet.create(key);
                // Carries over the association's remaining non-key fields from the source
                // association.
                copyNonKeyFields(tempMoSet, key, assocMo);
            }
            Key newAuditKey = KeyBuilder.createSingle(RepAuditType.INSTANCE, repAuditId);
            // Overrides the ONE_TARGET written by createNewAudit. Example: three non-external
            // intermediates that form two distinct entries give 1 + 2 = 3.
            tempMoSet.update(newAuditKey, (Field) RepAuditType.NUMBER_OF_TARGETED_FORMAT, 1 + formats.size());
        }
        // One save for everything built above, including the single-detail case.
        moAccess.applyChanges(tempMoSet, AuditCommentFunctor.DEFAULT, new ObjectType[0]);
        return repAuditDetailsId;
    }

    /**
     * Creates a copy of the detail under the new audit with an undefined status, along with copies
     * of its variable values.
     */
    private Integer createNewAuditDetail(MoSet tempMoSet, ManagedObject sourceAuditDetailMo, Integer repAuditId, Map<Integer, Integer> mappingIds) {
        Integer repAuditDetailsId = moAccess.getNextId(RepAuditDetailsType.INSTANCE, 1);
        Key newAuditDetailKey = KeyBuilder.createSingle(RepAuditDetailsType.INSTANCE, repAuditDetailsId);
        tempMoSet.create(newAuditDetailKey);
        copyNonKeyFields(tempMoSet, newAuditDetailKey, sourceAuditDetailMo);
        // Must follow copyNonKeyFields, which would otherwise leave the source's status and audit
        // id in place.
        tempMoSet.update(newAuditDetailKey, (Field) RepAuditDetailsType.STATUS_ID, statusUndefinedId);
        tempMoSet.update(newAuditDetailKey, (Field) RepAuditDetailsType.AUDIT_ID, repAuditId);
        copyVariableValues(sourceAuditDetailMo, tempMoSet, repAuditDetailsId, mappingIds);
        return repAuditDetailsId;
    }

    private void copyVariableValues(ManagedObject sourceAuditDetailMo, MoSet tempMoSet, Integer repAuditDetailsId, Map<Integer, Integer> mappingIds) {
        // Values are read from the source set by the source detail's id.
        List<ManagedObject> sourceVarValuesMos = moSet.getAll(RepAuditVariableValueType.INSTANCE, new MoFieldFilter((Field) RepAuditVariableValueType.AUDIT_DETAILS_ID, sourceAuditDetailMo.get((Field) RepAuditDetailsType.ID)));
        Collections.sort(sourceVarValuesMos, new MoFieldComparator((Field) RepAuditVariableValueType.ID));
        for (ManagedObject varMo : sourceVarValuesMos) {
            Integer varId = moAccess.getNextId(RepAuditVariableValueType.INSTANCE, 1);
            Key newKey = KeyBuilder.createSingle(RepAuditVariableValueType.INSTANCE, varId);
            tempMoSet.create(newKey);
            copyNonKeyFields(tempMoSet, newKey, varMo);
            tempMoSet.update(newKey, (Field) RepAuditVariableValueType.AUDIT_DETAILS_ID, repAuditDetailsId);
            // Points the copy at the new variable name through the map built by
            // createVariableNames.
            tempMoSet.update(newKey, (Field) RepAuditVariableValueType.AUDIT_VAR_NAME_ID, mappingIds.get(varMo.get((Field) RepAuditVariableValueType.AUDIT_VAR_NAME_ID)));
        }
    }

    /**
     * Copies every non-key field, foreign keys included, so callers overwrite the references that
     * must point to new objects. The parameter moSet here is the target set, not the field.
     */
    private void copyNonKeyFields(MoSet moSet, Key key, ManagedObject sourceMo) {
        for (Field field : sourceMo.getObjectType().getFieldsWithoutKeyFields()) {
            moSet.update(key, field, sourceMo.get(field));
        }
    }

    private Map<Integer, Integer> createNewAudit(Integer repAuditId, Integer oldRepAuditId, MoSet tempMoSet) {
        Key newAuditKey = KeyBuilder.createSingle(RepAuditType.INSTANCE, repAuditId);
        tempMoSet.create(newAuditKey);
        tempMoSet.update(newAuditKey, (Field) RepAuditType.START_DATE, new Date());
        tempMoSet.update(newAuditKey, (Field) RepAuditType.GENERATION_ID, generationId);
        // Status id is read from the MO_TO_BE_STARTED typology object.
        tempMoSet.update(newAuditKey, (Field) RepAuditType.STATUS_ID, (Integer) TStatusType.MO_TO_BE_STARTED.get((Field) TStatusType.ID));
        tempMoSet.update(newAuditKey, (Field) RepAuditType.NUMBER_OF_TARGETED_FORMAT, ONE_TARGET);
        tempMoSet.update(newAuditKey, (Field) RepAuditType.NUMBER_OF_TARGETED_DELIVERY, ONE_TARGET);
        // Processed counters start at zero for the replay.
        tempMoSet.update(newAuditKey, (Field) RepAuditType.NUMBER_OF_PROCESSED_FORMAT, 0);
        tempMoSet.update(newAuditKey, (Field) RepAuditType.NUMBER_OF_PROCESSED_DELIVERY, 0);
        tempMoSet.update(newAuditKey, (Field) RepAuditType.USER_ID, moAccess.getUserId());
        // Variable names are copied last, and the old-to-new id map is returned for
        // copyVariableValues.
        return createVariableNames(oldRepAuditId, tempMoSet, repAuditId);
    }

    private Map<Integer, Integer> createVariableNames(Integer oldRepAuditId, MoSet tempMoSet, Integer repAuditId) {

        // Maps old variable-name ids to new ones. Example: old ids 7 and 9, with getNextId
        // returning 100 then 101, give {7→100, 9→101}.
        HashMap<Integer, Integer> result = new HashMap<>();

        List<ManagedObject> variableNameMos = moSet.getAll(RepAuditVariableNameType.INSTANCE, new MoFieldFilter((Field) RepAuditVariableNameType.AUDIT_ID, oldRepAuditId));
        // Sorted by id so new ids are requested in source order.
        Collections.sort(variableNameMos, new MoFieldComparator((Field) RepAuditVariableNameType.ID));
        for (ManagedObject variableNameMo : variableNameMos) {
            Integer varId = moAccess.getNextId(RepAuditVariableNameType.INSTANCE, 1);
            Key newKey = KeyBuilder.createSingle(RepAuditVariableNameType.INSTANCE, varId);
            tempMoSet.create(newKey);
            copyNonKeyFields(tempMoSet, newKey, variableNameMo);
            tempMoSet.update(newKey, (Field) RepAuditVariableNameType.AUDIT_ID, repAuditId);
            result.put((Integer) variableNameMo.get((Field) RepAuditVariableNameType.ID), varId);
        }
        return result;
    }

}
