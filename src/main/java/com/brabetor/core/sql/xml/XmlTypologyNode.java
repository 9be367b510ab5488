/*
 * Turns a typology XML element into an object type marked as a typology. The type gets an integer
 * id key, a unique 20-character extCode and a 40-character extName, with English and French labels
 * taken from the attributes. If lgName is given, a second type holds translated names, keyed by a
 * link to the typology plus a language ISO code. Child "attribute" and "fk" elements add more
 * fields to the same builder. When the element completes, one placeholder row is added to the
 * type.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.WritableManagedObject;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.Logger;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Collections;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class XmlTypologyNode extends DefaultXmlNode {

    /**
     * Shared by the constructor, the child nodes from getSubNode and complete(), so every field
     * ends up on one type.
     */
    private final ObjectTypeBuilder objectTypeBuilder;
    private final ObjectTypeBuilderContainer objectTypeBuilderContainer;
    private final Logger logger;
    private final SectionsContainer sectionsContainer;

    /**
     * The three system fields are kept so complete() can fill the placeholder row.
     */
    private final IntegerField idField;
    private final StringField codeField;
    private final StringField nameField;

    XmlTypologyNode(ObjectTypeBuilderContainer objectTypeBuilderContainer, SectionsContainer sectionsContainer, Logger logger, Attributes xmlAttrs) {
        this.objectTypeBuilderContainer = objectTypeBuilderContainer;
        this.sectionsContainer = sectionsContainer;
        this.logger = logger;

        final String typoName = XmlUtils.getAttrValue("name", xmlAttrs);
        logger.debug("parse typology: " + typoName);

        //==== création de type
        objectTypeBuilder = objectTypeBuilderContainer.getOrCreateObjectTypeBuilder(typoName, true);

        //==== attributs système principaux
        idField = FieldFactory.init(objectTypeBuilder, "id", "ID").setNullAllowed(false).asInteger();

        // The code field is also registered as the type's code for stringifying, and the name
        // field as its naming field.
        codeField = FieldFactory.init(objectTypeBuilder, "extCode", "EXT_CODE").setAsUnique().asString(20);

        nameField = FieldFactory.init(objectTypeBuilder, "extName", "EXT_NAME").asString(40);

        ObjectType typoObjectType = objectTypeBuilder.getObjectType();
        // "Code"/"Code" becomes the English and French label of the code field here, while the
        // translation type passes "Language"/"Langue" for its ISO code field.
        addExtendedTablesInformations(xmlAttrs, typoObjectType, idField, codeField, nameField, "Code", "Code");

        //==== ajout de la clé
        objectTypeBuilder.addKey(idField);

        //==== champs principaux
        TypeStringifiers.setNamingField(objectTypeBuilder, nameField);
        TypeStringifiers.setCodeField(objectTypeBuilder, codeField);

        //==== set as typology
        objectTypeBuilder.setAsTypology();

        //==== lg
        final String lgTypoName = XmlUtils.getAttrValue("lgName", xmlAttrs, null);
        // The attribute defaults to null, so the translation type is built only when lgName is
        // present and non-empty.
        if (StringUtils.isNotEmpty(lgTypoName)) {
            logger.debug("parse lg: " + lgTypoName);

            //==== création du type des libellés traduits
            ObjectTypeBuilder lgObjectTypeBuilder = objectTypeBuilderContainer.getOrCreateObjectTypeBuilder(lgTypoName);

            //==== attributs système principaux
            LinkField idLgField = FieldFactory.init(lgObjectTypeBuilder, "id", "ID").asLink(typoObjectType);
            // The ISO code is required and at most 3 characters long. Together with the link key,
            // it allows one translated name per typology row and language.
            StringField isoCodeField = FieldFactory.init(lgObjectTypeBuilder, "isoCode", "LANGUAGE_ISO_CODE").setNullAllowed(false).asString(3);
            StringField nameLgField = FieldFactory.init(lgObjectTypeBuilder, "name", "NAME").asString(255);

            //==== ajout des clés
            lgObjectTypeBuilder.addKey(idLgField).addKey(isoCodeField);
            ObjectType typoLgObjectType = lgObjectTypeBuilder.getObjectType();
            // The same en, fr, enDesc and frDesc attributes are registered on this type too, so
            // both types carry the same bilingual name and description.
            addExtendedTablesInformations(xmlAttrs, typoLgObjectType, idLgField, isoCodeField, nameLgField, "Language", "Langue");

            // Linking the translation type and its name field is deferred through postInit instead
            // of being done during parsing.
            objectTypeBuilder.postInit(() -> objectTypeBuilder.createLg(typoLgObjectType).translateName(nameLgField));
        }
    }

    /**
     * The id parameter is typed Field because the typology passes an IntegerField and the
     * translation type passes a LinkField.
     */
    private void addExtendedTablesInformations(Attributes xmlAttrs, ObjectType typoObjectType, Field id, StringField code, StringField name, String textEn, String textFr) {
        //==== libelle en anglais et français
        ExtendedDescription.registerName(typoObjectType, XmlUtils.getAttrValue("en", xmlAttrs, null), XmlUtils.getAttrValue("fr", xmlAttrs, null));
        ExtendedDescription.registerDescription(typoObjectType, XmlUtils.getAttrValue("enDesc", xmlAttrs, null), XmlUtils.getAttrValue("frDesc", xmlAttrs, null));

        ExtendedDescription.registerName(id, "ID", "ID");
        ExtendedDescription.registerName(code, textEn, textFr);
        ExtendedDescription.registerName(name, "Name", "Nom");
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("attribute".equals(childName)) {
            // Each attribute child gets a fresh node that writes into this typology's builder.
            return new XmlExtendedAttributeNode(objectTypeBuilder, sectionsContainer, logger, xmlAttrs, objectTypeBuilderContainer, false, new MultiValuesHashMap<>(), Collections.emptySet());
        }
        if ("fk".equals(childName)) {
            return new XmlFkNode(objectTypeBuilder, xmlAttrs, objectTypeBuilderContainer);
        }
        return super.getSubNode(childName, xmlAttrs);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void complete() {
        super.complete();
        // Placeholder row: id -1, with code and name both "-".
        WritableManagedObject writableManagedObject = new WritableManagedObject(objectTypeBuilder.getObjectType());
        writableManagedObject.set(idField, -1);
        writableManagedObject.set(codeField, "-");
        writableManagedObject.set(nameField, "-");
        // Key fields are skipped, so id stays -1. Any other field with a non-null default takes
        // it, which would replace "-" on extCode or extName if they had one. The field list is
        // read now, so it includes fields that child nodes added earlier.
        for (Field field : objectTypeBuilder.getObjectType().getFieldsWithoutKeyFields()) {
            Object defaultValue = field.getDefaultValue();
            if (defaultValue != null) {
                writableManagedObject.set(field, defaultValue);
            }
        }
        objectTypeBuilder.add(writableManagedObject);
    }
}
