/*
 * Turns XML fragments into managed objects, one object per element, with the element's attributes
 * as field values. The fragment is wrapped in a root element and fed to a SAX parser. Each element
 * either names its object type through the repository or takes a fixed type. Attribute text
 * becomes a typed value through StringToFieldValueConverterVisitor, or through BlobFieldUtils for
 * blob fields holding serialized data.
 */
package com.brabetor.core.mo.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.utils.BlobFieldUtils;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;

import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class MoXmlReader {

  public static MoList parse(final ObjectTypesRepository repository, String xmlData) {
    final MoList mos = new MoList();
    SaxStackParser.parse(new SAXParser(), new DefaultXmlNode() {

      @Override
      public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        // The added root element lets a fragment with several top-level elements parse as one
        // document; it is matched by name and yields no object.
        if ("root".equals(childName)) {
          return this;
        }
        // Returning this node for every element means nested elements are also read as objects,
        // into the same flat list in document order.
        mos.add(MoXmlReader.parse(xmlAttrs, repository.getObjectType(childName)));
        return this;
      }

    }, new StringReader("<root>" + xmlData + "</root>"));
    return mos;
  }

  public static MoList parse(final ObjectType objectType, String xmlData) {
    final MoList mos = new MoList();
    SaxStackParser.parse(new SAXParser(), new DefaultXmlNode() {

      @Override
      public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
        if ("root".equals(childName)) {
          return this;
        }
        mos.add(MoXmlReader.parse(xmlAttrs, objectType));
        return this;
      }

    }, new StringReader("<root>" + xmlData + "</root>"));
    return mos;
  }

  public static ManagedObject parse(Attributes xmlAttrs, ObjectType objectType) {
    ManagedObjectBuilder builder = ManagedObjectBuilder.init(objectType);
    parse(xmlAttrs, builder);
    return builder.getMo();
  }

  /**
   * Works in two passes: every field first gets its default, then each attribute overwrites its
   * field, so fields absent from the XML keep their defaults.
   */
  public static void parse(Attributes xmlAttrs, ManagedObjectBuilder builder) {
    ObjectType objectType = builder.getObjectType();
    ManagedObjectDefaultValueVisitor defaultValueVisitor = new ManagedObjectDefaultValueVisitor(builder);
    for (Field field : objectType.getFields()) {
      if (BlobFieldUtils.isBlobFieldOnSerializable(field)) {
        builder.set(field, field.getDefaultValue());
      } else {
        field.safeVisitField(defaultValueVisitor);
      }
    }

    for (int i = 0; i < xmlAttrs.getLength(); i++) {
      String name = xmlAttrs.getLocalName(i);
      String value = xmlAttrs.getValue(i);
      Field attribute = objectType.getField(name);
      Object convertedValue;
      // Blob fields holding serialized data are deserialized from the attribute text instead of
      // being converted as a plain value.
      if (BlobFieldUtils.isBlobFieldOnSerializable(attribute)) {
        convertedValue = BlobFieldUtils.deserialize(value);
      } else {
        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
        attribute.safeVisitField(visitor);
        convertedValue = visitor.getConvertedValue();
      }
      builder.set(attribute, convertedValue);
    }
  }

  /**
   * Unlike the two-argument form, this sets no defaults and has no blob handling. Attributes named
   * in excluded are skipped, and fields are looked up on objectType, not on the builder's type.
   */
  public static void parse(Attributes xmlAttrs, ObjectType objectType, ManagedObjectBuilder builder, String... excluded) {
    List<String> excludedFields = Arrays.asList(excluded);
    for (int i = 0; i < xmlAttrs.getLength(); i++) {
      String name = xmlAttrs.getLocalName(i);
      String value = xmlAttrs.getValue(i);
      if (!excludedFields.contains(name)) {
        Field attribute = objectType.getField(name);
        StringToFieldValueConverterVisitor visitor = new StringToFieldValueConverterVisitor(value);
        attribute.safeVisitField(visitor);
        builder.set(attribute, visitor.getConvertedValue());
      }
    }
  }

}
