/*
 * Turns one stream element of an XML dictionary into a stream registered on the DictionaryBuilder.
 * The constructor reads the stream-level attributes and calls addStream at once, keeping the
 * returned FunctionnalStreamBuilder, which every child element then feeds. Sections and rules get
 * their own nodes. Audit, cache-by-block, parallel-block and unique-key elements are applied
 * immediately and answered with the shared silent node. When the element closes, complete hands
 * the finished stream builder back to the DictionaryBuilder together with the main type.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;

public class StreamNode extends DiXmlNode {

  /**
   * Shared empty result for an absent or invalid auto-increment key, so callers get an empty array
   * rather than null, matching the NotNull contract.
   */
  public static final Field[] NO_FIELDS = new Field[0];
  private final ObjectTypesRepository repository;
  private final DIMessageHandler messageHandler;
  private final FunctionnalStreamBuilder functionnalStreamBuilder;
  private final String streamType;
  private final DictionaryBuilder dictionaryBuilder;
  private final ObjectType mainDrimType;

  StreamNode(DictionaryBuilder dictionaryBuilder, ObjectTypesRepository repository,
      Attributes xmlAttrs, DIMessageHandler messageHandler, String streamType,
      ObjectType mainDrimType) {
    this.repository = repository;
    this.messageHandler = messageHandler;
    this.streamType = streamType;
    this.mainDrimType = mainDrimType;
    this.dictionaryBuilder = dictionaryBuilder;

    // Both auto-increment settings are read first because addStream takes them as arguments; by
    // then a bad key list has already been reported and reduced to NO_FIELDS.
    boolean useAutoIncrementId = XmlDictionaryParser.
        getBooleanValue(xmlAttrs, "useAutoIncrementId");
    Field[] autoIncrementFunctionalKey =
        getAutoIncrementFunctionalKey(xmlAttrs, messageHandler, streamType, mainDrimType);

    // The stream is registered during construction, so the builder exists before any child element
    // is parsed; getSubNode and complete both rely on this field.
    functionnalStreamBuilder = dictionaryBuilder.addStream(streamType, mainDrimType,
        useAutoIncrementId,
        autoIncrementFunctionalKey,
        XmlDictionaryParser.getBooleanValue(xmlAttrs, "byPassSearchDoubles"),
        XmlDictionaryParser.getBooleanValue(xmlAttrs, "allowsParallelRuns"));
  }

  @Override
  public XmlNode getSubNode(XmlDictionaryTag childName, DiAttributes diAttributes) throws
      ExceptionHolder {
    // A null tag is reported like any unrecognised tag, with a null TAG value in the warning and
    // no stream field.
    if (childName == null) {
      return new UnknownTagNode(this.messageHandler, null, XmlDictionaryTag.STREAM, this.streamType);
    }
    switch (childName) {
      case SECTION:
        String sectionName = diAttributes.getValue(DiAttributes.XmlDictionaryAttribut.NAME);
        // The section name is set on the shared stream builder before the SectionNode is created,
        // so anything the section's children add is made while this name is current.
        functionnalStreamBuilder.setCurrentSectionName(sectionName);
        return new SectionNode(this.functionnalStreamBuilder, sectionName, this.repository,
            this.messageHandler);
      case I18N:
        return I18NNode.initForTranslation(diAttributes, functionnalStreamBuilder, this.streamType,
            Dictionary.NodeType.STREAM);
      case RULE:
        return new RuleNode(this.functionnalStreamBuilder, this.streamType, diAttributes,
            this.messageHandler);
      case AUDIT:
        String type = diAttributes.getValue(DiAttributes.XmlDictionaryAttribut.TYPE);
        // An audit element without a type attribute is skipped silently: no rule is added and no
        // warning is raised. Creation and update may each be absent and are forwarded as read.
        if (!StringUtils.isEmptyString(type)) {
          ObjectType objectType = repository.getObjectTypeFromTable(type);
          String creation = diAttributes.getValue(DiAttributes.XmlDictionaryAttribut.CREATION);
          String update = diAttributes.getValue(DiAttributes.XmlDictionaryAttribut.UPDATE);
          functionnalStreamBuilder.addAuditRule(objectType, creation, update);
        }
        return SilentXmlNode.INSTANCE;
      // These block-style elements carry their settings only in attributes, so they are applied
      // right away and answered with the silent node.
      case CACHE_BY_BLOCK:
        functionnalStreamBuilder.addBlock(
            diAttributes.getFields(),
            diAttributes.isCacheEnabled());
        return SilentXmlNode.INSTANCE;
      case PARALLEL_BLOCK:
        functionnalStreamBuilder.addParallelBlock(diAttributes.getFields());
        return SilentXmlNode.INSTANCE;
      case UNIQUE_KEY:
        functionnalStreamBuilder.addUniqueKey(diAttributes.getFields());
        return SilentXmlNode.INSTANCE;
    }
    return new UnknownTagNode(this.messageHandler, childName, XmlDictionaryTag.STREAM, this.streamType);
  }

  public void setValue(String value) throws ExceptionHolder {
    // nothing to do
  }

  @Override
  public void complete() throws ExceptionHolder {
    // Runs once the stream element closes, after every section, rule and block has been added, so
    // the DictionaryBuilder receives the complete stream.
    dictionaryBuilder.addExternalObjectTypeInStream(functionnalStreamBuilder, mainDrimType);
  }

  private
  @NotNull
  Field[] getAutoIncrementFunctionalKey(Attributes xmlAttrs,
      DIMessageHandler messageHandler, String streamType, ObjectType mainDrimType) {
    // The attribute is a comma-separated list of main-table columns, e.g. "ID, CODE" splits into
    // "ID" and " CODE", and trimming yields the columns ID and CODE.
    String keysTmp = xmlAttrs.getValue("autoIncrementFunctionalKey");
    if (StringUtils.isEmptyString(keysTmp)) {
      return NO_FIELDS;
    }

    try {
      String[] keys = keysTmp.split(",");
      List<Field> fields = new ArrayList<Field>();
      for (String key1 : keys) {
        String key = key1.trim();
        // If resolving any column raises InvalidCodeException, the whole list is dropped, not just
        // that entry.
        Field fieldForColumn = mainDrimType.getFieldForColumn(key);
        fields.add(fieldForColumn);
      }
      return fields.toArray(new Field[0]);
    } catch (InvalidCodeException e) {
      // The warning carries only the stream type, not the offending column, and the stream is
      // still created without an auto-increment key.
      messageHandler.addMessage(null,
          Message.warning("msg.di.invalidAutoIncrementFunctionField")
              .set("STREAM", streamType));
    }
    return NO_FIELDS;
  }

}
