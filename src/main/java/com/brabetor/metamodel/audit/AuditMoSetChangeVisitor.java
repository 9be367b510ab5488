/*
 * Records the create, update and delete changes reported during a change-set walk, then turns them
 * into audit managed objects on request. The visit methods only fill three pending lists, dropping
 * excluded object types, excluded fields and non-auditable fields. One of the two output methods
 * must then be called with the MoSet, which is used to render descriptions and values, and a
 * MoAccess, which supplies ids and the user id. Each audit row holds a description, an old and a
 * new value as strings, the modification date and the user, with strings truncated to the audit
 * column lengths. Instances come only from the nested Builder, which gathers exclusions and the
 * description option.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldValueSet;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ChangeSetVisitor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.FieldValueToStringConverterVisitor;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.resources.ModelDescResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class AuditMoSetChangeVisitor implements ChangeSetVisitor {

    /**
     * Filled in visit order and read by both output methods; nothing here clears the lists, so
     * calling an output method again rebuilds every audit object and asks MoAccess for new ids
     * each time.
     */
    private final List<InfoAudit> updateAudits = new ArrayList<>();
    /**
     * Only the key is kept for deletions, since the delete row's description comes from the object
     * type rendering and its values are fixed resource strings.
     */
    private final List<Key> deleteKeyAudits = new ArrayList<>();

    private final List<InfoAudit> createAudits = new ArrayList<>();
    private final MoDescriptionHandler descriptionHandler;
    private final boolean withEntityDescription;
    /**
     * These sets are the Builder's own HashSets, passed without copying, so an exclude call on the
     * Builder after get() still changes what this visitor filters.
     */
    private final Set<ObjectType> objectTypesToExclude;
    private final Set<Field> fieldsToExclude;

    /**
     * Constructeur privé.
     *
     * @param descriptionHandler description du mo d'audité
     * @param withEntityDescription vrai si l'on souhaite que la description du mo d'audité figure dans le nom du champ de l'audit.
     * @param objectTypesToExclude {@link ObjectType}s à exclure de l'audit
     * @param fieldsToExclude {@link Field}s à exclure de l'audit
     */
    private AuditMoSetChangeVisitor(MoDescriptionHandler descriptionHandler, boolean withEntityDescription, Set<ObjectType> objectTypesToExclude, Set<Field> fieldsToExclude) {
        this.descriptionHandler = descriptionHandler;
        this.withEntityDescription = withEntityDescription;
        this.objectTypesToExclude = objectTypesToExclude;
        this.fieldsToExclude = fieldsToExclude;
    }

    @Override
    public void visitCreate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // With field changes, one entry per field value is recorded; with none, a single entry
        // with null field and null value stands for the creation itself and later shows the create
        // resource string as its new value.
        if (changeCount > 0) {
            // The third lambda argument is ignored because a created object has no previous value.
            fieldValues.safeApplyOnFields((field, value, unused) -> initCreateAudit(field, value, moKey));
        } else {
            initCreateAudit(null, null, moKey);
        }
    }

    @Override
    public void visitUpdate(Key moKey, FieldValueSet fieldValues, int changeCount) throws Exception {
        // The lambda receives the new value before the old one, while initUpdateAudit takes the
        // old value first, hence the reordering here.
        fieldValues.safeApplyOnFields((field, value, oldValue) -> initUpdateAudit(field, oldValue, value, moKey));
    }

    @Override
    public void visitDelete(Key moKey) throws Exception {
        initDeleteAudit(moKey);
    }

    private void initUpdateAudit(Field field, Object oldValue, Object value, Key moKey) {
        // The object type check comes first, so an excluded type drops every entry for that
        // object, including field-less ones.
        if (objectTypesToExclude.contains(moKey.getObjectType())) {
            return;
        }
        // A null field skips the isAuditable call; it is dropped only if null itself was added
        // through the Builder's exclude(Field).
        if (!fieldsToExclude.contains(field) && (field == null || field.isAuditable())) {
            updateAudits.add(new InfoAudit(field, oldValue, value, moKey));
        }
    }

    private void initDeleteAudit(Key moKey) {
        if (objectTypesToExclude.contains(moKey.getObjectType())) {
            return;
        }
        // Deletions are filtered by object type only, because no field is involved.
        deleteKeyAudits.add(moKey);
    }

    private void initCreateAudit(Field field, Object value, Key moKey) {
        if (objectTypesToExclude.contains(moKey.getObjectType())) {
            return;
        }
        if (!fieldsToExclude.contains(field) && (field == null || field.isAuditable())) {
            // The old value stays null here; createCreateAuditMo replaces it with the create
            // resource string.
            createAudits.add(new InfoAudit(field, null, value, moKey));
        }
    }

    /**
     * One pending create or update entry, kept unchanged until the audit objects are built.
     */
    private static class InfoAudit {

        private final Field field;
        private final Object oldValue;
        private final Object value;
        private final Key moKey;

        /**
         * @param field un champ, ou null si objet créé
         * @param oldValue une ancienne valeur, ou null si objet créé
         * @param value une nouvelle valeur, ou null si objet créé
         * @param moKey clé du mo audité
         */
        private InfoAudit(Field field, Object oldValue, Object value, Key moKey) {
            this.field = field;
            this.oldValue = oldValue;
            this.value = value;
            this.moKey = moKey;
        }
    }

    /**
     * Builds rows in a fixed order: all creations, then updates, then deletions; updates whose
     * rendered old and new values are equal come back null and are skipped, and every row carries
     * the given entity id.
     */
    public List<ManagedObject> getAuditMos(MoSet moSet, MoAccess moAccess, Integer entityId, int entityTypeId) {
        List<ManagedObject> auditMos = new ArrayList<>();
        for (InfoAudit createAudit : createAudits) {
            ManagedObject createAuditMo = createCreateAuditMo(createAudit, moSet, moAccess, entityId, entityTypeId);
            auditMos.add(createAuditMo);
        }

        for (InfoAudit updateAudit : updateAudits) {
            ManagedObject updateAuditMo = createUpdateAuditMo(updateAudit, moSet, moAccess, entityId, entityTypeId);
            if (updateAuditMo != null) {
                auditMos.add(updateAuditMo);
            }
        }

        for (Key moKey : deleteKeyAudits) {
            auditMos.add(createDeleteKeyAuditMo(moKey, moSet, moAccess, entityId, entityTypeId));
        }

        return auditMos;
    }

    /**
     * Same building steps as getAuditMos, but the entity id is left null on every row and each
     * audit is paired with the key of the object it describes, so callers can attach ids per
     * object.
     */
    public List<MoKeyAndAudit> getMoKeysAndAudits(MoSet moSet, MoAccess moAccess, int entityTypeId) {
        List<MoKeyAndAudit> auditMos = new ArrayList<>();
        for (InfoAudit createAudit : createAudits) {
            ManagedObject createAuditMo = createCreateAuditMo(createAudit, moSet, moAccess, null, entityTypeId);
            MoKeyAndAudit createMoKeyAndAudit = new MoKeyAndAudit(createAudit.moKey, createAuditMo);
            auditMos.add(createMoKeyAndAudit);
        }

        for (InfoAudit updateAudit : updateAudits) {
            ManagedObject updateAuditMo = createUpdateAuditMo(updateAudit, moSet, moAccess, null, entityTypeId);
            if (updateAuditMo != null) {
                MoKeyAndAudit updateMoKeyAndAudit = new MoKeyAndAudit(updateAudit.moKey, updateAuditMo);
                auditMos.add(updateMoKeyAndAudit);
            }
        }

        for (Key moKey : deleteKeyAudits) {
            ManagedObject deleteAuditMo = createDeleteKeyAuditMo(moKey, moSet, moAccess, null, entityTypeId);
            MoKeyAndAudit deleteMoKeyAndAudit = new MoKeyAndAudit(moKey, deleteAuditMo);
            auditMos.add(deleteMoKeyAndAudit);
        }

        return auditMos;
    }

    /**
     * Pairs an audited object's key with the audit object built for one of its changes.
     */
    public static class MoKeyAndAudit {

        private final Key moKey;
        private final ManagedObject mo;

        MoKeyAndAudit(Key moKey, ManagedObject mo) {
            this.moKey = moKey;
            this.mo = mo;
        }

        public Key getMoKey() {
            return moKey;
        }

        public ManagedObject getMo() {
            return mo;
        }
    }

    /**
     * A null old or new value renders as an empty string; for example, a field going from null to
     * a value whose rendering is empty gives "" and "", so no audit row is produced.
     */
    private ManagedObject createUpdateAuditMo(InfoAudit infoAudit, MoSet moSet, MoAccess moAccess, Integer entityId, int entityTypeId) {
        String desc = stringifyDescription(infoAudit.moKey, infoAudit.field, moSet);
        String stringifiedOldValue = infoAudit.oldValue == null ? "" : getStringifiedValue(infoAudit.oldValue, infoAudit.field, infoAudit.moKey, moSet);
        String stringifiedNewValue = infoAudit.value == null ? "" : getStringifiedValue(infoAudit.value, infoAudit.field, infoAudit.moKey, moSet);
        if (StringUtils.equals(stringifiedOldValue, stringifiedNewValue)) {
            return null;
        }
        return createAuditMo(desc, stringifiedOldValue, stringifiedNewValue, moAccess, entityId, entityTypeId);
    }

    private ManagedObject createDeleteKeyAuditMo(Key moKey, MoSet moSet, MoAccess moAccess, Integer entityId, int entityTypeId) {
        // Deleted objects are usually absent from the set, so the description relies on
        // getAuditedMo rebuilding the object from its key.
        String desc = stringifyObjectType(moKey, moSet);
        // Old and new values are both set to the delete resource string.
        return createAuditMo(desc, ATRResource.getString("format.audit.delete"), ATRResource.getString("format.audit.delete"), moAccess, entityId, entityTypeId);
    }

    private ManagedObject createCreateAuditMo(InfoAudit infoAudit, MoSet moSet, MoAccess moAccess, Integer entityId, int entityTypeId) {
        String desc = stringifyDescription(infoAudit.moKey, infoAudit.field, moSet);
        // The new value falls back to the create resource string both for the field-less creation
        // entry and for a field created with a null value; the old value is always that string.
        String stringifiedNewValue = infoAudit.value == null ? ATRResource.getString("format.audit.create") : getStringifiedValue(infoAudit.value, infoAudit.field, infoAudit.moKey, moSet);
        return createAuditMo(desc, ATRResource.getString("format.audit.create"), stringifiedNewValue, moAccess, entityId, entityTypeId);
    }

    private ManagedObject createAuditMo(String desc, String oldValue, String newValue, MoAccess moAccess, Integer entityId, int entityTypeId) {
        // One id is taken per audit row, before any truncation.
        Integer nextId = moAccess.getNextId(AuditType.INSTANCE, 1);
        int maxLengthDesc = AuditType.FIELD_NAME.getMaxLength();
        // Keeps the first characters up to the column limit; for example, with a limit of 10,
        // "abcdefghijkl" becomes "abcdefghij". The description is never null-checked, unlike the
        // two values below.
        if (desc.length() > maxLengthDesc) {
            desc = desc.substring(0, maxLengthDesc);
        }
        // The same local variable is reused for each column's limit.
        maxLengthDesc = AuditType.NEW_VALUE.getMaxLength();
        if ((newValue != null) && (newValue.length() > maxLengthDesc)) {
            newValue = newValue.substring(0, maxLengthDesc);
        }
        maxLengthDesc = AuditType.OLD_VALUE.getMaxLength();
        if ((oldValue != null) && (oldValue.length() > maxLengthDesc)) {
            oldValue = oldValue.substring(0, maxLengthDesc);
        }
        // The modification date is the time the audit object is built, not the time of the change,
        // and the user id comes from the given MoAccess.
        return ManagedObjectBuilder.init(AuditType.INSTANCE)
                .set(AuditType.ID, nextId)
                .set(AuditType.ENTITY_ID, entityId)
                .set(AuditType.ENTITY_TYPE_ID, entityTypeId)
                .set(AuditType.FIELD_NAME, desc)
                .set(AuditType.MODIF_DATE, new Date())
                .set(AuditType.TECH_USER_ID, moAccess.getUserId())
                .set(AuditType.OLD_VALUE, oldValue)
                .set(AuditType.NEW_VALUE, newValue)
                .getMo();
    }

    /**
     * With the entity option, a field entry becomes "'<field name>' : <object rendering>" and a
     * field-less entry is only the object rendering; without it, only the field name from the
     * description handler is used.
     */
    private String stringifyDescription(Key moKey, Field field, ReadOnlyMoSet moSet) {
        String desc;
        if (withEntityDescription) {
            desc = stringifyObjectType(moKey, moSet);
            if (field != null) {
                desc = "'" + descriptionHandler.getName(field) + "' : " + desc;
            }
        } else {
            desc = descriptionHandler.getName(field);
        }
        return desc;
    }

    /**
     * A stringifier registered for the type renders the audited object; a null result gives the
     * NULL stringifier's text, an empty result falls back to the translated audit label of the
     * type, and a type without a stringifier uses its raw type name.
     */
    private String stringifyObjectType(Key moKey, ReadOnlyMoSet moSet) {
        MoStringifier stringifier = TypeStringifiers.getStringifier(moKey.getObjectType());
        ManagedObject auditedMo = getAuditedMo(moKey, moSet);
        if (stringifier != null) {
            // The stringifier is called again at each check, so it may run up to three times per
            // description.
            if (stringifier.toString(auditedMo, moSet) == null) {
                return MoStringifier.NULL.toString();
            }
            if ("".equals(stringifier.toString(auditedMo, moSet))) {
                return getTranslatedString(moKey, moSet);
            }
            return stringifier.toString(auditedMo, moSet);
        }
        return moKey.getObjectType().getName();
    }

    private String getTranslatedString(Key moKey, ReadOnlyMoSet moSet) {
        // The translation resource follows the locale of the set, so the same change can yield
        // different labels under different locales.
        ModelDescResource modelDescResource = ModelDescResource.getResource(moSet.getCurrentLocale());

        return modelDescResource.translate(moKey.getObjectType().getName(), "audit");
    }

    /**
     * Looks the object up in the set; when absent, as after a deletion, a bare object is built
     * carrying only its key fields, so stringifiers always receive a non-null object whose other
     * fields are unset.
     */
    private ManagedObject getAuditedMo(Key moKey, ReadOnlyMoSet moSet) {
        ManagedObject auditedMo = moSet.findMo(moKey);
        if (auditedMo == null) {
            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(moKey.getObjectType());
            List<Field> keyFields = moKey.getObjectType().getKeyFields();
            for (Field field : keyFields) {
                managedObjectBuilder.set(field, moKey.getValue(field));
            }
            auditedMo = managedObjectBuilder.getMo();
        }
        return auditedMo;
    }

    private String getStringifiedValue(Object value, Field modifiedField, Key moKey, ReadOnlyMoSet moSet) {
        MoStringifier stringifier;
        // Link fields are rendered through the target type's stringifier, wrapped in a
        // MoLinkStringifier; if the target type has none, the NULL stringifier is wrapped instead.
        if (modifiedField instanceof LinkField link) {
            MoStringifier targetMoStringifier = TypeStringifiers.getStringifier(link.getTargetType());
            if (targetMoStringifier == null) {
                stringifier = new MoLinkStringifier(link, MoStringifier.NULL);
            } else {
                stringifier = new MoLinkStringifier(link, targetMoStringifier);
            }
        } else {
            stringifier = FieldStringifiers.getStringifier(modifiedField);
        }
        if (stringifier != null) {
            // When the audited object is not in the set, it is rebuilt from its key fields
            // before the value is rendered.
            ManagedObject auditedMo = getAuditedMo(moKey, moSet);

            // A copy of the audited object is built with only the modified field replaced by the
            // value being rendered, so an old value is shown in the context of the object's
            // current other fields and the object in the set is left untouched.
            ManagedObjectBuilder managedObjectBuilder = ManagedObjectBuilder.init(auditedMo.getObjectType());
            Collection<Field> fields = auditedMo.getObjectType().getFields();
            for (Field field : fields) {
                if (!Objects.equals(field, modifiedField)) {
                    managedObjectBuilder.set(field, auditedMo.get(field));
                } else {
                    managedObjectBuilder.set(modifiedField, value);
                }
            }

            return stringifier.toString(managedObjectBuilder.getMo(), moSet);
        }
        // Without any stringifier, the raw value is converted by a field visitor chosen by the
        // field's own kind.
        FieldValueToStringConverterVisitor visitor = new FieldValueToStringConverterVisitor(value);
        modifiedField.safeVisitField(visitor);
        return visitor.getValue();
    }

    /**
     * Builder du visiteur.
     */
    public static class Builder {

        private final MoDescriptionHandler descriptionHandler;
        private final Set<ObjectType> objectTypesToExclude;
        private final Set<Field> fieldsToExclude;

        /**
         * Off unless withEntityDescriptionInFieldName is called.
         */
        private boolean withEntityDescription = false;

        private Builder(MoDescriptionHandler descriptionHandler) {
            this.descriptionHandler = descriptionHandler;
            // These sets are handed as they are to every visitor built by get(), so all visitors
            // from one Builder share the same exclusions.
            objectTypesToExclude = new HashSet<>();
            fieldsToExclude = new HashSet<>();
        }

        public static Builder init(MoDescriptionHandler descriptionHandler) {
            return new Builder(descriptionHandler);
        }

        /**
         * Active la description du mo d'audité dans le nom du champ de l'audit.
         *
         * @return le builder
         */
        public Builder withEntityDescriptionInFieldName() {
            withEntityDescription = true;
            return this;
        }

        /**
         * Exclut un {@link ObjectType} de l'audit.
         *
         * @param objectType {@link ObjectType} à exclure de l'audit
         * @return le builder
         */
        public Builder exclude(ObjectType objectType) {
            objectTypesToExclude.add(objectType);
            return this;
        }

        /**
         * Exclut un {@link Field} de l'audit.
         *
         * @param field {@link Field} à exclure de l'audit
         * @return le builder
         */
        public Builder exclude(Field field) {
            fieldsToExclude.add(field);
            return this;
        }

        /**
         * Can be called more than once; each visitor gets fresh pending lists but the same
         * exclusion sets and the option value at the time of the call.
         */
        public AuditMoSetChangeVisitor get() {
            return new AuditMoSetChangeVisitor(descriptionHandler,
                    withEntityDescription, objectTypesToExclude, fieldsToExclude);
        }
    }
}
