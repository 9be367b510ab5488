/*
 * Builds the in-memory set of managed objects needed to show the audit trail of one record or of
 * its parent entity. Both entry points turn a row filter into a constraint and pass it to
 * loadData. loadData batches the audit rows with users, typology tables, cached and repository
 * data, and optionally the audited object and its audit comments. completeMoSet then reads the old
 * and new values of audited link columns and fetches the objects they point to, so stored ids can
 * be described. Only the mapping constraint can change after construction, and it must be set
 * before loadAuditedEntityData to take effect.
 */
package com.brabetor.client.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.LinkedTypesProvider;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.audit.AuditCommentAssocType;
import com.brabetor.metamodel.audit.AuditCommentType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.repository.DrimHandler;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.metamodel.typology.internaltypology.TAliveType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class AuditMoSetLoader {
    private final AuditInfo auditInfo;
    private final MoAccess moAccess;
    private final ObjectType objectType;
    private final Integer parentEntityId;
    private final Integer parentEntityTypeId;
    private final ObjectType auditType;
    private final Key key;
    /**
     * NULL_CONSTRAINT acts as "not set": getMappingConstraint then builds the filter from the key
     * mapping instead of using this value.
     */
    private Constraint mappingConstraint = Constraint.NULL_CONSTRAINT;
    private final boolean isWithAuditComment;

    AuditMoSetLoader(Key key, AuditInfo auditInfo, ObjectType auditType, ObjectType objectType,
                            Integer parentEntityId, Integer parentEntityTypeId, MoAccess moAccess) {
        this.auditInfo = auditInfo;
        this.moAccess = moAccess;
        // Read once here, so a later change on moAccess does not affect whether loadData fetches
        // audit comments.
        this.isWithAuditComment = moAccess.isWithAuditComment();
        this.objectType = objectType;
        this.parentEntityId = parentEntityId;
        this.parentEntityTypeId = parentEntityTypeId;
        this.auditType = auditType;
        this.key = key;
    }

    /**
     * Filters audit rows on the parent entity and entity-type columns named by AuditInfo, e.g.
     * entity field = 7 and type field = 3 for parentEntityId 7 and parentEntityTypeId 3.
     */
    MoSet loadParentData() {

        // Without a parent entity descriptor there are no columns to filter on, so the call fails
        // with InvalidCodeException before any query runs.
        if (auditInfo.getParentEntity() == null) {
            throw new InvalidCodeException("No parent entity set in AuditInfo for " + objectType.getName());
        }
        return loadData(Constraints.and(
            Constraints.equal(auditInfo.getParentEntity().getEntityField(), parentEntityId),
            Constraints.equal(auditInfo.getParentEntity().getEntityTypeField(), parentEntityTypeId)
        ));
    }

    MoSet loadAuditedEntityData() {
        return loadData(getMappingConstraint());
    }

    /**
     * Returns the constraint given to setMappingConstraint if any; otherwise ANDs one equality per
     * key-mapping field, each compared with the value AuditInfo extracts from the key for that
     * field. The built constraint is not stored, so it is rebuilt on each call.
     */
    private Constraint getMappingConstraint() {
        if (mappingConstraint != Constraint.NULL_CONSTRAINT) {
            return mappingConstraint;
        }

        List<Constraint> constraints = new ArrayList<>();
        for (Field field : auditInfo.getKeyMapping()) {
            constraints.add(Constraints.equal(field, auditInfo.getValue(key, field)));
        }
        return Constraints.and(constraints);
    }

    /**
     * Both queries reuse the audit-row constraint: the first loads association rows for this audit
     * id and audit type, the second loads the comments themselves by matching their COMMENT_ID
     * against the association's under the same filters.
     */
    private MoQuery[] getAuditCommentQueries(Constraint constraint) {
        MoQuery auditCommentAssocMoQuery = moAccess.startQuery(AuditCommentAssocType.INSTANCE,
                                                    Constraints.and(
                                                            Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                                            constraint,
                                                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                                                    .selectAll();
        MoQuery auditCommentMoQuery = moAccess.startQuery(AuditCommentType.INSTANCE,
                                                    Constraints.and(
                                                        Constraints.equal(AuditCommentType.COMMENT_ID, AuditCommentAssocType.COMMENT_ID),
                                                        Constraints.equal(AuditCommentAssocType.AUDIT_ID, auditInfo.getAuditId()),
                                                        constraint,
                                                        Constraints.equal(AuditCommentAssocType.AUDIT_TYPE_ID, auditInfo.getAuditTypeId())))
                                                .selectAll();
        return new MoQuery[] { auditCommentAssocMoQuery, auditCommentMoQuery };
    }

    /**
     * Everything goes into one builder in the moAccess locale: cached typology types and
     * inner-type initial objects first, then a single batch for the audit rows, all technical
     * users and the four generic typology tables.
     */
    private MoSet loadData(Constraint constraint) {
        LinkedTypesProvider typesProvider = LinkedTypesProvider.initialise(objectType, auditType)
                                                               .process(BrabetorTypesRepository.get());

        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        moSetBuilder.addAll(moAccess.getFromCache(typesProvider.getTypoTypes()))
                    .addAll(typesProvider.getInnerTypeInitialMos())
                    .addAll(moAccess.runQueries(
                                moAccess.startQuery(auditType,
                                        Constraints.and(
                                            Constraints.greaterThan(new ValueOperand(0, auditInfo.getAuditId())),
                                            constraint)
                                    ).selectAll(),
                                moAccess.startQuery(TechUserType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTypogenTypeType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTypogenTypeLgType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTypogenValueType.INSTANCE).selectAll(),
                                moAccess.startQuery(TTypogenValueLgType.INSTANCE).selectAll()));

        // The audited object itself is loaded only for a real key; with Key.NULL the set holds
        // audit data only.
        if (key != Key.NULL) {
            moSetBuilder.addAll(moAccess.runQueries(
                moAccess.startQuery(objectType, Constraints.getConstraintFromKey(key)).selectAll()));
        }

        if (isWithAuditComment) {
            moSetBuilder.addAll(moAccess.runQueries(getAuditCommentQueries(constraint)));
        }

        moSetBuilder.addAll(TAliveType.INSTANCE.getInitialMos())
                .addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioType.INSTANCE))
                .addAll(DrimHandler.loadDrimInformations(moAccess, PortfolioShareClassType.INSTANCE));

        MoSet moSet = moSetBuilder.getMoSet();
        // Technical users were queried in full and TAlive objects added from their initial set, so
        // both are dropped from the types completeMoSet resolves.
        Set<ObjectType> otherTypes = typesProvider.getOtherTypes();
        otherTypes.remove(TechUserType.INSTANCE);
        otherTypes.remove(TAliveType.INSTANCE);

        completeMoSet(otherTypes, moSet);
        return moSet;
    }

    /**
     * Gathers, per linked target type, the distinct non-empty old and new values recorded for that
     * link column, queries those targets by id and, when a language type exists, their
     * translations in the current locale, then hands the results to moSet.reset together with
     * otherTypes.
     */
    private void completeMoSet(Set<ObjectType> otherTypes, MoSet moSet) {
        MultiValuesHashMap<ObjectType, String> valuesByType = new MultiValuesHashMap<>();
        for (Field field : objectType.getFields()) {
            if (field instanceof LinkField) {
                ObjectType targetType = ((LinkField)field).getTargetType();
                if (otherTypes.contains(targetType)) {
                    // Audit rows whose field-name column equals this link's column name; a link
                    // column with old value "12" and new value "15" adds ids 12 and 15 to its
                    // target type.
                    MoList auditMos = moSet.find(auditType, auditInfo.getFieldName(), field.getColumnName());

                    for (ManagedObject auditMo : auditMos) {
                        try {
                            List<String> values = valuesByType.get(targetType);
                            String oldValue = auditMo.get(auditInfo.getOldValue());
                            // Empty and already collected values are skipped, so each id is
                            // queried once per type.
                            if (!StringUtils.isEmptyString(oldValue) && !values.contains(oldValue)) {
                                valuesByType.add(targetType, oldValue);
                            }
                            String newValue = auditMo.get(auditInfo.getNewValue());
                            if (!StringUtils.isEmptyString(newValue) && !values.contains(newValue)) {
                                valuesByType.add(targetType, newValue);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        // With no linked values there is nothing to resolve, so no query runs and moSet is left as
        // built.
        if (valuesByType.isEmpty()) {
            return;
        }

        List<MoQuery> queries = new ArrayList<>();
        for (Map.Entry<ObjectType, List<String>> entry : valuesByType.entries()) {
            ObjectType targetType = entry.getKey();
            Field keyField = targetType.getIdField();
            List<String> values = entry.getValue();
            for (String value : values) {
                // Values are parsed as integer ids; a non-numeric value makes parseInt throw
                // NumberFormatException out of this method.
                queries.add(moAccess.startQuery(targetType, Constraints.equal(keyField, Integer.parseInt(value))).selectAll());
            }
            ObjectType lgType = TypeStringifiers.getLgType(targetType);
            if (lgType != null) {
                for (String value: values) {
                    queries.add(moAccess.startQuery(lgType, getLgConstraint(targetType, lgType, value)).selectAll());
                }
            }
        }
        moSet.reset(otherTypes.toArray(new ObjectType[otherTypes.size()]),
                moAccess.runQueries(queries.toArray(new MoQuery[queries.size()])));
    }

    /**
     * ANDs one equality per key field of the language type: the link field pointing to targetType
     * gets the parsed id, every other key field gets the locale's language code. For a type keyed
     * by (value id, language) with value "42" and a French locale, that gives value id = 42 AND
     * language = "fr".
     */
    private Constraint getLgConstraint(ObjectType targetType, ObjectType lgType, String value) {
        List<Field> lgKeyFields = lgType.getKeyFields();
        Constraint constraint = null;
        for (Field lgField : lgKeyFields) {
            if (lgField instanceof LinkField && ((LinkField)lgField).getTargetType() == targetType) {
                constraint = Constraints.and(constraint, Constraints.equal(lgField, Integer.parseInt(value)));
            } else {
                constraint = Constraints.and(constraint, Constraints.equal(lgField, moAccess.getLocale().getLanguage()));
            }
        }
        return constraint;
    }

    /**
     * Replaces the key-derived filter used by loadAuditedEntityData; passing NULL_CONSTRAINT
     * brings the derivation back.
     */
    public void setMappingConstraint(Constraint mappingConstraint) {
        this.mappingConstraint = mappingConstraint;
    }
}
