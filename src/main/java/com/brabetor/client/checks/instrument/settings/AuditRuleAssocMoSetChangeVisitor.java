/*
 * Builds audit records for association rows, each linking a template to a rule, that are created
 * or deleted in a change set. The visitor is first run over a change set: visitCreate and
 * visitDelete collect the keys of rows whose type matches the rule link field's owning type, and
 * visitUpdate does nothing. getAuditMos then turns each collected key into an audit ManagedObject,
 * using getStringifiedValue to render the rule and createAuditMo to fill and truncate the audit
 * fields. The Builder is the public way to get an instance, because the constructor is
 * package-private.
 */
package com.brabetor.client.checks.instrument.settings;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.instrument.checks.InstrumentCheckTemplateRuleAssocXmlType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Audit de création/suppression d'une InstrumentCheckTemplateRule
 */
public class AuditRuleAssocMoSetChangeVisitor implements ChangeSetVisitor {

    /**
     * Keys of deleted association rows, kept in visit order and never cleared, so each later visit
     * pass adds to them.
     */
    private final List<Key> deleteKeyAudits = new ArrayList<>();
    /**
     * Keys of created association rows; they accumulate the same way as the deleted list.
     */
    private final List<Key> createAudits = new ArrayList<>();

    /**
     * Link from the association to the template; its value in a key becomes the audit entity id.
     */
    private final LinkField templateField;
    private final LinkField ruleField;

    /**
     * Constructor
     *
     * @param templateField le field vers le template
     * @param ruleField     le field vers la règle
     */
    AuditRuleAssocMoSetChangeVisitor(final LinkField templateField, final LinkField ruleField) {
        this.templateField = templateField;
        this.ruleField = ruleField;
    }

    @Override
    public void visitCreate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) throws Exception {
        // Only rows of the association type are kept; changes to any other type in the same change
        // set are ignored.
        if (moKey.getObjectType().equals(ruleField.getObjectType())) {
            createAudits.add(moKey);
        }
    }

    /**
     * Updates produce no audit record; only creations and deletions do.
     */
    @Override
    public void visitUpdate(final Key moKey, final FieldValueSet fieldValues, final int changeCount) throws Exception {

    }

    @Override
    public void visitDelete(final Key moKey) throws Exception {
        if (moKey.getObjectType().equals(ruleField.getObjectType())) {
            deleteKeyAudits.add(moKey);
        }
    }

    /**
     * @param moSet    le moset correspondant
     * @param moAccess l'access correspondant
     * @return les mo d'audit
     */
    List<ManagedObject> getAuditMos(final MoSet moSet, final MoAccess moAccess) {
        final List<ManagedObject> auditMos = new ArrayList<>();
        // Creations are handled before deletions, so the returned list holds all create audits
        // first.
        for (final Key moKey : createAudits) {
            // Both ids are read from the key itself, so the row's field values are not needed
            // here.
            final Integer ruleId = moKey.getValue(ruleField);
            final Integer templateId = moKey.getValue(templateField);
            final String stringifiedNewValue = getStringifiedValue(ruleId, moKey, moSet);
            // For a creation, the old value is the localized create label and the new value is the
            // rendered rule. The entity type id is fixed, and the field name is the display name
            // of the association type.
            final ManagedObject auditMo = createAuditMo(ATRResource.getString("format.audit.create"), stringifiedNewValue, moAccess, templateId, 107, moAccess.getDescriptionHandler().getName(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE));
            auditMos.add(auditMo);
        }
        for (final Key moKey : deleteKeyAudits) {
            final Integer ruleId = moKey.getValue(ruleField);
            final Integer templateId = moKey.getValue(templateField);
            final String stringifiedNewValue = getStringifiedValue(ruleId, moKey, moSet);
            // A deletion swaps the pair: the rendered rule goes in the old value and the localized
            // delete label goes in the new value.
            final ManagedObject auditMo = createAuditMo(stringifiedNewValue, ATRResource.getString("format.audit.delete"), moAccess, templateId, 107, moAccess.getDescriptionHandler().getName(InstrumentCheckTemplateRuleAssocXmlType.INSTANCE));
            auditMos.add(auditMo);

        }

        return auditMos;
    }

    private ManagedObject createAuditMo(final String oldValue, final String newValue, final MoAccess moAccess, final Integer entityId,
                                        final int entityTypeId, final String fieldName) {
        // Each call reserves one fresh audit id, so every audit record gets its own id, even when
        // several records share a template.
        final Integer nextId = moAccess.getNextId(AuditType.INSTANCE, 1);
        int maxLengthDesc;
        String newVal = newValue;
        String oldVal = oldValue;
        // Each value is cut to its own audit column's maximum length. For example, with a maximum
        // of 50, a 60-character value keeps its first 50 characters, while null passes through
        // unchanged.
        maxLengthDesc = AuditLinkedType.NEW_VALUE.getMaxLength();
        if (newVal != null && newVal.length() > maxLengthDesc) {
            newVal = newVal.substring(0, maxLengthDesc);
        }
        maxLengthDesc = AuditLinkedType.OLD_VALUE.getMaxLength();
        if (oldVal != null && oldVal.length() > maxLengthDesc) {
            oldVal = oldVal.substring(0, maxLengthDesc);
        }

        // The modification date is the time of this call, and the user is the current user of the
        // access.
        return ManagedObjectBuilder.init(AuditType.INSTANCE)
                .set(AuditType.ID, nextId)
                .set(AuditType.ENTITY_ID, entityId)
                .set(AuditType.ENTITY_TYPE_ID, entityTypeId)
                .set(AuditType.FIELD_NAME, fieldName)
                .set(AuditType.MODIF_DATE, new Date())
                .set(AuditType.TECH_USER_ID, moAccess.getUserId())
                .set(AuditType.OLD_VALUE, oldVal)
                .set(AuditType.NEW_VALUE, newVal)
                .getMo();
    }

    /**
     * Renders the rule for an association key by copying the audited object, replacing its rule
     * link with value, and formatting the copy.
     */
    private String getStringifiedValue(final Object value, final Key moKey, final ReadOnlyMoSet moSet) {
        // By default, the link stringifier formats the association through its rule link and hands
        // the rule's own text to the target type's stringifier.
        final MoStringifier targetMoStringifier = TypeStringifiers.getStringifier(ruleField.getTargetType());
        MoStringifier moLinkStringifier = new MoLinkStringifier(ruleField, targetMoStringifier);
        ManagedObject auditedMo = moSet.findMo(moKey);
        // When the association itself is not in the set, the rule object is looked up by its id
        // instead and formatted directly with the target stringifier.
        if (auditedMo == null) {
            auditedMo = moSet.findMo(KeyBuilder.createSingle(ruleField.getTargetType(), moKey.getValue(ruleField)));
            moLinkStringifier = targetMoStringifier;
        }

        final ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(auditedMo.getObjectType());

        final Collection<Field> fields = auditedMo.getObjectType().getFields();
        // The copy keeps every field of the audited object except the rule link, which is set from
        // value.
        for (final Field field : fields) {
            if (!Objects.equals(field, ruleField)) {
                managedObjectBuilder.set(field, auditedMo.get(field));
            } else {
                managedObjectBuilder.set(ruleField, (Integer) value);
            }
        }

        return moLinkStringifier.toString(managedObjectBuilder.getMo(), moSet);
    }

    /**
     * Pattern Builder.
     */
    public static class Builder {

        private final LinkField parentField;
        private final LinkField entityField;

        private Builder(final LinkField parentField, final LinkField entityField) {
            this.parentField = parentField;
            this.entityField = entityField;
        }

        /**
         * @param parentField le field vers le template
         * @param entityField le field vers la règle
         * @return le Builder
         */
        public static Builder init(final LinkField parentField, final LinkField entityField) {
            // Takes the template link first and the rule link second, matching the constructor's
            // order.
            return new Builder(parentField, entityField);
        }

        /**
         * @return AuditRuleAssocMoSetChangeVisitor
         */
        public AuditRuleAssocMoSetChangeVisitor get() {
            // Each call returns a new visitor with empty create and delete lists.
            return new AuditRuleAssocMoSetChangeVisitor(parentField, entityField);
        }
    }
}
