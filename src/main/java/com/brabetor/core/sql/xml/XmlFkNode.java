/*
 * Turns an fk element into a foreign key on its object type. Building the constraint is deferred
 * through the builder's post-init hook, so the source and target columns are resolved only when
 * the builder runs it. Each element child gets the shared CompleteInit and the fk's targetTable.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;

import java.util.ArrayList;
import java.util.List;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class XmlFkNode extends DefaultXmlNode {

  private final CompleteInit completeInit;
  private final String targetTableName;

  XmlFkNode(ObjectTypeBuilder objectTypeBuilder, Attributes xmlAttrs, ObjectTypeBuilderContainer objectTypeBuilderContainer) {
    String name = XmlUtils.getAttrValue("name", xmlAttrs);
    targetTableName = XmlUtils.getAttrValue("targetTable", xmlAttrs);
    completeInit = new CompleteInit(name, objectTypeBuilder, objectTypeBuilderContainer);
    // Registration happens before any element child is parsed; the elements list is still empty at
    // this point.
    objectTypeBuilder.postInit(completeInit);
  }

  @Override
  public XmlNode getSubNode(String xmlAttr, Attributes attributes) {
    if ("element".equals(xmlAttr)) {
      return new XmlConstraintElementDefaultNode(completeInit, targetTableName, attributes);
    }
    return super.getSubNode(xmlAttr, attributes);
  }

  /**
   * Deferred work for one fk: elements added here are resolved in complete in insertion order.
   */
  static class CompleteInit implements ObjectType.CompleteInit {

    private final String name;
    private final ObjectTypeBuilder objectTypeBuilder;
    private final ObjectTypeBuilderContainer objectTypeBuilderContainer;
    private final List<XmlConstraintElementDefaultNode> elements = new ArrayList<XmlConstraintElementDefaultNode>();

    CompleteInit(String name, ObjectTypeBuilder objectTypeBuilder, ObjectTypeBuilderContainer objectTypeBuilderContainer) {
      this.name = name;
      this.objectTypeBuilder = objectTypeBuilder;
      this.objectTypeBuilderContainer = objectTypeBuilderContainer;
    }

    @Override
    public void complete() {
      // Each element adds one source-to-target column pair to the named foreign key; with no
      // elements, the key is created with no pairs.
      ObjectTypeBuilder.ConstraintsBuilder key = objectTypeBuilder.createForeignKey(name);

      for (XmlConstraintElementDefaultNode element : elements) {
        ObjectType sourceObjectType = objectTypeBuilder.getObjectType();
        // Columns are looked up by column name on the source type and by table name in the shared
        // container.
        Field sourceField = sourceObjectType.getFieldForColumn(element.getSourceColumnName());
        ObjectType targetObjectType = objectTypeBuilderContainer.getObjectType(element.getTargetTableName());
        Field targetField = targetObjectType.getFieldForColumn(element.getTargetColumnName());
        key.add(sourceField, targetField);
      }
    }

    public void add(XmlConstraintElementDefaultNode xmlConstraintElementDefaultNode) {
      elements.add(xmlConstraintElementDefaultNode);
    }
  }
}
