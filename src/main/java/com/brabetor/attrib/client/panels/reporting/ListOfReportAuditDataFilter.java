/*
 * Loads report audits with their details, variable names, variable values and fusion associations,
 * then narrows the details to those the current user may see. The filter entry points query each
 * related type, joined back to the audit constraint, and then run the private filter. That filter
 * checks each detail's variable values against the list-of-value objects bound to the template
 * variables of the audit's generation, and keeps fusion details only when all their intermediate
 * documents were kept. Results stay in fields so that resetMoSet can later push them into a MoSet.
 * findAuditHistoryMos, which getAuditMos runs before its query, fills the history id sets read by
 * the hasAudit lookups.
 */
package com.brabetor.attrib.client.panels.reporting;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.reporting.audit.RepAuditDetailsType;
import com.brabetor.metamodel.reporting.audit.RepAuditFileHistoryType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableNameType;
import com.brabetor.metamodel.reporting.audit.RepAuditVariableValueType;
import com.brabetor.metamodel.reporting.generation.RepFusionAuditAssocType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.reporting.generation.book.RepBookDocumentType;
import com.brabetor.metamodel.reporting.template.RepListOfValueType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.tech.TechEntityType;
import com.brabetor.metamodel.tech.TechUserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold the state of the last filter call, so resetMoSet and the history lookups give
 * meaningful answers only after filter or getAuditMos has run.
 */
public class ListOfReportAuditDataFilter {

    /**
     * Filled by initGenerationAndLovPath with one entry per matching template variable, so the
     * same object can appear several times; the whole list is passed to LOVUtils.init.
     */
    private final List<ManagedObject> listOfValueMos = new ArrayList<ManagedObject>();

    /**
     * Per generation id, maps a template variable name to its list-of-value object;
     * acceptAuditDetails finds an audit's map through generationIdByAuditId.
     */
    private final Map<Integer, HashMap<Object, ManagedObject>> lovMapByGenerationId = new HashMap<Integer, HashMap<Object, ManagedObject>>();

    /**
     * Audit id to generation id, filled from the loaded audits.
     */
    private final HashMap<Integer, Integer> generationIdByAuditId = new HashMap<Integer, Integer>();

    /**
     * Distinct generation ids of the loaded audits, replaced by a new set on each
     * initGenerationAndAuditPath call.
     */
    private Set<Integer> generationIds;

    private final MoAccess moAccess;

    private List<ManagedObject> auditMos;

    private List<ManagedObject> fusionMos;

    private List<ManagedObject> auditDetailsMos;

    private List<ManagedObject> variableNameMos;

    private List<ManagedObject> variableValueMos;

    /**
     * Read once at construction; getUserTechEntityId queries this user on every filter run.
     */
    private final Integer userId;

    /**
     * Ids of audit details that have at least one file-history row, replaced wholesale by
     * findAuditHistoryMos.
     */
    private Set<Integer> auditDetailsWithHistoryIds = Collections.emptySet();

    /**
     * Ids of audits that own at least one detail with file history.
     */
    private Set<Integer> auditWithHistoryIds = Collections.emptySet();

    public ListOfReportAuditDataFilter(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.userId = moAccess.getUserId();
    }

    /**
     * Adds a condition on the single audit id to the constraint and filters with the supplied
     * audits. The variable value, variable name, details and fusion association types of the MoSet
     * are then reset from the combined result.
     */
    public void reset(Constraint auditConstraint, List<ManagedObject> auditMos, Integer auditId, MoSet moSet) {
        Constraint constraintWithAuditId = Constraints.and(auditConstraint, Constraints.equal(RepAuditType.ID, auditId));
        List<ManagedObject> mos = filter(constraintWithAuditId, auditMos);

        moSet.reset(new ObjectType[]{RepAuditVariableValueType.INSTANCE, RepAuditVariableNameType.INSTANCE, RepAuditDetailsType.INSTANCE, RepFusionAuditAssocType.INSTANCE},
                mos);
    }

    public List<ManagedObject> filter(Constraint auditConstraint) {
        return filter(auditConstraint, null);
    }

    /**
     * When auditMos is null the audits are queried, which also refreshes the history id sets;
     * otherwise the given list is used as is and the history sets keep their previous contents.
     */
    private List<ManagedObject> filter(Constraint auditConstraint, List<ManagedObject> auditMos) {
        if (auditMos == null) {
            this.auditMos = getAuditMos(auditConstraint);
        } else {
            this.auditMos = auditMos;
        }

        // Each query joins its type back to RepAuditType through equality constraints, so
        // auditConstraint, written on audit fields, selects the related rows; fusion associations
        // reach the audit through the fusion document's detail row.
        fusionMos = moAccess.startQuery(RepFusionAuditAssocType.INSTANCE,
                Constraints.and(Constraints.equal(RepFusionAuditAssocType.FUSION_DOCUMENT_ID, RepAuditDetailsType.ID),
                        Constraints.equal(RepAuditDetailsType.AUDIT_ID, RepAuditType.ID),
                        auditConstraint)).selectAll().execute();

        auditDetailsMos = moAccess.startQuery(RepAuditDetailsType.INSTANCE,
                Constraints.and(Constraints.equal(RepAuditDetailsType.AUDIT_ID, RepAuditType.ID), auditConstraint)).selectAll().execute();

        variableNameMos = moAccess.startQuery(RepAuditVariableNameType.INSTANCE,
                Constraints.and(Constraints.equal(RepAuditVariableNameType.AUDIT_ID, RepAuditType.ID), auditConstraint)).selectAll().execute();

        variableValueMos = moAccess.startQuery(RepAuditVariableValueType.INSTANCE,
                Constraints.and(Constraints.equal(RepAuditVariableValueType.AUDIT_DETAILS_ID, RepAuditDetailsType.ID),
                        Constraints.equal(RepAuditDetailsType.AUDIT_ID, RepAuditType.ID), auditConstraint)).selectAll().execute();

        // Must come after the four queries, because the detail filter reads the variable names,
        // values and fusion associations just loaded.
        auditDetailsMos = filter();

        // The result lists audits, filtered details, variable names, variable values and fusion
        // associations in that order; names, values and associations are not narrowed to the kept
        // details.
        ArrayList<ManagedObject> result = new ArrayList<ManagedObject>(this.auditMos);
        result.addAll(auditDetailsMos);
        result.addAll(variableNameMos);
        result.addAll(variableValueMos);
        result.addAll(fusionMos);
        return result;
    }

    /**
     * Computes the history id sets for the same constraint before returning the matching audits.
     */
    public List<ManagedObject> getAuditMos(Constraint auditConstraint) {
        findAuditHistoryMos(auditConstraint);
        return moAccess.startQuery(RepAuditType.INSTANCE, auditConstraint).selectAll().execute();
    }

    public boolean hasAuditHistory(Integer auditId) {
        return auditWithHistoryIds.contains(auditId);
    }

    public boolean hasAuditDetailHistory(Integer auditDetailId) {
        return auditDetailsWithHistoryIds.contains(auditDetailId);
    }

    public void updateAuditDetailsWithHistoryList(Integer auditDetailsId) {
        if (!auditDetailsWithHistoryIds.contains(auditDetailsId)) {
            auditDetailsWithHistoryIds.add(auditDetailsId);
        }
    }

    public void updateAuditHistory(Integer auditId) {
        if (!auditWithHistoryIds.contains(auditId)) {
            auditWithHistoryIds.add(auditId);
        }
    }

    /**
     * Runs two queries: the id and audit id pairs of the details of the constrained audits, then
     * the distinct detail ids that have file history. Matching the pairs against those ids gives
     * the audits with history. Example: details 5 (audit 1) and 6 (audit 2), with history only on
     * 6, give details {6} and audits {2}.
     */
    public void findAuditHistoryMos(Constraint auditMoConstraint) {
        Constraint repAuditDetailConstraint = Constraints.and(Constraints.equal(RepAuditDetailsType.AUDIT_ID, RepAuditType.ID), auditMoConstraint);
        MoList auditDetailsForHistoryMos = moAccess.startQuery(RepAuditDetailsType.INSTANCE,
                repAuditDetailConstraint).
                select(RepAuditDetailsType.AUDIT_ID).
                select(RepAuditDetailsType.ID).
                execute();
        auditDetailsWithHistoryIds = moAccess.startQuery(RepAuditFileHistoryType.INSTANCE,
                Constraints.and(Constraints.equal(RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID, RepAuditDetailsType.ID),
                        repAuditDetailConstraint)).
                select(RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID).
                execute().
                getUniqueValues(RepAuditFileHistoryType.REP_AUDIT_DETAILS_ID);
        auditWithHistoryIds = auditDetailsForHistoryMos.filter(new InMoFilter(RepAuditDetailsType.ID, auditDetailsWithHistoryIds)).
                getUniqueValues(RepAuditDetailsType.AUDIT_ID);
    }

    /**
     * Resets one object type at a time, each from the list stored by the last filter call.
     */
    public void resetMoSet(MoSet moSet) {
        moSet.reset(new ObjectType[]{RepAuditType.INSTANCE}, auditMos);
        moSet.reset(new ObjectType[]{RepAuditDetailsType.INSTANCE}, auditDetailsMos);
        moSet.reset(new ObjectType[]{RepAuditVariableNameType.INSTANCE}, variableNameMos);
        moSet.reset(new ObjectType[]{RepAuditVariableValueType.INSTANCE}, variableValueMos);
        moSet.reset(new ObjectType[]{RepFusionAuditAssocType.INSTANCE}, fusionMos);
    }

    /**
     * Returns details in their original query order. It keeps ordinary details whose variable
     * values pass the list-of-value checks, external details, and fusion details whose
     * intermediate documents all survived.
     */
    private List<ManagedObject> filter() {
        Integer ttyId = getUserTechEntityId();
        // Users of this tech entity get every detail unfiltered, and the generation and
        // list-of-value maps are not built.
        if (TechEntityType.BRABETOR_SECURED_ENTITY_ID.equals(ttyId)) {
            return auditDetailsMos;
        }

        Map<Integer, ManagedObject> filteredMos = new HashMap<Integer, ManagedObject>();

        // Order matters: the list-of-value path iterates the generation ids collected from the
        // audits.
        initGenerationAndAuditPath(auditMos);
        initGenerationAndLovPath();

        LOVUtils lovUtils = LOVUtils.init(listOfValueMos, moAccess, false, new HashMap<>());

        // Ids are captured before filtering so that the output can follow query order instead of
        // HashMap order.
        List<Integer> sortedIds = MoUtils.getValues(auditDetailsMos, RepAuditDetailsType.ID);

        // The first pass settles the non-fusion details, so the second pass can look up
        // intermediate documents by id in filteredMos.
        for (ManagedObject auditDetailsMo : auditDetailsMos) {
            if (!isFusionAuditDetail(auditDetailsMo) && !isExternalAuditDetail(auditDetailsMo)) {
                if (acceptAuditDetails(auditDetailsMo, lovUtils, variableNameMos, variableValueMos)) {
                    filteredMos.put(auditDetailsMo.get(RepAuditDetailsType.ID), auditDetailsMo);
                }
            }
            // External details are kept without value checks, though the fusion pass may still
            // remove them.
            if (isExternalAuditDetail(auditDetailsMo)) {
                filteredMos.put(auditDetailsMo.get(RepAuditDetailsType.ID), auditDetailsMo);
            }
        }

        // A fusion detail is kept only if every association points to a kept detail; otherwise its
        // intermediate documents are removed as well. Example: fusion 10 with intermediates 3 and
        // 4, where only 3 passed, drops 10 and also removes 3. A fusion detail with no
        // associations is kept.
        for (ManagedObject auditDetailsMo : auditDetailsMos) {
            if (isFusionAuditDetail(auditDetailsMo)) {
                List<ManagedObject> assocMos = MoUtils.filter(fusionMos, RepFusionAuditAssocType.FUSION_DOCUMENT_ID,
                        auditDetailsMo.get(RepAuditDetailsType.ID));
                boolean allOk = true;
                for (ManagedObject assocMo : assocMos) {
                    if (!filteredMos.keySet().contains(assocMo.get(RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID))) {
                        allOk = false;
                        break;
                    }
                }

                if (allOk) {
                    filteredMos.put(auditDetailsMo.get(RepAuditDetailsType.ID), auditDetailsMo);
                } else {
                    for (ManagedObject assocMo : assocMos) {
                        filteredMos.remove(assocMo.get(RepFusionAuditAssocType.INTERMEDIATE_DOCUMENT_ID));
                    }
                }
            }
        }

        // Rebuilds in sortedIds order, skipping rejected ids.
        ArrayList<ManagedObject> arrayList = new ArrayList<ManagedObject>();
        for (Integer auditDetailId : sortedIds) {
            if (filteredMos.keySet().contains(auditDetailId)) {
                arrayList.add(filteredMos.get(auditDetailId));
            }
        }

        return arrayList;
    }

    /**
     * A detail with no values is accepted, and values whose variable name has no list of values in
     * the generation are not checked; any value that isAllowedValue rejects makes the whole detail
     * fail.
     */
    private boolean acceptAuditDetails(ManagedObject auditDetailsMo, LOVUtils lovUtils, List<ManagedObject> variableNameMos, List<ManagedObject> variableValueMos) {
        Integer auditId = auditDetailsMo.get(RepAuditDetailsType.AUDIT_ID);
        Integer auditDetailsId = auditDetailsMo.get(RepAuditDetailsType.ID);

        Integer generationId = generationIdByAuditId.get(auditId);

        Map<Object, ManagedObject> lovMoByVariableName = lovMapByGenerationId.get(generationId);

        List<ManagedObject> auditVariableNameMos = MoUtils.filter(variableNameMos, RepAuditVariableNameType.AUDIT_ID, auditId);
        List<ManagedObject> auditVariableValuesMos = MoUtils.filter(variableValueMos, RepAuditVariableValueType.AUDIT_DETAILS_ID, auditDetailsId);

        boolean allAllowedValue = true;
        // The loop condition stops at the first disallowed value.
        for (Iterator<ManagedObject> iterator = auditVariableValuesMos.iterator(); iterator.hasNext() && allAllowedValue; ) {
            ManagedObject auditVariableValuesMo = iterator.next();

            String value = auditVariableValuesMo.get(RepAuditVariableValueType.VARIABLE_VALUE);
            ManagedObject auditVariableNameMo = getAuditVariableNameMo(auditVariableValuesMo, auditVariableNameMos);
            ManagedObject lovMo = lovMoByVariableName.get(auditVariableNameMo.get(RepAuditVariableNameType.VARIABLE_NAME));
            if (lovMo != null) {
                allAllowedValue = lovUtils.isAllowedValue(lovMo.get(RepListOfValueType.ID), value);
            }
        }

        return allAllowedValue;
    }

    private boolean isExternalAuditDetail(ManagedObject auditDetailsMo) {
        return Boolean.TRUE.equals(auditDetailsMo.get(RepAuditDetailsType.IS_EXTERNAL_DOCUMENT));
    }

    /**
     * Fusion details are those whose TYPE equals 2, compared through IntegerUtils.
     */
    private boolean isFusionAuditDetail(ManagedObject auditDetailsMo) {
        return IntegerUtils.equals(2, auditDetailsMo.get(RepAuditDetailsType.TYPE));
    }

    /**
     * Selects only the entity column of the current user and reads the first row, so that user
     * must exist.
     */
    private Integer getUserTechEntityId() {
        List<ManagedObject> user = moAccess.startQuery(TechUserType.INSTANCE, Constraints.equal(TechUserType.ID, userId)).
                select(TechUserType.TECH_USER_ENTITY_ID).
                execute();
        ManagedObject techUser = user.get(0);
        return techUser.get(TechUserType.TECH_USER_ENTITY_ID);
    }

    /**
     * Linear search by id among the audit's variable names; if none matches, a RuntimeException
     * aborts the whole filter.
     */
    private ManagedObject getAuditVariableNameMo(ManagedObject auditVariableValuesMo, List<ManagedObject> auditVariableNameMos) {
        Integer variableNameId = auditVariableValuesMo.get(RepAuditVariableValueType.AUDIT_VAR_NAME_ID);
        for (ManagedObject auditVariableNameMo : auditVariableNameMos) {
            if (auditVariableNameMo.get(RepAuditVariableNameType.ID).equals(variableNameId)) {
                return auditVariableNameMo;
            }
        }
        throw new RuntimeException();
    }

    /**
     * All list-of-value rows are loaded once, then each generation gets its own name-to-list map
     * built from its template variables. A variable with no list id, or whose id matches no loaded
     * row, is left out; if two variables share a name, the later one wins.
     */
    private void initGenerationAndLovPath() {
        List<ManagedObject> allListOfValueMos = moAccess.startQuery(RepListOfValueType.INSTANCE).selectAll().execute();
        for (Integer generationId : generationIds) {
            List<ManagedObject> templateVariableMos = getTemplateVariableMos(generationId);
            HashMap<Object, ManagedObject> lovMoByVariableName = new HashMap<Object, ManagedObject>();
            this.lovMapByGenerationId.put(generationId, lovMoByVariableName);

            for (ManagedObject templateVariableMo : templateVariableMos) {
                Integer lovId = templateVariableMo.get(RepTemplateVariableType.LIST_OF_VALUE_ID);
                ManagedObject lovMo = getLovMo(lovId, allListOfValueMos);
                if (lovMo != null) {
                    lovMoByVariableName.put(templateVariableMo.get(RepTemplateVariableType.NAME), lovMo);
                    listOfValueMos.add(lovMo);
                }
            }
        }
    }

    private ManagedObject getLovMo(Integer lovId, List<ManagedObject> allListOfValueMos) {
        if (lovId == null) {
            return null;
        }

        for (ManagedObject lovMo : allListOfValueMos) {
            if (lovMo.get(RepListOfValueType.ID).equals(lovId)) {
                return lovMo;
            }
        }

        return null;
    }

    /**
     * The generation id is tried both as a standard generation and as a book id, and the template
     * variables from both joins are concatenated.
     */
    private List<ManagedObject> getTemplateVariableMos(Integer generationId) {
        List<ManagedObject> templateVariableFromStandardGenerationMos =
                moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                        Constraints.and(Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID),
                                Constraints.equal(RepTemplateType.ID, RepGenerationType.TEMPLATE_ID),
                                Constraints.equal(RepGenerationType.ID, generationId))).
                        selectAll().
                        execute();
        List<ManagedObject> templateVariableFromBookMos =
                moAccess.startQuery(RepTemplateVariableType.INSTANCE,
                        Constraints.and(Constraints.equal(RepTemplateVariableType.TEMPLATE_ID, RepTemplateType.ID),
                                Constraints.equal(RepTemplateType.ID, RepBookDocumentType.TEMPLATE_ID),
                                Constraints.equal(RepBookDocumentType.BOOK_ID, generationId))).
                        selectAll().
                        execute();
        List<ManagedObject> templateVariableMos = new ArrayList<ManagedObject>();
        templateVariableMos.addAll(templateVariableFromStandardGenerationMos);
        templateVariableMos.addAll(templateVariableFromBookMos);
        return templateVariableMos;
    }

    /**
     * Records each audit's generation id, both as a distinct set and keyed by audit id for lookup
     * per detail.
     */
    private void initGenerationAndAuditPath(Collection<ManagedObject> auditMos) {
        generationIds = new HashSet<Integer>();
        for (ManagedObject auditMo : auditMos) {
            generationIds.add(auditMo.get(RepAuditType.GENERATION_ID));
            generationIdByAuditId.put(auditMo.get(RepAuditType.ID), auditMo.get(RepAuditType.GENERATION_ID));
        }
    }


}
