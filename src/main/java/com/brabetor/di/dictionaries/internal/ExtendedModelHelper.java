/*
 * Adds the fields of the extended type linked to a main type into a stream under construction,
 * labelling each one in English and French. Plain fields go under a section named after the
 * extended type. A link field whose target has a code field becomes a transcoding; it may also get
 * an automatic creation rule, and the fields of an extended target are added too. getFieldName
 * builds table-and-column names and shortens them to keep them short and distinct, recording each
 * one in externalFieldNames.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.metamodel.ExtendedModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class ExtendedModelHelper {
  private final MoDescriptionHandler descEn;
  private final MoDescriptionHandler descFr;
  private final DIMessageHandler messageHandler;
  /**
   * Holds every name returned by getFieldName since creation or the last clear, so that later
   * names can be kept distinct.
   */
  private final HashSet<String> externalFieldNames = new HashSet<>();

  private ExtendedModelHelper(MoDescriptionHandler descEn, MoDescriptionHandler descFr, DIMessageHandler messageHandler) {
    this.descEn = descEn;
    this.descFr = descFr;
    this.messageHandler = messageHandler;
  }

  public static ExtendedModelHelper init(MoDescriptionHandler descEn, MoDescriptionHandler descFr, DIMessageHandler messageHandler) {
    return new ExtendedModelHelper(descEn, descFr, messageHandler);
  }

  public void addExternalObjectTypeInStream(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectType mainType) {
    ObjectType externalObjectType = ExtendedModel.getExtendedType(mainType);
    // When the main type has no extended type, nothing is added.
    if (externalObjectType == null) {
      return;
    }

    Collection<Field> fields = externalObjectType.getFieldsWithoutKeyFields();

    for (Field field : fields) {
      // Only creation and modification dates are skipped; any other date field is added like an
      // ordinary field.
      if (field instanceof DateField dateField) {
        if (dateField.isModificationDate() || dateField.isCreationDate()) {
          continue;
        }
      }

      if (field instanceof LinkField) {
        addExtendedLinkField(functionnalStreamBuilder, externalObjectType, (LinkField) field);
      } else {
        addExtendedField(functionnalStreamBuilder, externalObjectType, field);
      }
    }
  }

  private void addExtendedField(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectType externalObjectType, Field field) {
    String fieldName = getFieldName(field);

    // The section is set again before each addField because adding an extended link target's
    // fields switches the current section to that target's section.
    String sectionName = "section." + externalObjectType.getName();
    functionnalStreamBuilder.setCurrentSectionName(sectionName);
    functionnalStreamBuilder.addField(fieldName, field);

    // The section label is the description of the field's own type, and it is added again for
    // every field.
    functionnalStreamBuilder.addTranslation(sectionName, "en", descEn.getName(field.getObjectType()), Dictionary.NodeType.FIELDS);
    functionnalStreamBuilder.addTranslation(sectionName, "fr", descFr.getName(field.getObjectType()), Dictionary.NodeType.FIELDS);

    addExtendedTranslations(functionnalStreamBuilder, field, fieldName);
  }

  private void addExtendedLinkField(FunctionnalStreamBuilder functionnalStreamBuilder, ObjectType externalObjectType, LinkField field) {
    ObjectType targetType = field.getTargetType();
    StringField codeField = TypeStringifiers.getCodeField(targetType);

    // A target with no code field is added as an ordinary field, with no rule and none of the
    // target's fields.
    if (codeField == null) {
      addExtendedField(functionnalStreamBuilder, externalObjectType, field);
      return;
    }

    String fieldName = getFieldName(field);

    String sectionName = "section." + externalObjectType.getName();
    functionnalStreamBuilder.setCurrentSectionName(sectionName);
    // The link is added as a transcoding through the target's code field.
    functionnalStreamBuilder.addTransco(fieldName, field, codeField, false, false);
    functionnalStreamBuilder.addTranslation(sectionName, "en", descEn.getName(field.getObjectType()), Dictionary.NodeType.FIELDS);
    functionnalStreamBuilder.addTranslation(sectionName, "fr", descFr.getName(field.getObjectType()), Dictionary.NodeType.FIELDS);

    addExtendedTranslations(functionnalStreamBuilder, field, fieldName);

    // When parallel runs are allowed, neither the creation rule nor the extended target's fields
    // are added.
    if (functionnalStreamBuilder.allowParallelRun()) {
      return; // in this case no rule
    }
    // The rule key ends with the target's table name: table "COLORS" gives
    // "automatic.creation.COLORS", plus a ".description" key, each labelled in both languages.
    if (targetType.isTypology() || ExtendedModel.isExtendedType(targetType)) {
      functionnalStreamBuilder.addRule("automatic.creation", targetType.getTableName(), true, false);

      String ruleKey = "automatic.creation." + targetType.getTableName();
      functionnalStreamBuilder.addTranslation(ruleKey, "en", "Automatic Creation " + descEn.getName(targetType), Dictionary.NodeType.RULE);
      functionnalStreamBuilder.addTranslation(ruleKey + ".description", "en", "Automatic Creation " + descEn.getName(targetType), Dictionary.NodeType.RULE);

      functionnalStreamBuilder.addTranslation(ruleKey, "fr", "Création Automatique " + descFr.getName(targetType), Dictionary.NodeType.RULE);
      functionnalStreamBuilder.addTranslation(ruleKey + ".description", "fr", "Automatic Creation " + descFr.getName(targetType), Dictionary.NodeType.RULE);
    }

    if (ExtendedModel.isExtendedType(targetType)) {
      List<Field> fieldsWithoutKeyFields = targetType.getFieldsWithoutKeyFields();
      // The code field is skipped because the transcoding already carries it; other link fields of
      // the target go through addExtendedField and are therefore added as plain fields, not as
      // transcodings.
      for (Field fieldsWithoutKeyField : fieldsWithoutKeyFields) {
        if (fieldsWithoutKeyField.equals(codeField)) {
          continue;
        }
        addExtendedField(functionnalStreamBuilder, targetType, fieldsWithoutKeyField);
      }
    }

  }

  private void addExtendedTranslations(FunctionnalStreamBuilder functionnalStreamBuilder, Field field, String fieldName) {
    functionnalStreamBuilder.addTranslation(fieldName, "en", descEn.getName(field), Dictionary.NodeType.FIELDS);
    functionnalStreamBuilder.addTranslation(fieldName, "fr", descFr.getName(field), Dictionary.NodeType.FIELDS);
  }

  /**
   * Worked example: table "CUSTOMER_ADDRESSES" with column "POSTAL_CODE" gives a 30-character
   * name, so characters are dropped from the table part until "CUSTOMER_ADDRES_POSTAL_CODE"
   * reaches 27 characters.
   */
  private String getFieldName(Field field) {
    String tableName = field.getObjectType().getTableName();
    String columnName = field.getColumnName();
    // column names longer than 16 characters are reported as errors
    if (columnName.length() > 16) {
      // The error is only reported; the name is still built and returned.
      messageHandler.addMessage(null, Message.error("msg.di.dictionaryTooLongFieldName").set("FIELD", columnName).set("MAX", 16));
    }

    // shorten the table prefix until the name is short enough and unique
    String fieldName = tableName + "_" + columnName;
    // Drops the last table-name character until the name is under 28 characters and unused; for
    // "ACCOUNTS" and "CODE" the name "ACCOUNTS_CODE" is kept as is. Once the table part is empty,
    // the name stays "_COLUMN" and is kept even if that is still too long or taken.
    while ((fieldName.length() >= 28 || externalFieldNames.contains(fieldName)) && !StringUtils.isEmptyString(tableName)) {
      tableName = truncate(tableName);
      fieldName = tableName + "_" + field.getColumnName();
    }
    // Recording the name makes a later identical candidate lose a table character, so a second
    // "ACCOUNTS_CODE" becomes "ACCOUNT_CODE".
    externalFieldNames.add(fieldName);
    return fieldName;
  }

  /**
   * Drops one trailing character; an empty name gives "".
   */
  private String truncate(String name) {
    if (StringUtils.isEmptyString(name)) {
      return "";
    }
    return name.substring(0, name.length() - 1);
  }

  /**
   * Empties the used-name set, so later calls can hand out names that were already used.
   */
  public void clear() {
    this.externalFieldNames.clear();
  }
}
