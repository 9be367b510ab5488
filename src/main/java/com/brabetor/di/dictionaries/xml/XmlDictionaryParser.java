/*
 * Reads an XML dictionary with a Xerces SAX parser driven by saxstack, and provides the field
 * lookups that the node classes share. The anonymous root node returns itself for every element
 * except stream, so stream elements are found at any depth below elements other than stream. Each
 * stream with a resolvable main table becomes a StreamNode, which builds the rest. The static
 * lookups report problems through the DIMessageHandler and return null instead of throwing, so
 * callers only check for null.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.followup.DIMessageHandler;

import java.io.Reader;
import java.io.StringReader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlDictionaryParser {

  public static void parse(final Reader xmldata,
      final DictionaryBuilder dictionaryBuilder,
      final DIMessageHandler messageHandler,
      final ObjectTypesRepository repository) {

    DefaultXmlNode rootNode = new DefaultXmlNode() {
      @Override
      public XmlNode getSubNode(String childName, Attributes xmlAttrs) {

        if (DiXmlNode.XmlDictionaryTag.STREAM.getXmlTagName().equals(childName)) {
          final String streamType = xmlAttrs.getValue("type");
          final String mainTable = xmlAttrs.getValue("mainTable");
          // A stream without mainTable cannot be built. Its warning is keyed by the stream type,
          // and SilentXmlNode.INSTANCE takes the place of a StreamNode, so nothing is added to the
          // builder for it.
          if (mainTable == null) {
            messageHandler.addMessage(streamType, Message.warning(
                "msg.di.dictionaryMissingMainTable")
                .set("STREAM", streamType));
            return SilentXmlNode.INSTANCE;
          }

          // findObjectTypeFromTable returns null for an unknown table, which is reported and
          // handled like a missing main table.
          final ObjectType objectType = repository.findObjectTypeFromTable(mainTable);
          if (objectType == null) {
            messageHandler.addMessage(streamType, Message.
                warning("msg.metamodel.unknownObjectTypeForTable")
                .set("TABLE", mainTable));
            return SilentXmlNode.INSTANCE;
          }
          return new StreamNode(dictionaryBuilder, repository, xmlAttrs, messageHandler, streamType, objectType);
        }

        return this;
      }
    };

    // A new parser is created on every call, so separate parses share no parser state.
    SAXParser parser = new SAXParser();
    try {
      // external entities are never resolved while reading a dictionary
      parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (SAXException e) {
      // feature not supported: keep the parser defaults
    }
    SaxStackParser.parse(parser, rootNode, xmldata);
  }

  public static void parse(final String xmlData,
      final DictionaryBuilder dictionaryBuilder,
      final DIMessageHandler messageHandler,
      final ObjectTypesRepository repository) {
    // The whole string is wrapped in a StringReader and parsed exactly as a Reader would be.
    parse(new StringReader(xmlData),dictionaryBuilder, messageHandler, repository);
  }

  /**
   * Resolves a table and column to a metamodel field. If either is unknown, it warns under the
   * given stream field name and returns null; an unknown column is reported with both the table
   * and the column.
   */
  static Field findField(String name, String table, String column,
                         DIMessageHandler messageHandler, ObjectTypesRepository repository) {
    final ObjectType objectType = repository.findObjectTypeFromTable(table);
    if (objectType == null) {
      messageHandler.addMessage(name, Message.
          warning("msg.metamodel.unknownObjectTypeForTable").set("TABLE", table));
      return null;
    }
    final Field field = objectType.findFieldForColumn(column);
    if (field == null) {
      messageHandler.
          addMessage(name, Message.warning("msg.metamodel.unknownFieldForTable")
              .set("TABLE", table).set("COL", column));
    }
    return field;
  }

  static Field findTranscoField(String streamField, Field drimField, String externalFieldName,
                                DIMessageHandler messageHandler, ObjectTypesRepository repository) {
    final ObjectType transcoTargetType;
    Field transcoTargetField = null;
    // externalFieldName may be qualified as TABLE.COLUMN; e.g. "CURRENCY.CODE" splits into table
    // CURRENCY and column CODE. Without a dot, or with the dot as the last character as in
    // "CODE.", the whole string is used as the column name.
    int index = externalFieldName.indexOf(".");
    if (index != -1 && index != externalFieldName.length() - 1) {
      final String table = externalFieldName.substring(0, index);
      externalFieldName = externalFieldName.substring(index + 1);
      transcoTargetType = repository.findObjectTypeFromTable(table);
      if (transcoTargetType == null) {
        messageHandler.addMessage(streamField, Message.warning(
            "msg.metamodel.unknownObjectTypeForTable").set("TABLE", table));
        return null;
      }
      transcoTargetField = getFieldForColumn(streamField, transcoTargetType, externalFieldName, messageHandler);
      if (transcoTargetField == null) {
        return null;
      }
    } else {
      transcoTargetType = null;
    }

    // For a link field, an explicit table must be the link's target type. When no table is given,
    // the column is looked up in that target type.
    if (drimField instanceof LinkField) {
      ObjectType targetObjectType = ((LinkField) drimField).getTargetType();
      if (transcoTargetType != null
          && (!transcoTargetType.equals(targetObjectType))) {
        messageHandler
            .addMessage(streamField, Message
                .warning("msg.di.transcoDefinition.invalidTable")
                .set("TARGET",
                    transcoTargetType.getTableName())
                .set("META",
                    targetObjectType.getTableName()));
        return null;
      }
      if (transcoTargetField != null) {
        return transcoTargetField;
      }
      return getFieldForColumn(streamField, targetObjectType, externalFieldName, messageHandler);
    }
    // For an integer field, an unqualified column is looked up in the field's own object type; a
    // qualified one is used as resolved, without any table check.
    if (drimField instanceof IntegerField) {
      if (transcoTargetField != null) {
        return transcoTargetField;
      }
      ObjectType currentObjectType = drimField.getObjectType();
      return getFieldForColumn(streamField, currentObjectType, externalFieldName,
          messageHandler);
    }
    // Any other field kind ends with null; the warning names the field and its concrete class.
    messageHandler.addMessage(streamField, Message.
        warning("msg.di.transcoDefinitionError").set("FIELD", drimField)
        .set("TYPE", drimField.getClass().getName()));
    return null;
  }

  /**
   * Shared tail of the lookups: returns the field, or warns with the table name and column and
   * returns null.
   */
  private static Field getFieldForColumn(String streamField, ObjectType currentObjectType,
      String externalFieldName, DIMessageHandler messageHandler) {
    final Field externalField = currentObjectType.findFieldForColumn(externalFieldName);
    if (externalField != null) {
      return externalField;
    }

    messageHandler.
        addMessage(streamField, Message.warning("msg.metamodel.unknownFieldForTable")
            .set("TABLE", currentObjectType.getTableName()).set("COL", externalFieldName));
    return null;
  }

  /**
   * A missing attribute gives null from Attributes.getValue, and the result is then whatever
   * BooleanUtils.getBooleanValue returns for null.
   */
  static boolean getBooleanValue(Attributes xmlAttrs, String tag) {
    String value = xmlAttrs.getValue(tag);
    return BooleanUtils.getBooleanValue(value);
  }
}
