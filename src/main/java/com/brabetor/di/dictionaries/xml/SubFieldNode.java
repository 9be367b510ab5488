/*
 * Handles the child elements of one field inside a stream and turns each into a value-source
 * definition for that field. Translation and description children are delegated to I18NNode. Every
 * other known child first resolves its table and column to a metamodel field, then records how the
 * field gets its value: a direct copy, a transcoding, a constant, the session id, a rule or an
 * input. Input sources go to the FieldOperationUpdater; the others go to the shared
 * FunctionnalStreamBuilder. When the element closes, complete drops the whole field from the
 * stream if the updater's key-field check fails.
 */
package com.brabetor.di.dictionaries.xml;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.internal.FunctionnalStreamBuilder;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.di.operation.FieldOperationUpdater;
import com.brabetor.di.operation.Parameters.IsoCodeFunctor;

import java.util.Arrays;
import java.util.HashSet;

import org.saxstack.parser.ExceptionHolder;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;

public class SubFieldNode extends DiXmlNode {

  /**
   * Only these tags are accepted below a field. Anything else, including a null tag, since
   * HashSet.contains(null) is simply false here, is reported through UnknownTagNode.
   */
  private static final HashSet<XmlDictionaryTag> KNOWN_CHILD_NAMES = new HashSet<XmlDictionaryTag>
      (Arrays.asList(
          XmlDictionaryTag.DIRECT,
          XmlDictionaryTag.TRANSCO,
          XmlDictionaryTag.PROVIDED_BY_RULE,
          XmlDictionaryTag.SESSION_ID,
          XmlDictionaryTag.INPUT,
          XmlDictionaryTag.CONSTANT,
          XmlDictionaryTag.DESCRIPTION,
          XmlDictionaryTag.I18N
      ));
  private final FieldOperationUpdater fieldOperationUpdater;
  private final String fieldName;
  private final ObjectTypesRepository repository;
  private final DIMessageHandler messageHandler;
  private final FunctionnalStreamBuilder functionnalStreamBuilder;

  /**
   * Stays false when the five-argument constructor is used. It is forwarded unchanged to every
   * builder call that takes it, but the extended-table calls for direct copies and constants do
   * not take it.
   */
  private boolean isTransposedOutput;

  public SubFieldNode(
      FunctionnalStreamBuilder functionnalStreamBuilder,
      FieldOperationUpdater fieldOperationUpdater,
      String fieldName,
      ObjectTypesRepository repository,
      DIMessageHandler messageHandler) {
    this.functionnalStreamBuilder = functionnalStreamBuilder;
    this.fieldOperationUpdater = fieldOperationUpdater;
    this.fieldName = fieldName;
    this.repository = repository;
    this.messageHandler = messageHandler;
  }

  public SubFieldNode(
      FunctionnalStreamBuilder functionnalStreamBuilder,
      FieldOperationUpdater fieldOperationUpdater,
      String fieldName,
      ObjectTypesRepository repository,
      DIMessageHandler messageHandler,
      boolean isTransposedOutput
  ) {
    this(functionnalStreamBuilder, fieldOperationUpdater, fieldName, repository, messageHandler);
    this.isTransposedOutput = isTransposedOutput;
  }

  @Override
  public XmlNode getSubNode(XmlDictionaryTag childName, DiAttributes xmlAttrs) throws
      ExceptionHolder {
    if (!KNOWN_CHILD_NAMES.contains(childName)) {
      return new UnknownTagNode(messageHandler, fieldName, childName, XmlDictionaryTag.FIELD,
          functionnalStreamBuilder.getName());
    }
    // Translation and description children need no metamodel field, so they are handled before the
    // table and column lookup.
    if (XmlDictionaryTag.I18N == childName) {
      return I18NNode.initForTranslation(xmlAttrs, functionnalStreamBuilder, fieldName,
          Dictionary.NodeType.FIELDS);
    }
    if (XmlDictionaryTag.DESCRIPTION == childName) {
      return I18NNode.initForDescription(xmlAttrs, functionnalStreamBuilder, fieldName,
          Dictionary.NodeType.FIELDS);
    }

    String table = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.TABLE);
    String column = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.COLUMN);
    // findField has already emitted a warning when the table or column is unknown, so a null
    // result just ends this child without a second message.
    Field field = XmlDictionaryParser.findField(
        fieldName,
        table,
        column,
        messageHandler, repository);
    if (field == null) {
      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.DIRECT == childName) {
      // A direct copy is registered twice: on the builder's main path and on its extended-table
      // path.
      functionnalStreamBuilder.
          copyDirectValue(this.fieldName, field, atCreationOnly(xmlAttrs), isTransposedOutput);
      functionnalStreamBuilder.
          copyDirectValueInExtendedTable(this.fieldName, field);

      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.TRANSCO == childName) {
      manageTranscoNode(xmlAttrs, table, field);
      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.CONSTANT == childName) {
      manageConstantNode(xmlAttrs, field);
      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.SESSION_ID == childName) {
      functionnalStreamBuilder.sessionIdConstant(this.fieldName, field, isTransposedOutput);
      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.PROVIDED_BY_RULE == childName) {
      functionnalStreamBuilder.providedByRule(this.fieldName, field, isTransposedOutput);
      return SilentXmlNode.INSTANCE;
    }
    if (XmlDictionaryTag.INPUT == childName) {
      manageInputNode(xmlAttrs, field);
      return SilentXmlNode.INSTANCE;
    }
    return new UnknownTagNode(messageHandler, fieldName, childName, XmlDictionaryTag.FIELD,
        functionnalStreamBuilder.getName());
  }

  /**
   * Besides the transcoded copy, an optional lg attribute names a column of the same table. When
   * that column resolves, it is fed as a direct parameter through IsoCodeFunctor. An unknown lg
   * column only produces findField's warning, and the transcoded copy stays registered.
   */
  private void manageTranscoNode(DiAttributes xmlAttrs, String table, Field field) {
    functionnalStreamBuilder.
        copyTranscodedValue(this.fieldName, field, atCreationOnly(xmlAttrs),isTransposedOutput);
    functionnalStreamBuilder.
        copyTranscodedValueInExtendedTable(this.fieldName, field,isTransposedOutput);

    String lgFieldColumn = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.LG);
    if (!StringUtils.isEmptyString(lgFieldColumn)) {
      Field lgField = XmlDictionaryParser.findField(fieldName, table, lgFieldColumn, messageHandler, repository);
      if (lgField != null) {
        functionnalStreamBuilder.directParameter(fieldName, lgField, IsoCodeFunctor.INSTANCE,isTransposedOutput);
      }
    }
  }

  /**
   * Chooses among four input forms. Without external, it records a plain constant from value or,
   * when attrParam is set, a parameter constant. With external, it records a transcoded constant
   * from value or, when field is set, a transcoding fed by that stream field. Each failure path
   * warns and returns without registering anything.
   */
  private void manageInputNode(DiAttributes xmlAttrs, Field field) {
    String external = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.EXTERNAL);
    String value = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.VALUE);
    String attrParam = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.ATTR_PARAM);
    String fromField = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.FIELD);
    if (StringUtils.isEmptyString(external)) {
      if (StringUtils.isEmptyString(attrParam)) {
        fieldOperationUpdater.addInputConstant(field, value);
      } else {
        fieldOperationUpdater.addInputParamConstant(field, attrParam, messageHandler);
      }
      return;
    }

    Field transcoField = XmlDictionaryParser.findTranscoField(this.fieldName,
        field, external,
        messageHandler, repository);
    if (transcoField == null) {
      return;
    }
    // The transcoding table must have exactly one key field; a table keyed on two columns, for
    // example, is rejected with the key-error warning naming that table.
    if (transcoField.getObjectType().getKeyFields().size() != 1) {
      messageHandler.addMessage(this.fieldName, Message.warning
          ("msg.di.transcoDefinitionKeyError")
          .set("TABLE",
              transcoField.getObjectType()
                  .getTableName()));
      return;
    }
    if (StringUtils.isEmptyString(fromField)) {
      fieldOperationUpdater.addInputTranscodedConstant(field, transcoField, value,
          messageHandler);
      return;
    }

    // The source stream field must already be known to the builder when this element is parsed;
    // otherwise the warning names both the current field and the missing one.
    Dictionary.StreamField fromStreamField = functionnalStreamBuilder.getStreamField(fromField);
    if (fromStreamField == null) {
      messageHandler.addMessage(fieldName, Message.warning(
          "msg.di.transcoDefinition.unknownField").set("FIELD",
          fieldName).set("STREAM_FIELD", fromField));
      return;
    }

    fieldOperationUpdater.addInputTranscodedField(field, transcoField,
        fromStreamField,
        messageHandler);
  }

  /**
   * Mirrors manageInputNode for constants. Without external, a direct constant is registered on
   * both the main and the extended-table path. With external, the same single-key check applies,
   * and either the literal value or, when field is set, the named stream field is transcoded.
   */
  private void manageConstantNode(DiAttributes xmlAttrs, Field field) {
    String constantValue = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.VALUE);
    String external = xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.EXTERNAL);
    if (StringUtils.isEmptyString(external)) {
      functionnalStreamBuilder.
          directConstant(this.fieldName, field, constantValue, atCreationOnly(xmlAttrs), isTransposedOutput);
      functionnalStreamBuilder.
          directConstantInExtendedTable(this.fieldName, field, constantValue);
      return;
    }
    Field externalField =
        XmlDictionaryParser.findTranscoField(this.fieldName,
            field, external, messageHandler, repository);
    if (externalField == null) {
      return;
    }
    if (externalField.getObjectType().getKeyFields().size() != 1) {
      messageHandler.addMessage(this.fieldName, Message
          .warning("msg.di.transcoDefinitionKeyError")
          .set("TABLE", externalField.getObjectType()
              .getTableName()));
      return;
    }

    String fromField =  xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.FIELD);
    if (StringUtils.isEmptyString(fromField)) {
      functionnalStreamBuilder
          .transcodedConstant(this.fieldName, field, constantValue, externalField, atCreationOnly(xmlAttrs), isTransposedOutput);
      return;
    }


    Dictionary.StreamField fromStreamField = functionnalStreamBuilder.getStreamField(fromField);
    if (fromStreamField == null) {
      messageHandler.addMessage(fieldName, Message.warning(
          "msg.di.transcoDefinition.unknownField").set("FIELD",
          fieldName).set("STREAM_FIELD", fromField));
      return;
    }
    functionnalStreamBuilder
        .transcodedConstant(this.fieldName, field,fromStreamField, externalField,
            atCreationOnly(xmlAttrs)
            , isTransposedOutput);
  }

  /**
   * Returns the raw attribute string, possibly null; the builder decides what it means.
   */
  private static String atCreationOnly(DiAttributes xmlAttrs) {
    return xmlAttrs.getValue(DiAttributes.XmlDictionaryAttribut.AT_CREATION_ONLY);
  }

  public void setValue(String value) throws ExceptionHolder {
    // nothing to do
  }

  @Override
  public void complete() throws ExceptionHolder {
    // Checked only after all children have been processed, since several input children can feed
    // the same updater. On failure the field is removed from the stream entirely, including
    // sources that other children registered.
    if (!fieldOperationUpdater.hasOnlyOneKeyFieldVariable()) {
      messageHandler.addMessage(this.fieldName, Message
          .warning("msg.di.transcoDefinitionKeyError")
          .set("TABLE", fieldOperationUpdater.getTranscoTable()));
      functionnalStreamBuilder.remove(fieldName);
    }
  }

}
