/*
 * Parses the extended model XML into object types on a repository builder. It also checks that the
 * EXT_INSTRUMENT and EXT_ATTR_INSTRUMENT tables declare matching columns. A root node routes
 * top-level elements (sections, typologies, object types, mo lists) to node classes that share one
 * builder container and one section container. Attribute nodes fill a shared map of instrument
 * fields during the SAX pass. That map is checked only after the whole document is read, because
 * either table may come first.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.builders.ObjectTypeRepositoryBuilder;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Logger;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlExtendedModelParser {

  private static final Log log = LogFactory.getLog(XmlExtendedModelParser.class);

  /**
   * Public entry point; it wraps the commons-logging logger for this class.
   */
  public static void parse(String xml, ObjectTypeRepositoryBuilder objectTypeRepositoryBuilder, ObjectTypeBuilderContainer.ObjectTypeCreatedCallback objectTypeCreatedCallback) {
    parse(xml, objectTypeRepositoryBuilder, Logger.createLogger(log), objectTypeCreatedCallback);
  }

  private static void parse(String xml,
                            ObjectTypeRepositoryBuilder objectTypeRepositoryBuilder,
                            Logger logger, ObjectTypeBuilderContainer.ObjectTypeCreatedCallback objectTypeCreatedCallback) {
    // Blank input is replaced by an empty root element, so the parse and the check run over
    // nothing.
    if (StringUtils.isEmptyString(xml.trim())) {
      xml = "<root></root>";
    }
    RootXmlNode rootXmlNode = new RootXmlNode(objectTypeRepositoryBuilder, logger, objectTypeCreatedCallback);
    SaxStackParser.parse(createParser(), rootXmlNode, new StringReader(xml));
    // Runs after parsing, when both instrument tables have been fully collected.
    checkExtInstrumentAndExtAttrInstrumentFields(rootXmlNode.processedFieldByObjectType);
  }

  // Parser that does not resolve external entities or load external DTDs
  private static SAXParser createParser() {
    SAXParser parser = new SAXParser();
    try {
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (SAXException e) {
      // A refused feature is rethrown unchecked, so no parser runs without these settings.
      throw new IllegalStateException(e);
    }
    return parser;
  }

  /**
   * Each instrument field needs a field with the same name and extended id in the other table. For
   * example, "rating" with id 12 in EXT_INSTRUMENT needs "rating" with id 12 in
   * EXT_ATTR_INSTRUMENT, and the reverse.
   */
  private static void checkExtInstrumentAndExtAttrInstrumentFields(MultiValuesHashMap<String, Field> processedFieldByObjectType) {
    for (Map.Entry<String, List<Field>> entry : processedFieldByObjectType.entries()) {
      String objectType = entry.getKey();
      List<Field> fields = entry.getValue();
      String otherObjectType;
      // Any key other than EXT_INSTRUMENT is compared against EXT_INSTRUMENT.
      if ("EXT_INSTRUMENT".equals(objectType)) {
        otherObjectType = "EXT_ATTR_INSTRUMENT";
      } else {
        otherObjectType = "EXT_INSTRUMENT";
      }
      for (Field field : fields) {
        String fieldName = field.getName();
        Integer extendedId = (Integer) field.getAdditionalData(ExtendedDescription.EXT_COL_ID);
        List<Field> otherObjectTypeFields = processedFieldByObjectType.get(otherObjectType);
        boolean foundFieldNameAndExtendedId = false;
        // If the other table contributed no fields, the list is null and the first field in this
        // table fails.
        if (otherObjectTypeFields != null) {
          for (Field otherObjectTypeField : otherObjectTypeFields) {
            Integer otherObjectTypeFieldExtendedId = (Integer) otherObjectTypeField.getAdditionalData(ExtendedDescription.EXT_COL_ID);
            if (otherObjectTypeField.getName().equals(fieldName) &&
                IntegerUtils.equals(otherObjectTypeFieldExtendedId, extendedId)) {
              foundFieldNameAndExtendedId = true;
              break;
            }
          }
        }
        if (!foundFieldNameAndExtendedId) {
          throw new InvalidCodeException("Missing column '" + fieldName + "' with extended id " + extendedId + " in table " + otherObjectType);
        }
      }
    }
  }

  /**
   * Top-level dispatcher; its containers live for one parse and are handed to every child node.
   */
  private static class RootXmlNode extends DefaultXmlNode {

    private final ObjectTypeBuilderContainer objectTypeBuilderContainer;
    private final Logger logger;
    private final SectionsContainer sectionsContainer = new SectionsContainer();
    private final MultiValuesHashMap<String, Field> processedFieldByObjectType = new MultiValuesHashMap<String, Field>();

    private RootXmlNode(ObjectTypeRepositoryBuilder objectTypeRepositoryBuilder,
                        Logger logger, ObjectTypeBuilderContainer.ObjectTypeCreatedCallback objectTypeCreatedCallback) {
      this.logger = logger;
      objectTypeBuilderContainer = new ObjectTypeBuilderContainer(objectTypeRepositoryBuilder, objectTypeCreatedCallback);
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
      try {
        // Sections are registered at once and the root stays current, so later attributes can
        // resolve them by code.
        if ("section".equalsIgnoreCase(childName)) {
          sectionsContainer.register(xmlAttrs);
          return this;
        }
        if ("typology".equalsIgnoreCase(childName)) {
          return new XmlTypologyNode(objectTypeBuilderContainer, sectionsContainer, logger, xmlAttrs);
        }
        if ("objectType".equalsIgnoreCase(childName)) {
          return new XmlExtendedObjectTypeNode(objectTypeBuilderContainer, sectionsContainer, logger, xmlAttrs, processedFieldByObjectType);
        } else if ("mos".equalsIgnoreCase(childName)) {
          return new DefaultXmlNode() {
            @Override
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
              if ("mo".equalsIgnoreCase(childName)) {
                return new XmlMoNode(xmlAttrs, objectTypeBuilderContainer);
              }
              return super.getSubNode(childName, xmlAttrs);
            }
          };
        }
        // Unknown elements keep the root as handler, so their children are dispatched as if they
        // were top level.
        return this;
      } catch (Exception e) {
        logger.error("An error has occured", e);
        return this;
      }
    }
  }
}
