/*
 * Turns one attribute element of an object type definition into a typed metamodel field on that
 * type's builder. The constructor reads name and column name, then the type branch builds the
 * field with nullability, default, key, translation and section settings applied. It then records
 * the segmentable typology id and extended id on the field. For the two instrument tables it
 * checks the extended id and files the field in the map the model parser cross-checks after
 * parsing. The extended-id set and the field map are owned by the enclosing object type node and
 * parser, and are shared across sibling attributes.
 */
package com.brabetor.core.sql.xml;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.DoubleFormat;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.AbstractField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Logger;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.Set;

import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.utils.XmlUtils;
import org.xml.sax.Attributes;

class XmlExtendedAttributeNode extends DefaultXmlNode {

  /**
   * Builder container shared by the whole parse; it supplies link targets and receives segmentable
   * and modification-date registrations.
   */
  private final ObjectTypeBuilderContainer container;
  /**
   * False for tables that extend another table, so an isKey attribute is ignored there.
   */
  private final boolean readIsKey;
  private final SectionsContainer sectionsContainer;

  /**
   * All work happens while the node is built, so the field exists as soon as the SAX stack enters
   * the element.
   */
  XmlExtendedAttributeNode(ObjectTypeBuilder objectTypeBuilder,
                           SectionsContainer sectionsContainer,
                           Logger logger,
                           Attributes xmlAttrs,
                           ObjectTypeBuilderContainer container,
                           boolean readIsKey,
                           MultiValuesHashMap<String, Field> processedFieldByObjectType,
                           Set<Integer> processedExtendedIds) {
    this.sectionsContainer = sectionsContainer;
    this.container = container;
    this.readIsKey = readIsKey;

    final String name = XmlUtils.getAttrValue("name", xmlAttrs);
    // Without dbName, the column name is the upper-cased attribute name, e.g. "price" gives
    // "PRICE".
    final String dbname = XmlUtils.getAttrValue("dbName", xmlAttrs, name.toUpperCase());
    String tableName = objectTypeBuilder.getObjectType().getTableName();
    logger.debug("parse column: " + dbname + " for table: " + tableName);

    FieldFactory fieldFactory = FieldFactory.init(objectTypeBuilder, name, dbname);

    String type = XmlUtils.getAttrValue("type", xmlAttrs);

    Field field = setType(type, fieldFactory, xmlAttrs, objectTypeBuilder, logger);

    // The raw attribute is null when isSegmentableId is absent, and that result is passed to the
    // container as is.
    Integer typoDescrId = IntegerUtils.getInteger(XmlUtils.getAttrValue("isSegmentableId", xmlAttrs, null));
    container.registerSegmentableField(field, typoDescrId);

    // -1 when extendedId is absent; the value is stored on every field, whichever table it belongs
    // to.
    Integer extendedId = XmlUtils.getIntAttrValue("extendedId", xmlAttrs, -1);

    field.registerAdditionalData(ExtendedDescription.EXT_COL_ID, extendedId);

    // The table name comes from the owning object type, not from the attribute.
    if ("EXT_INSTRUMENT".equals(tableName) || "EXT_ATTR_INSTRUMENT".equals(tableName)) {
      String fieldName = field.getName();

      // Instrument columns need a real id, because the parser pairs columns of the two tables by
      // name and id.
      if (IntegerUtils.equals(extendedId, -1)) {
        throw new InvalidCodeException("Missing mandatory extended id (not equals to -1) for column " + fieldName +
                                       " and table " + tableName);
      }
      // The set belongs to one object type node, so ids must be unique within one table element
      // only.
      if (processedExtendedIds.contains(extendedId)) {
        throw new InvalidCodeException("Duplicated extended id " + extendedId + " for column '" + fieldName +
                                       "' and table " + tableName);
      }
      processedExtendedIds.add(extendedId);
      // Fields are keyed by object type name for the cross-table check run once the whole document
      // is parsed.
      processedFieldByObjectType.add(field.getObjectType().getName(), field);
    }

    // Runs once per attribute, so the container receives the same object type once for each
    // column.
    container.registerDistantModifDateProvider(objectTypeBuilder.getObjectType());
  }

  /**
   * Settings held by the factory must be made before the as... call that creates the field, so
   * nullability and the default come first.
   */
  private Field setType(String type, FieldFactory fieldFactory, Attributes xmlAttrs, ObjectTypeBuilder objectTypeBuilder, Logger logger) {
    // isKey counts only when the table's own attributes may define keys and the attribute is a
    // true value.
    boolean isKey = readIsKey && readBoolean(xmlAttrs, "isKey");

    handleNullAllowed(type, fieldFactory, xmlAttrs, isKey);

    String defaultValue = XmlUtils.getAttrValue("default", xmlAttrs, null);

    Field field = createFieldFromType(type, fieldFactory, xmlAttrs, objectTypeBuilder, defaultValue);

    // An unknown or absent type aborts parsing of this table with an exception.
    if (field == null) {
      throw new InvalidCodeException("type '" + type + "' not managed");
    }

    if (isKey) {
      objectTypeBuilder.addKey(field);
    }

    registerTranslations(xmlAttrs, field);

    registerSections(xmlAttrs, field);

    logInsertion(objectTypeBuilder, logger, field);

    return field;
  }

  private Field createFieldFromType(String type, FieldFactory fieldFactory, Attributes xmlAttrs, ObjectTypeBuilder objectTypeBuilder,
                                    String defaultValue) {
    final Field field;
    // Type names match case-insensitively, so "String" and "STRING" both give a string field.
    if ("string".equalsIgnoreCase(type)) {
      field = handleStrings(fieldFactory, xmlAttrs, objectTypeBuilder, defaultValue);
    } else if ("link".equalsIgnoreCase(type)) {
      field = handleLink(fieldFactory, xmlAttrs, defaultValue);
    } else if ("integer".equalsIgnoreCase(type)) {
      field = handleInteger(fieldFactory, xmlAttrs, defaultValue);
    } else if ("long".equalsIgnoreCase(type)) {
      field = handleLong(fieldFactory, xmlAttrs, defaultValue);
    } else if ("date".equalsIgnoreCase(type)) {
      field = fieldFactory.asDate();
    } else if ("double".equalsIgnoreCase(type)) {
      field = handleDouble(fieldFactory, xmlAttrs);
    } else if ("modificationDate".equalsIgnoreCase(type)) {
      field = fieldFactory.asModificationDate();
    } else if ("creationDate".equalsIgnoreCase(type)) {
      field = fieldFactory.asCreationDate();
    } else if ("dateTime".equalsIgnoreCase(type)) {
      field = fieldFactory.asDateTime();
    } else if ("boolean".equalsIgnoreCase(type)) {
      field = handleBoolean(fieldFactory, defaultValue);
    } else {
      field = null;
    }
    return field;
  }

  /**
   * Debug output only; it reads back the values the factory actually applied.
   */
  private void logInsertion(ObjectTypeBuilder objectTypeBuilder, Logger logger, Field field) {
    logger.debug("Column '" + field.getColumnName() + "' is well parsed");
    // The cast assumes every field the factory returns is an AbstractField.
    logger.debug("- Type: " + ((AbstractField<?>) field).getValueClass().getName());
    if (field instanceof StringField) {
      logger.debug("-- Min length: " + ((StringField) field).getMinLength());
      logger.debug("-- Max length: " + ((StringField) field).getMaxLength());
    }
    logger.debug("- Null allowed: " + field.isNullAllowed());
    logger.debug("- Default Value: " + field.getDefaultValue());
    // Key status is read from the object type's key list, so it shows true only when addKey ran
    // above.
    logger.debug("- Is key: " + objectTypeBuilder.getObjectType().getKeyFields().contains(field));
    if (field instanceof LinkField) {
      logger.debug("-- Fk to: " + ((LinkField) field).getTargetType().getTableName());
    }
  }

  /**
   * An unknown or empty codeSection falls back to Section.NULL, so each field ends up with some
   * section.
   */
  private void registerSections(Attributes xmlAttrs, Field field) {
    String codeSection = XmlUtils.getAttrValue("codeSection", xmlAttrs, null);
    Section section = sectionsContainer.get(codeSection);
    if (StringUtils.isNotEmpty(codeSection) && section != null) {
      ExtendedDescription.registerSection(field, section);
    } else {
      ExtendedDescription.registerSection(field, Section.NULL);
    }
  }

  /**
   * English and French labels; either may be null when its attribute is missing.
   */
  private void registerTranslations(Attributes xmlAttrs, Field field) {
    ExtendedDescription.registerName(
        field,
        XmlUtils.getAttrValue("en", xmlAttrs, null),
        XmlUtils.getAttrValue("fr", xmlAttrs, null));
  }

  /**
   * A boolean field gets a default only when the default attribute exists; its text is turned into
   * TRUE or FALSE.
   */
  private Field handleBoolean(FieldFactory fieldFactory, String defaultValue) {
    if (defaultValue != null) {
      fieldFactory.setDefaultValue(BooleanUtils.getBooleanValue(defaultValue) ? Boolean.TRUE : Boolean.FALSE);
    }
    return fieldFactory.asBoolean();
  }

  /**
   * Default and min are parsed with Long.parseLong, so non-numeric text throws
   * NumberFormatException.
   */
  private Field handleLong(FieldFactory fieldFactory, Attributes xmlAttrs, String defaultValue) {
    Field field;
    if (defaultValue != null) {
      fieldFactory.setDefaultValue(Long.parseLong(defaultValue));
    }
    String min = XmlUtils.getAttrValue("min", xmlAttrs, null);
    if (min != null) {
      field = fieldFactory.asLong(Long.parseLong(min));
    } else {
      field = fieldFactory.asLong();
    }
    return field;
  }

  /**
   * Only "bp" and "percent", in any case, pick a format; any other or no format gives a plain
   * double.
   */
  private Field handleDouble(FieldFactory fieldFactory, Attributes xmlAttrs) {
    String format = XmlUtils.getAttrValue("format", xmlAttrs, null);
    if ("bp".equalsIgnoreCase(format)) {
      return fieldFactory.asDouble(DoubleFormat.BP);
    } else if ("percent".equalsIgnoreCase(format)) {
      return fieldFactory.asDouble(DoubleFormat.PERCENT);
    }
    return fieldFactory.asDouble();
  }

  /**
   * Like the long branch but with int parsing; min="0" calls asInteger(0).
   */
  private Field handleInteger(FieldFactory fieldFactory, Attributes xmlAttrs, String defaultValue) {
    Field field;
    if (defaultValue != null) {
      fieldFactory.setDefaultValue(Integer.parseInt(defaultValue));
    }
    String min = XmlUtils.getAttrValue("min", xmlAttrs, null);
    if (min != null) {
      field = fieldFactory.asInteger(Integer.parseInt(min));
    } else {
      field = fieldFactory.asInteger();
    }
    return field;
  }

  /**
   * The link's default is -1 unless a default attribute is given; the target's key shape picks the
   * link kind.
   */
  private Field handleLink(FieldFactory fieldFactory, Attributes xmlAttrs, String defaultValue) {
    Field field;
    Long parsedDefaultValue = -1l;
    if (defaultValue != null) {
      parsedDefaultValue = Long.parseLong(defaultValue);
    }
    ObjectType target = findTargetObjectType(xmlAttrs);
    // A soft link takes an int default, so a default beyond int range wraps when narrowed with
    // intValue.
    if (readBoolean(xmlAttrs, "softLink")) {
      field = fieldFactory.setDefaultValue(parsedDefaultValue.intValue()).asSoftLink(target);
    } else if (target.getKeyFields().size() == 1 && target.getIdField() instanceof LongField) {
      field = fieldFactory.setDefaultValue(parsedDefaultValue).asLongLink(target);
    } else {//TODO else link(int) et non link(long)
      field = fieldFactory.setDefaultValue(parsedDefaultValue.intValue()).asLink(target);
    }
    return field;
  }

  /**
   * Length bounds default to 0 and 40 when min or max is absent.
   */
  private Field handleStrings(FieldFactory fieldFactory, Attributes xmlAttrs, ObjectTypeBuilder objectTypeBuilder, String defaultValue) {
    Field field;
    int min = XmlUtils.getIntAttrValue("min", xmlAttrs, 0);
    int max = XmlUtils.getIntAttrValue("max", xmlAttrs, 40);
    if (defaultValue != null) {
      fieldFactory.setDefaultValue(defaultValue);
    }
    field = fieldFactory.asString(min, max);

    // The casts hold because asString produces the field; isCode and isName can both mark the same
    // field.
    if (readBoolean(xmlAttrs, "isCode")) {
      TypeStringifiers.setCodeField(objectTypeBuilder, (StringField) field);
    }
    if (readBoolean(xmlAttrs, "isName")) {
      TypeStringifiers.setNamingField(objectTypeBuilder, (StringField) field);
    }
    return field;
  }

  /**
   * A key field is always non-null and isNullable is not read for it.
   */
  private void handleNullAllowed(String type, FieldFactory fieldFactory, Attributes xmlAttrs, boolean isKey) {
    if (isKey) {
      fieldFactory.setNullAllowed(false);
      return;
    }

    // The type compare here is case-sensitive, unlike createFieldFromType. A link is non-null by
    // default, but an explicit isNullable below overrides it, e.g. isNullable="true" leaves it
    // nullable.
    if ("link".equals(type)) {
      fieldFactory.setNullAllowed(false);
    }

    // The attribute is read as text first so that an absent isNullable leaves the factory's
    // setting untouched.
    String isNullableString = XmlUtils.getAttrValue("isNullable", xmlAttrs, null);
    if (isNullableString != null) {
      boolean isNullable = readBoolean(xmlAttrs, "isNullable");
      fieldFactory.setNullAllowed(isNullable);
    }
  }

  /**
   * Looks the target up by name in the shared container.
   */
  private ObjectType findTargetObjectType(Attributes xmlAttrs) {
    return container.getObjectType(XmlUtils.getAttrValue("target", xmlAttrs));
  }

  /**
   * Reads the attribute as text (null when absent) and converts it with BooleanUtils.
   */
  private static boolean readBoolean(Attributes xmlAttrs, String xmlAttrName) {
    String isAttribute = XmlUtils.getAttrValue(xmlAttrName, xmlAttrs, null);
    return BooleanUtils.getBooleanValue(isAttribute);
  }

}
