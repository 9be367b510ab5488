/*
 * Handles one objectType element and its attribute and fk children for the SAX stack. It gets or
 * creates the type's builder, applies the system flag and names, and registers the type as audited
 * when asked. A table that extends another copies the main type's key fields and is always
 * audited. Such a table also stops its own attributes from declaring keys. The extended-id set
 * lives for one element, while the field map comes from the parser, so each attribute node both
 * checks ids and feeds the cross-table check.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.util.Logger;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class XmlExtendedObjectTypeNode extends DefaultXmlNode {

  protected final ObjectTypeBuilder objectTypeBuilder;
  private final ObjectTypeBuilderContainer objectTypeBuilderContainer;
  private final Logger logger;
  private final SectionsContainer sectionsContainer;
  /**
   * True when an extends attribute is present; it decides key copying, forced auditing and isKey
   * reading.
   */
  private final boolean isExtObjectType;
  /**
   * Extended ids seen so far among this element's attributes.
   */
  private final Set<Integer> processedExtendedIds = new HashSet<Integer>();
  private final MultiValuesHashMap<String, Field> processedFieldByObjectType;


  XmlExtendedObjectTypeNode(ObjectTypeBuilderContainer objectTypeBuilderContainer,
                            SectionsContainer sectionsContainer,
                            Logger logger, Attributes xmlAttrs,
                            MultiValuesHashMap<String, Field> processedFieldByObjectType) {
    this.objectTypeBuilderContainer = objectTypeBuilderContainer;
    this.sectionsContainer = sectionsContainer;
    this.logger = logger;
    this.processedFieldByObjectType = processedFieldByObjectType;

    String name = XmlUtils.getAttrValue("name", xmlAttrs);
    logger.debug("parse table: " + name);

    boolean isSystem = XmlUtils.getBooleanAttrValue("isSystem", xmlAttrs, false);
    // A second element with the same name reuses the existing builder instead of creating a new
    // type.
    objectTypeBuilder = objectTypeBuilderContainer.getOrCreateObjectTypeBuilder(name);
    if (isSystem) {
      objectTypeBuilder.setAsSystem();
    }
    final String extendedTable = XmlUtils.getAttrValue("extends", xmlAttrs, null);

    // The main type is fetched by name from the container and its key fields are added first,
    // ahead of any attribute.
    if (StringUtils.isNotEmpty(extendedTable)) {
      objectTypeBuilderContainer.registerExtendedObjectType(objectTypeBuilder.getObjectType(), extendedTable);
      ObjectType mainType = objectTypeBuilderContainer.getObjectType(extendedTable);
      List<Field> keyFields = mainType.getKeyFields();
      for (Field keyField : keyFields) {
        addKeyField(keyField);
      }
      isExtObjectType = true;
    } else {
      isExtObjectType = false;
    }

    boolean isAuditable = XmlUtils.getBooleanAttrValue("isAuditable", xmlAttrs, false);
    // Extension tables are audited even without isAuditable.
    if (isAuditable || isExtObjectType) {
      objectTypeBuilderContainer.registerAuditedObjectType(objectTypeBuilder);
    }
    ExtendedDescription.registerName(
        objectTypeBuilder.getObjectType(),
        XmlUtils.getAttrValue("en", xmlAttrs, null),
        XmlUtils.getAttrValue("fr", xmlAttrs, null));
  }

  /**
   * A visitor bound to this builder is given the main type's key field; the field it yields is
   * added as a key of this type.
   */
  private void addKeyField(Field keyField) {
    FieldVisitorImpl visitor = new FieldVisitorImpl(objectTypeBuilder);
    keyField.safeVisitField(visitor);
    Field field = visitor.getField();
    objectTypeBuilder.addKey(field);
  }

  @Override
  public XmlNode getSubNode(String childName, Attributes xmlAttrs) {

    // Child names match case-sensitively here. Keys of an extension table come only from the main
    // type, so isKey is not read.
    if ("attribute".equals(childName)) {
      return new XmlExtendedAttributeNode(objectTypeBuilder, sectionsContainer, logger, xmlAttrs, objectTypeBuilderContainer, !isExtObjectType, processedFieldByObjectType, processedExtendedIds);
    } else if ("fk".equals(childName)) {
      return new XmlFkNode(objectTypeBuilder, xmlAttrs, objectTypeBuilderContainer);
    }
    return super.getSubNode(childName, xmlAttrs);
  }
}
