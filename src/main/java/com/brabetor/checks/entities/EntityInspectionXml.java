/*
 * Converts an inspection detail to and from an XML technical message whose root element is "msgs".
 * parse feeds the XML to a SAX stack parser rooted at RootMsgXmlNode. That node reads the optional
 * category attribute and hands every other element to a visitor chosen by the detail's entity
 * type, which fills the same detail object. write runs RootMsgBuilder through the stack writer.
 * RootMsgBuilder writes the category attribute and then lets six section builders emit their
 * elements. In both directions, failures other than InspectionDataException are wrapped with the
 * entity type and id of the detail.
 */
package com.brabetor.checks.entities;

import com.brabetor.checks.entities.parser.EntityInspectionXmlNodeVisitor;
import com.brabetor.checks.entities.writer.CharacNodeBuilder;
import com.brabetor.checks.entities.writer.MessageNodeBuilder;
import com.brabetor.checks.entities.writer.MissingCashFlowsNodeBuilder;
import com.brabetor.checks.entities.writer.SnapshotNodeBuilder;
import com.brabetor.checks.entities.writer.ThresholdNodeBuilder;
import com.brabetor.checks.entities.writer.TreatmentNodeBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.XmlNode;
import org.saxstack.utils.XmlUtils;
import org.saxstack.writer.SaxStackWriter;
import org.saxstack.writer.XmlNodeBuilder;
import org.saxstack.writer.XmlRootBuilder;
import org.saxstack.writer.XmlTag;
import org.xml.sax.Attributes;

/**
 * Utilitaire gérant l'écriture / lecture du message technique
 */
public class EntityInspectionXml {

  /**
   * Parsing du xml et remplissage du détail associé
   */
  public static void parse(String xml, EntityInspectionDetail detail) throws InspectionDataException {
    try {
      SAXParser saxParser = new SAXParser();
      // pas de résolution d'entités externes
      saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      // The outer RootMsgXmlNode has no category handling; the category is read only when the
      // "msgs" element opens and getSubNode builds a second node with its attributes.
      SaxStackParser.parse(saxParser, new RootMsgXmlNode(detail), new StringReader(xml));
    } catch (InspectionDataException ex) {
      // Rethrown unchanged so that an InspectionDataException raised while filling the detail is
      // not wrapped a second time by the generic handler below.
      throw ex;
    } catch (Exception ex) {
      // Parser and visitor errors become an InspectionDataException keyed
      // "msg.inspectionData.parsingError", carrying the object type derived from the detail's
      // entity type id and the entity id.
      throw new InspectionDataException(Message.error("msg.inspectionData.parsingError")
        .set("ENTITY",
             TEntityTypeType.getObjectTypeFromEntityType(detail.getEntityTypeId()))
        .set("ENTITY_ID", detail.getEntityId()), ex);
    }
  }

  /**
   * Génération de l'xml associé au message
   */
  public static String write(EntityInspectionDetail detail) throws InspectionDataException {
    try {
      StringWriter sw = new StringWriter();
      // The document is built entirely in memory and only returned once the writer has finished,
      // so a failure never yields partial XML.
      SaxStackWriter.write(sw, new RootMsgBuilder(detail));
      return sw.toString();
    } catch (InspectionDataException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new InspectionDataException(Message.error("msg.inspectionData.writingError")
        .set("ENTITY",
             TEntityTypeType.getObjectTypeFromEntityType(detail.getEntityTypeId()))
        .set("ENTITY_ID", detail.getEntityId()), ex);
    }
  }

  private static class RootMsgXmlNode extends DefaultXmlNode {
    private final EntityInspectionDetail detail;

    RootMsgXmlNode(EntityInspectionDetail detail) {
      this.detail = detail;
    }

    RootMsgXmlNode(EntityInspectionDetail detail, Attributes xmlAttrs) {
      this.detail = detail;
      // A missing category attribute falls back to InspectionCategory.EMPTY through the default
      // argument. A non-numeric one is caught below and also becomes EMPTY, so parsing goes on
      // either way.
      try {
        int categoryId =
          XmlUtils.getIntAttrValue("category", xmlAttrs, InspectionCategory.EMPTY);
        detail.setCategory(categoryId);
      } catch (NumberFormatException ex) {
        detail.setCategory(InspectionCategory.EMPTY);
      }
    }

    @Override
    public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
      // The "msgs" element is handled here. Any other element name is resolved by a visitor over
      // the detail's entity type, which returns the node that will parse that child.
      if ("msgs".equals(childName)) {
        return new RootMsgXmlNode(detail, xmlAttrs);
      } else {
        EntityInspectionXmlNodeVisitor visitor = new EntityInspectionXmlNodeVisitor(childName, xmlAttrs, detail);
        TEntityTypeType.visit(detail.getEntityTypeId(), visitor);
        return visitor.getXmlNode();
      }
    }
  }

  /**
   * Root of the writer. Its tag name "msgs" and the category attribute mirror what RootMsgXmlNode
   * expects when the same text is parsed back.
   */
  private static class RootMsgBuilder implements XmlRootBuilder {
    private final EntityInspectionDetail detail;

    public RootMsgBuilder(EntityInspectionDetail detail) {
      this.detail = detail;
    }

    public String getTagName() {
      return "msgs";
    }

    public XmlNodeBuilder[] process(XmlTag rootTag) throws IOException {
      Integer category = detail.getCategory();
      // EMPTY is left out of the output, and parse turns an absent attribute back into EMPTY, so
      // the value survives a write followed by a parse.
      if (!InspectionCategory.EMPTY.equals(category)) {
        rootTag.addAttribute("category", category);
      }
      // The array order fixes the element order in the output: characteristics, missing cash
      // flows, snapshot, threshold, treatment, then messages.
      return new XmlNodeBuilder[] { new CharacNodeBuilder(detail), new MissingCashFlowsNodeBuilder(
        detail), new SnapshotNodeBuilder(
        detail), new ThresholdNodeBuilder(detail), new TreatmentNodeBuilder(
        detail), new MessageNodeBuilder(detail) };
    }
  }
}
