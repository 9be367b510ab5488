/*
 * Provides a fluent builder that assembles an object type's metadata: fields, key fields, table
 * name, flags, indexes, foreign-key constraints and initial managed objects. All configuration is
 * written into one ObjectTypeImpl, which getObjectType hands out while the builder can keep
 * changing it. The nested IndexBuilder and ConstraintsBuilder refuse to start on a type already
 * flagged as not in database, so setNotInDatabase must come before any index or foreign key is
 * declared. ObjectTypeBuilderLg links the type to a language type that holds translations and
 * registers the stringifiers that read those translations.
 */
package com.brabetor.core.metamodel.builders;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.PkObjectTypeUtils;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.DocCategory;
import com.brabetor.core.metamodel.metadescription.MetaDocumentation;
import com.brabetor.core.metamodel.metadescription.TypologyType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoLgStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

import java.util.List;

public class ObjectTypeBuilder {

    private final ObjectTypeImpl objectType;
    /**
     * Counts only the fields added through addAttribute; key fields added through addKey are not
     * counted here.
     */
    private int attrCount = 0;

    public static ObjectTypeBuilder init(String targetClassName) {
        return new ObjectTypeBuilder(targetClassName);
    }

    public ObjectTypeBuilder(String targetClassName) {
        objectType = new ObjectTypeImpl(targetClassName);
    }

    /**
     * A null field throws InvalidCodeException naming the type, and a duplicate field name is
     * rejected by ObjectTypeImpl.addField before the counter moves, so attrCount matches the
     * successfully added attributes.
     */
    public ObjectTypeBuilder addAttribute(Field field) {
        if (field != null) {
            objectType.addField(field);
            attrCount++;
            return this;
        }
        throw new InvalidCodeException("Field should not be null " + objectType.getName());
    }

    public int getAttrCount() {
        return attrCount;
    }

    public ObjectTypeBuilder addKey(Field field) {
        // The LONG_ID flag records whether the key is a LongField; each call overwrites it, so the
        // last key added decides the value.
        if (field instanceof LongField) {
            objectType.registerAdditionalData(LongField.LONG_ID, Boolean.TRUE);
        } else {
            objectType.registerAdditionalData(LongField.LONG_ID, Boolean.FALSE);
        }

        if (field != null) {
            objectType.addKey(field);
            return this;
        }
        throw new InvalidCodeException("Field should not be null " + objectType.getName());
    }

    public ObjectTypeBuilder setTableName(String tableName) {
        objectType.setTableName(tableName);
        return this;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public Field getField(String fieldName) {
        return objectType.getField(fieldName);
    }

    public boolean hasField(String fieldName) {
        return objectType.hasField(fieldName);
    }

    public void add(ManagedObject mo) {
        objectType.addMo(mo);
    }

    public ObjectTypeBuilder setAsSystem() {
        objectType.setAsSystem();
        return this;
    }

    /**
     * A typology is also marked null-needed, so callers do not have to call setNullNeeded
     * separately.
     */
    public ObjectTypeBuilder setAsTypology() {
        objectType.setAsTypology();
        objectType.setNullNeeded();
        postInit(() -> {
        });
        return this;
    }

    public ObjectTypeBuilder setNotInDatabase() {
        objectType.setAsNotInDatabase();
        return this;
    }

    public ObjectTypeBuilder setNullNeeded() {
        objectType.setNullNeeded();
        return this;
    }

    public ObjectTypeBuilder setAsCompoLot() {
        objectType.setAsCompoLot();
        return this;
    }

    /**
     * Builds a single-pair foreign key whose name comes from the source field, e.g. field
     * customerId on type Order gives "unused-fk-name-Order-customerId"; calling it twice for the
     * same field adds a second pair to that same named constraint.
     */
    public void createForeignKey(Field from, Field to) {
        new ConstraintsBuilder("unused-fk-name-" + from.getObjectType().getName() + "-" + from.getName(), this).add(
            from, to);
    }

    /**
     * Returns a builder whose add calls all go under this one name, which is how a composite
     * foreign key with several field pairs is declared.
     */
    public ConstraintsBuilder createForeignKey(String name) {
        return new ConstraintsBuilder(name, this);
    }

    /**
     * Requires the language type to declare fields named "id" and "isoCode", throwing
     * InvalidCodeException otherwise; on this path the language type is always flagged as a
     * language typology, whatever the owning type is.
     */
    public ObjectTypeBuilderLg createLg(ObjectType typeLg) {
        if (typeLg.hasField("id")) {
            Field idField = typeLg.getField("id");
            if (typeLg.hasField("isoCode")) {
                // The cast assumes isoCode is a StringField; any other field type fails here with
                // ClassCastException.
                StringField isoCodeField = (StringField) typeLg.getField("isoCode");
                typeLg.registerAdditionalData(TypologyType.IS_LG_TYPO, true);
                return createLg(typeLg, idField, isoCodeField);
            } else {
                throw new InvalidCodeException(
                    "Lg Object Type '" + typeLg.getName() + "' hasn't got field named 'isoCode'");
            }
        } else {
            throw new InvalidCodeException("Lg Object Type '" + typeLg.getName() + "' hasn't got field named 'id'");
        }
    }

    public ObjectTypeBuilderLg createLg(ObjectType typeLg, Field id, StringField isoCode) {
        return new ObjectTypeBuilderLg(this, typeLg, id, isoCode);
    }

    public void postInit(ObjectType.CompleteInit completeInit) {
        objectType.addPostInit(completeInit);
    }

    public ObjectTypeBuilder setSoftKey() {
        objectType.setSoftKey();
        return this;
    }

    /**
     * Call after all addKey calls: the unique index takes the key fields in their declaration
     * order, all ascending, and is named by PkObjectTypeUtils from this type.
     */
    public void createIndexFromPk() {
        List<Field> keyFields = objectType.getKeyFields();
        IndexBuilder indexBuilder = createIndexUnique(PkObjectTypeUtils.getPkName(objectType));
        keyFields.forEach(indexBuilder::addAsc);
    }

    public IndexBuilder createIndex(String name) {
        return new IndexBuilder(objectType, name, ObjectType.Index.IndexType.STANDARD);
    }

    public IndexBuilder createIndexWithInclude(String name) {
        return new IndexBuilder(objectType, name, ObjectType.Index.IndexType.STANDARD_WITH_INCLUDE);
    }

    public IndexBuilder createIndexClustered(String name) {
        return new IndexBuilder(objectType, name, ObjectType.Index.IndexType.CLUSTERED);
    }

    public IndexBuilder createIndexUnique(String name) {
        return new IndexBuilder(objectType, name, ObjectType.Index.IndexType.UNIQUE);
    }

    public ObjectTypeBuilder asDocumentable(DocCategory category) {
        MetaDocumentation.addDocumentation(objectType, category);
        return this;
    }

    public static class IndexBuilder {
        private final ObjectTypeImpl.IndexImpl index;

        /**
         * Registers the index on the type at once, so an index created and then left empty still
         * appears in the type's index map; declaring a second clustered index fails inside
         * addIndex.
         */
        IndexBuilder(ObjectTypeImpl objectType, String name,
                     ObjectType.Index.IndexType indexType) {
            if (objectType.isNotInDatabase()) {
                throw new InvalidCodeException(
                    "ObjectType '" + objectType.getName() + "' not in database does not require an index.");
            }
            this.index = objectType.addIndex(name, indexType);
        }

        /**
         * A null direction adds the column with no explicit order, as opposed to addAsc (TRUE) and
         * addDesc (FALSE).
         */
        public IndexBuilder add(Field field) {
            index.add(field, null);
            return this;
        }

        public IndexBuilder addAsc(Field field) {
            index.add(field, Boolean.TRUE);
            return this;
        }

        public IndexBuilder addDesc(Field field) {
            index.add(field, Boolean.FALSE);
            return this;
        }

        public IndexBuilder addInclude(Field field) {
            index.addInclude(field);
            return this;
        }
    }

    public static class ConstraintsBuilder {
        private final String name;
        private final ObjectTypeBuilder objectTypeBuilder;

        /**
         * The not-in-database check runs only at construction, so it sees the flag as it stands
         * when the foreign key is started.
         */
        ConstraintsBuilder(String name, ObjectTypeBuilder objectTypeBuilder) {
            if (objectTypeBuilder.getObjectType().isNotInDatabase()) {
                throw new InvalidCodeException(
                    "ObjectType '" + objectTypeBuilder.getObjectType().getName() + "' not in database" +
                    " does not require a foreign key (" + name + ")");
            }
            this.name = name;
            this.objectTypeBuilder = objectTypeBuilder;
        }

        /**
         * Pairs are appended under the constraint's name, so successive calls build one composite
         * constraint in call order.
         */
        public ConstraintsBuilder add(Field fromId, Field toId) {
            objectTypeBuilder.objectType.addConstraints(name, fromId, toId);
            return this;
        }
    }

    /**
     * Holds the id and iso code fields of the language type, which are used when translation
     * stringifiers are built.
     */
    public static class ObjectTypeBuilderLg {
        private final ObjectTypeBuilder builder;
        private Field idField;
        private StringField isoCodeField;

        /**
         * Stores the language type on the owning type under LG_KEY and registers the id and iso
         * code fields right away, so later setIdField or setIsoCodeField calls do not change this
         * registration.
         */
        ObjectTypeBuilderLg(ObjectTypeBuilder builder, ObjectType typeLg, Field id, StringField isoCode) {
            this.builder = builder;
            this.idField = id;
            this.isoCodeField = isoCode;
            ObjectType objectType = builder.getObjectType();
            objectType.registerAdditionalData(TypologyType.LG_KEY, typeLg);
            if (objectType.isTypology()) {
                typeLg.registerAdditionalData(TypologyType.IS_LG_TYPO, true);
            }

            TypeStringifiers.registerLgFields(idField, isoCodeField);
        }

        /**
         * Translates the field that TypeStringifiers reports as the type's naming field, and
         * installs the translating stringifier for the whole type rather than for one field.
         */
        public ObjectTypeBuilderLg translateName(StringField name) {
            StringField namingField = TypeStringifiers.getNamingField(builder.getObjectType());
            setNameTranslation(namingField, name);
            return this;
        }

        /**
         * Installs the translating stringifier on extName only, leaving the type-level stringifier
         * unchanged.
         */
        public ObjectTypeBuilderLg translate(StringField extName, StringField name) {
            setTranslation(extName, name);
            return this;
        }

        private void setNameTranslation(StringField name, StringField translatedName) {
            TypeStringifiers.registerLgField(name, translatedName);
            MoLgStringifier stringifier =
                new MoLgStringifier(name, translatedName.getObjectType(), idField, isoCodeField, translatedName);
            TypeStringifiers.registerStringifier(name.getObjectType(), stringifier);
        }

        /**
         * Differs from setNameTranslation only in where the stringifier is registered: per field
         * in FieldStringifiers instead of per type.
         */
        private void setTranslation(StringField name, StringField translatedName) {
            TypeStringifiers.registerLgField(name, translatedName);
            MoLgStringifier stringifier =
                new MoLgStringifier(name, translatedName.getObjectType(), idField, isoCodeField, translatedName);
            FieldStringifiers.registerStringifier(name, stringifier);
        }

        /**
         * allows to set another field to lg_id
         */
        public ObjectTypeBuilderLg setIdField(Field idField) {
            // Only stringifiers built by later translate or translateName calls use the new field,
            // so call this before them.
            this.idField = idField;
            return this;
        }

        /**
         * Register an additional key field for lg typology object
         */
        public ObjectTypeBuilderLg setAdditionalKeyField(Field field, Field translatedField) {
            // Passed straight to TypeStringifiers; the builder keeps no copy of the pair.
            TypeStringifiers.registerAdditionalLgKeyField(field, translatedField);
            return this;
        }


        public ObjectTypeBuilderLg setIsoCodeField(StringField isoCodeField) {
            // Like setIdField, affects only translations registered after this call.
            this.isoCodeField = isoCodeField;
            return this;
        }
    }

}
