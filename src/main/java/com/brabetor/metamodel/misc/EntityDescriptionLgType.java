/*
 * Declares the metamodel for ENTITY_DESCRIPTION_LG, which stores a plain-text and an optional HTML
 * description per entity, entity type and language code. Class loading runs the field initializers
 * first, then the static block. That block builds the three-part key, registers the creation and
 * modification user fields and an audit helper on the object type, places the type after four
 * others, and seeds two placeholder rows. EntityDescriptionLg hands these fields to DescriptionLg
 * consumers. The audit helper reads a description's text, builds its column label and resolves the
 * parent entity, querying another table for composite benchmark associations and fee versions.
 */
package com.brabetor.metamodel.misc;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.AdditionalObjectTypeOrder;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.audit.AuditLinkedType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

public class EntityDescriptionLgType {
    private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("EntityDescriptionLg")
        .setTableName("ENTITY_DESCRIPTION_LG");
    /**
     * INSTANCE is taken from the builder before any field exists, so the fields below and the rows
     * built in the static block all attach to this same object type.
     */
    public static final ObjectType INSTANCE = builder.getObjectType();

    public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").setNullAllowed(false)
        .asInteger();
    public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID")
        .asLink(TEntityTypeType.INSTANCE);
    public static final StringField LANGUAGE_ISO_CODE = FieldFactory.init(builder, "isoCode", "LANGUAGE_ISO_CODE")
        .setNullAllowed(false).asString(3);
    public static final StringField PLAIN_TEXT_DESCRIPTION = FieldFactory.init(builder, "plainTextDescription", "PLAIN_TEXT_DESCRIPTION")
        .setNullAllowed(false).asText();
    public static final StringField HTML_DESCRIPTION = FieldFactory.init(builder, "htmlDescription", "HTML_DESCRIPTION").setAuditable(false)
        .asText();
    public static final DateField CREATION_DATE = FieldFactory.init(builder, "creationDate", "REC_CREATION_DATE").setAuditable(false)
        .asCreationDate();
    public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "REC_MODIF_DATE").setAuditable(false)
        .asModificationDate();
    public static final LinkField TECH_USER = FieldFactory.init(builder, "techUser", "TECH_GUID")
        .setAuditable(false).setDefaultValue(-1).asLink(TechUserType.INSTANCE);
    public static final LinkField TECH_USER_MODIF = FieldFactory.init(builder, "techUserModif", "TECH_USER_MODIF").setAuditable(false)
        .setDefaultValue(-1).asLink(TechUserType.INSTANCE);
    static {
        // Key order is entity id, entity type, language, so an entity has at most one description
        // per language within a given type.
        builder.addKey(ENTITY_ID);
        builder.addKey(ENTITY_TYPE_ID);
        builder.addKey(LANGUAGE_ISO_CODE);
        // Runs after all three addKey calls, so the index covers the whole composite key.
        builder.createIndexFromPk();
        // These registrations use the field constants, which is why they sit in the static block:
        // the field initializers above have already run by then.
        INSTANCE.registerAdditionalData(TechUserType.CREATION_USER_FIELD_KEY, TECH_USER);
        INSTANCE.registerAdditionalData(TechUserType.MODIF_USER_FIELD_KEY, TECH_USER_MODIF);
        INSTANCE.registerAdditionalData(AuditInfo.ID, new EntityDescriptionLgAuditInfo());
        AdditionalObjectTypeOrder.shouldBeAfter(INSTANCE, GipsFirmType.INSTANCE, GipsCompositeType.INSTANCE, GipsReferenceAssocType.INSTANCE,
            FeeVersionType.INSTANCE);
        /* default "-" descriptions for entity -1 of type -1 */
        new MoEntityDescriptionLgType(-1, -1, "en", "-");
        // Each constructor call adds its row to the builder, so together these two lines seed an
        // "en" row and an "fr" row whose text is "-".
        new MoEntityDescriptionLgType(-1, -1, "fr", "-");
    }

    /**
     * Builds a seeded row from the key parts and plain text. HTML, dates and user fields keep
     * their defaults.
     */
    static class MoEntityDescriptionLgType extends WritableManagedObject {

        MoEntityDescriptionLgType(int id, int entityTypeId, String languageIsoCode, String description) {
            super(INSTANCE);
            set(ENTITY_ID, id);
            set(LANGUAGE_ISO_CODE, languageIsoCode);
            set(ENTITY_TYPE_ID, entityTypeId);
            set(PLAIN_TEXT_DESCRIPTION, description);
            // Registration comes after every set call, so the builder receives a fully keyed row.
            builder.add(this);
        }
    }

    /**
     * Holds no state. Each getter returns one of the static fields, letting generic description
     * code work on this table.
     */
    public static class EntityDescriptionLg implements DescriptionLg {

        @Override
        public ObjectType getObjectType() {
            return INSTANCE;
        }

        @Override
        public StringField getIsoCodeField() {
            return LANGUAGE_ISO_CODE;
        }

        @Override
        public StringField getPlainTextDescriptionField() {
            return PLAIN_TEXT_DESCRIPTION;
        }

        @Override
        public StringField getHtmlDescriptionField() {
            return HTML_DESCRIPTION;
        }
    }

    private static class EntityDescriptionLgAuditInfo extends AuditLinkedType.LinkedAuditInfo {

        protected EntityDescriptionLgAuditInfo() {
            // The description lambda fills the audit value, and the label lambda yields the
            // localized "Description" string followed by the language in parentheses, for example
            // "… (fr)" for a French row.
            super(null,
                (db, key) -> {
                    // Filters on the audited row's full key and selects only the plain-text
                    // column.
                    ManagedObject entityDescriptionLgMo = db.getQueryBuilder(EntityDescriptionLgType.INSTANCE,
                        Constraints.getConstraintFromKey(key))
                        .select(PLAIN_TEXT_DESCRIPTION)
                        .getQuery()
                        .executeAsMoList()
                        .getFirstOrNull();
                    // A key with no matching row yields an empty string instead of null.
                    return entityDescriptionLgMo != null ? entityDescriptionLgMo.get(PLAIN_TEXT_DESCRIPTION) : "";
                },
                (db, key, columnName) -> ATRResource.getString("Description") + " " + "(" + key.getValue(LANGUAGE_ISO_CODE) + ")",
                null);
        }

        @Override
        public Constraint getAuditedEntityConstraints(ObjectType objectType, String auditName) {
            // Only two audit names narrow the rows, each to one entity type. Any other name gets
            // Constraint.NULL_CONSTRAINT.
            if ("COMPOSITE_REF_ASSOC_LG".equals(auditName)) {
                return Constraints.equal(ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE_BMK_ASSOC));
            } else if ("GIPS_DESCRIPTION".equals(auditName)) {
                return Constraints.equal(ENTITY_TYPE_ID, Integer.valueOf(TEntityTypeType.COMPOSITE));
            }
            return Constraint.NULL_CONSTRAINT;
        }

        @Override
        public Object getValue(Key entityDescriptionLgKey, Field coreField) {
            // Answers only the two generic audit fields, taking both straight from the key. Every
            // other field gets null.
            if (AuditLinkedType.ENTITY_ID.equals(coreField)) {
                return entityDescriptionLgKey.getValue(ENTITY_ID);
            } else if (coreField.equals(AuditLinkedType.ENTITY_TYPE_ID)) {
                return entityDescriptionLgKey.getValue(ENTITY_TYPE_ID);
            }
            return null;
        }

        @Override
        public Integer getParentLinkValue(Db db, Key entityDescriptionLgKey, ManagedObject entityDescriptionLgMo,
                Field parentLink) {
            // Both branches below choose their result from this type id. For example, a key of
            // type FEE_VERSION with entity id 7 gives parent type FEE and, as parent id, the
            // FEE_ID of fee version 7.
            Integer entityTypeId = entityDescriptionLgKey.getValue(ENTITY_TYPE_ID);
            if (AuditLinkedType.PARENT_ENTITY_TYPE_ID.equals(parentLink)) {
                // Composite benchmark associations report PORTFOLIO as their parent type and fee
                // versions report FEE. Every other type is its own parent type.
                if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_BMK_ASSOC), entityTypeId)) {
                    return TEntityTypeType.PORTFOLIO;
                } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FEE_VERSION), entityTypeId)) {
                    return TEntityTypeType.FEE;
                } else {
                    return entityTypeId;
                }
            } else if (AuditLinkedType.PARENT_ID.equals(parentLink)) {
                Integer entityId = entityDescriptionLgKey.getValue(ENTITY_ID);
                // These two types need a query to find the parent id. executeAsUniqueMo expects
                // exactly one matching association or fee version row.
                if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE_BMK_ASSOC), entityTypeId)) {
                    return db.getQueryBuilder(GipsReferenceAssocType.INSTANCE, Constraints.equal(GipsReferenceAssocType.ID, entityId))
                        .select(GipsReferenceAssocType.COMPOSITE_ID).getQuery()
                        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(GipsReferenceAssocType.COMPOSITE_ID);
                } else if (IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FEE_VERSION), entityTypeId)) {
                    return db.getQueryBuilder(FeeVersionType.INSTANCE, Constraints.equal(FeeVersionType.ID, entityId))
                        .select(FeeVersionType.FEE_ID).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(FeeVersionType.FEE_ID);
                } else {
                    // For other types, the entity itself is treated as the parent.
                    return entityId;
                }

            }
            // A parentLink that is neither parent type nor parent id yields null.
            return null;
        }
    }
}
