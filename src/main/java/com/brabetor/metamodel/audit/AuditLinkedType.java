/*
 * Defines the AUDIT_LINKED table and how audited changes are written to it and shown from it. The
 * static block adds the key and indexes, then registers stringifiers so stored field names, values
 * and entity ids display readably. LinkedAuditInfo maps an audited key onto these columns: the
 * entity id and type come from the key, and the parent id comes from the modified object or from a
 * query on the audited table. It can also resolve a linked entity and use callbacks to render keys
 * and field names. FieldNameStringifier turns a stored column name into a localized field label
 * for the audited type found on the row.
 */
package com.brabetor.metamodel.audit;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.builders.FieldFactory;
import com.brabetor.core.metamodel.builders.ObjectTypeBuilder;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.audit.AuditInfo;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.BrabetorMoDescriptionHandler;
import com.brabetor.metamodel.EntityStringifierUtils;
import com.brabetor.metamodel.di.audit.DISessionType;
import com.brabetor.metamodel.functions.audit.AbstractAuditInfo;
import com.brabetor.metamodel.functions.audit.AuditUtils;
import com.brabetor.metamodel.portfolio.CalcOptionType;
import com.brabetor.metamodel.portfolio.CalcOptionValueType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * *******************************************************
 * AUDIT_LINKED
 * ********************************************************
 */
public class AuditLinkedType {
  private static final Log LOG = LogFactory.getLog(AuditLinkedType.class);

  /**
   * Static initializers run in textual order, so this builder must be declared before every field
   * below that registers itself through FieldFactory.init.
   */
  private static final ObjectTypeBuilder builder = new ObjectTypeBuilder("AuditLinked").setTableName(
    "AUDIT_LINKED");
  public static final ObjectType INSTANCE = builder.getObjectType();

  public static final IntegerField ID = FieldFactory.init(builder, "id", "ID").setNullAllowed(false).asInteger();

  public static final StringField OLD_VALUE = FieldFactory.init(builder, "oldValue", "OLD_VALUE").asString(255);
  public static final StringField NEW_VALUE = FieldFactory.init(builder, "newValue", "NEW_VALUE").asString(255);
  public static final StringField FIELD_NAME = FieldFactory.init(builder, "fieldName", "FIELD_NAME").asString(120);

  /**
   * Filled through LinkedAuditInfo.getParentLinkValue; the column is non-null, with a default of
   * -1.
   */
  public static final IntegerField PARENT_ID = FieldFactory.init(builder, "parentId", "PARENT_ID").setDefaultValue(-1).
      setNullAllowed(false).asInteger();
  /**
   * Filled with the entity type id of the parent's object type, computed in getParentLinkValue.
   */
  public static final LinkField PARENT_ENTITY_TYPE_ID = FieldFactory.init(builder, "parentEntityTypeId", "PARENT_ENTITY_TYPE_ID").
      setDefaultValue(-1).asLink(TEntityTypeType.INSTANCE);

  /**
   * The LINKED_* columns only take part when LinkedAuditInfo was built with a linkedIdField;
   * otherwise getLinkedEntity returns null.
   */
  public static final LinkField LINKED_ENTITY_TYPE_ID = FieldFactory.init(builder, "linkedEntityTypeId", "LINKED_ENTITY_TYPE_ID").
    setDefaultValue(-1).asLink(TEntityTypeType.INSTANCE);
  public static final IntegerField LINKED_ENTITY_ID = FieldFactory.init(builder, "linkedEntityId", "LINKED_ENTITY_ID").
    setDefaultValue(-1).setNullAllowed(false).asInteger();

  public static final IntegerField ENTITY_ID = FieldFactory.init(builder, "entityId", "ENTITY_ID").
      setDefaultValue(-1).setNullAllowed(false).asInteger();
  /**
   * Together with ENTITY_ID this forms the stored form of the audited key (see getKeyMapping);
   * FieldNameStringifier also reads it to find the audited type.
   */
  public static final LinkField ENTITY_TYPE_ID = FieldFactory.init(builder, "entityTypeId", "ENTITY_TYPE_ID").
    asLink(TEntityTypeType.INSTANCE);
  public static final LinkField TECH_USER_ID = FieldFactory.init(builder, "techUserId", "TECH_USER_ID").asLink(TechUserType.INSTANCE);
  public static final DateField MODIF_DATE = FieldFactory.init(builder, "modifDate", "MODIF_DATE").setNullAllowed(false).asDateTime();

  /**
   * Soft link to a DI session, nullable, and indexed on its own in AUDIT_LINKED_IDX.
   */
  public static final LinkField DI_SESSION_ID = FieldFactory.init(builder, "diSessionId", "DI_SESSION_ID").setNullAllowed(true).asSoftLink(DISessionType.INSTANCE);

  static {
    builder.addKey(ID);
    builder.createIndexFromPk();
    // The column order matches the lookups in getAuditedEntityConstraints, which filter on
    // PARENT_ID, ENTITY_ID and ENTITY_TYPE_ID.
    builder.createIndex("IDX_AUDIT_LINKED").
      add(PARENT_ID).add(ENTITY_ID).add(ENTITY_TYPE_ID).add(FIELD_NAME);
    builder.createIndex("AUDIT_LINKED_IDX").add(DI_SESSION_ID);
    FieldStringifiers.registerStringifier(FIELD_NAME, new FieldNameStringifier());
    // Each value stringifier gets FIELD_NAME and both entity type columns, so a stored value can
    // be rendered according to the audited column it came from.
    FieldStringifiers.registerStringifier(OLD_VALUE, new AuditUtils.FieldValueStringifier(OLD_VALUE, FIELD_NAME, ENTITY_TYPE_ID, PARENT_ENTITY_TYPE_ID));
    FieldStringifiers.registerStringifier(NEW_VALUE, new AuditUtils.FieldValueStringifier(NEW_VALUE, FIELD_NAME, ENTITY_TYPE_ID, PARENT_ENTITY_TYPE_ID));
    FieldStringifiers.registerStringifier(ENTITY_ID, new EntityStringifierUtils.EntityStringifier(ENTITY_TYPE_ID, ENTITY_ID));
  }

  /**
   * When supplied, replaces the default key rendering in LinkedAuditInfo.stringifyKey.
   */
  public interface AuditKeyStringifier {
    String stringifyKey(Db manager, Key key);
  }

  /**
   * When supplied, maps a raw column name to display text in stringifyFieldName; without it the
   * column name is returned unchanged.
   */
  public interface AuditColumnNameStringifier {
    String stringifyName(Db manager, Key key, String columnName);
  }

  public static class LinkedAuditInfo extends AbstractAuditInfo {

    private final Field<Integer> parentIdField;
    private final Field<Integer> linkedIdField;
    private final AuditKeyStringifier auditKeyStringifier;
    private final AuditColumnNameStringifier fieldNameStringifier;

    public LinkedAuditInfo(Field<Integer> parentIdField) {
      this(parentIdField, null, null, null);
    }

    public LinkedAuditInfo(Field<Integer> parentIdField, AuditKeyStringifier auditKeyStringifier) {
      this(parentIdField, auditKeyStringifier, null, null);
    }

    /**
     * The arguments are reordered into the four-argument constructor; giving a linkedIdField turns
     * on the LINKED_* columns.
     */
    public LinkedAuditInfo(Field<Integer> parentIdField, Field<Integer> linkedIdField, AuditKeyStringifier auditKeyStringifier) {
      this(parentIdField, auditKeyStringifier, null, linkedIdField);
    }

    public LinkedAuditInfo(Field<Integer> parentIdField, AuditKeyStringifier auditKeyStringifier,
                           AuditColumnNameStringifier fieldNameStringifier, Field<Integer> linkedIdField) {
      super(10, FIELD_NAME,  AuditLinkedType.ID, MODIF_DATE, TECH_USER_ID, NEW_VALUE, OLD_VALUE, DI_SESSION_ID, ENTITY_ID);
      this.parentIdField = parentIdField;
      this.auditKeyStringifier = auditKeyStringifier;
      this.fieldNameStringifier = fieldNameStringifier;
      this.linkedIdField = linkedIdField;
    }

    /**
     * An audited key is stored as two columns, the entity id and the entity type id, which are the
     * two fields getValue knows how to fill.
     */
    public List<Field> getKeyMapping() {
      return Arrays.asList(new Field[]{ENTITY_ID, ENTITY_TYPE_ID});
    }

    @Override
    public ParentEntity getParentEntity() {
      return new ParentEntity(PARENT_ID, PARENT_ENTITY_TYPE_ID);
    }

    @Override
    public AuditInfo.ParentEntity getLinkedEntity() {
      if (linkedIdField == null) {
        return null;
      }
      return new AuditInfo.ParentEntity(LINKED_ENTITY_ID, LINKED_ENTITY_TYPE_ID);
    }

    /**
     * ENTITY_ID takes the key's value for its type's id field, and ENTITY_TYPE_ID takes the type
     * id looked up from the key's object type; any other field yields null.
     */
    public Object getValue(Key key, Field field) {
      ObjectType auditedObjectType = key.getObjectType();
      if (field.equals(ENTITY_ID)) {
        return key.getValue(auditedObjectType.getIdField());
      }
      if (field.equals(ENTITY_TYPE_ID)) {
        return TEntityTypeType.getEntityTypeFromObjectType(auditedObjectType);
      }
      return null;
    }

    /**
     * Joins audit rows to the audited table: the audited id must equal ENTITY_ID, parentIdField
     * must equal PARENT_ID, and ENTITY_TYPE_ID must be that type's id.
     */
    public Constraint getAuditedEntityConstraints(ObjectType auditedObjectType, String streamType) {
      Integer entityTypeId = TEntityTypeType.getEntityTypeFromObjectType(auditedObjectType);
      return Constraints.and(new Constraint[]{
                Constraints.equal(auditedObjectType.getIdField(), ENTITY_ID),
                Constraints.equal(parentIdField, PARENT_ID),
                Constraints.equal(ENTITY_TYPE_ID, entityTypeId)});
    }

    @Override
    public Integer getParentLinkValue(Db manager, Key key, ManagedObject modifiedMo, Field field) {
      if (PARENT_ENTITY_TYPE_ID.equals(field)) {
        ObjectType parentObjectType = parentIdField.getObjectType();
        // For a link field, the parent type is the link's target rather than the type that owns
        // the field, so the stored type id describes the referenced parent.
        if (parentIdField instanceof LinkField) {
          parentObjectType = ((LinkField) (Object) parentIdField).getTargetType();
        }
        return TEntityTypeType.getEntityTypeFromObjectType(parentObjectType);
      } else if (PARENT_ID.equals(field)) {
        ObjectType auditedObjectType = key.getObjectType();
        // A parent id already on the modified object is used first, which avoids a query;
        // otherwise the audited row is read back by its key.
        if (modifiedMo != null && modifiedMo.get(parentIdField)!= null) {
          return modifiedMo.get(parentIdField);
        } else {
          //Connect parent id with audited entity
          MoList entitiesMo = manager.getQueryBuilder(auditedObjectType, Constraints.getConstraintFromKey(key)).
            select(parentIdField).getQuery().executeAsMoList();
          // If no row matches the key, the value falls back to whatever the key itself carries for
          // parentIdField.
          if (entitiesMo.isEmpty()) {
            return key.getValue(parentIdField);
          }
          modifiedMo = entitiesMo.getFirstOrNull();
          if (modifiedMo == null) return null;
          return modifiedMo.get(parentIdField);
        }
      }
      return null;
    }

    @Override
    public Integer getLinkedValue(Db manager, Key key, ManagedObject modifiedMo, Field field) {
      if (LINKED_ENTITY_TYPE_ID.equals(field)) {
        ObjectType parentObjectType = linkedIdField.getObjectType();
        if (linkedIdField instanceof LinkField) {
          parentObjectType = ((LinkField) (Object) linkedIdField).getTargetType();
        }
        return TEntityTypeType.getEntityTypeFromObjectType(parentObjectType);
      } else if (LINKED_ENTITY_ID.equals(field)) {
        if (modifiedMo != null && modifiedMo.get(linkedIdField)!= null) {
          return modifiedMo.get(linkedIdField);
        } else {
          ObjectType auditedObjectType = key.getObjectType();
          MoList entitiesMo = manager.getQueryBuilder(auditedObjectType, Constraints.getConstraintFromKey(key)).
            select(linkedIdField).getQuery().executeAsMoList();
          modifiedMo = entitiesMo.getFirstOrNull();
          if (modifiedMo == null) return null;
          return modifiedMo.get(linkedIdField);
        }
      }
      return null;
    }

    @Override
    public String stringifyKey(Db manager, Key key, ManagedObject modifiedMo) {
      if (auditKeyStringifier == null) {
        return super.stringifyKey(manager, key, modifiedMo);
      }
      return auditKeyStringifier.stringifyKey(manager, key);
    }

    @Override
    public String stringifyFieldName(Db manager, Key key, String columnName) {
      if (fieldNameStringifier != null) {
        return fieldNameStringifier.stringifyName(manager, key, columnName);
      }
      return columnName;
    }

    @Override
    public StringField getFieldName() {
      return FIELD_NAME;
    }

    @Override
    public Field getEntityTypeIdField() {
      return ENTITY_TYPE_ID;
    }
  }

  /**
   * Renders FIELD_NAME as a localized label; an empty string for a null row or a blank name, and
   * the raw column name whenever no label can be resolved.
   */
  private static class FieldNameStringifier implements MoStringifier {
    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
      if (mo == null) {
        return "";
      }
      String fieldName = mo.get(FIELD_NAME);
      if (StringUtils.isEmptyString(fieldName)) {
        return "";
      }
      try {
        // The audited type is resolved from the row's entity, linked and parent type columns; if
        // none resolves, the raw column name is shown.
        ObjectType entityType = AuditUtils.getAuditedType(mo, ENTITY_TYPE_ID, LINKED_ENTITY_TYPE_ID, PARENT_ENTITY_TYPE_ID);
        if (entityType == null) {
          return fieldName;
        }
        // For calc option values the label comes from the CalcOptionType field whose column equals
        // the option code of the referenced value row; if that row is not in moSet the result is
        // empty.
        if (entityType.equals(CalcOptionValueType.INSTANCE)) {
          Integer calcOptionValueId = mo.get(ENTITY_ID);
          ManagedObject calcOptionValueMo = moSet.findMo(KeyBuilder.createSingle(CalcOptionValueType.INSTANCE, calcOptionValueId));
          if (calcOptionValueMo == null) {
            return "";
          }
          String optionCode = calcOptionValueMo.get(CalcOptionValueType.CALC_OPTION_CODE);
          Field optionField = CalcOptionType.INSTANCE.getFieldForColumn(optionCode);
          return BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(optionField);
        }
        // A column name unknown to the audited type is shown as is rather than failing.
        Field auditedField = entityType.findFieldForColumn(fieldName);
        if (auditedField == null) {
          return fieldName;
        }
        String name = BrabetorMoDescriptionHandler.getInstanceForCurrent(moSet.getCurrentLocale()).getName(auditedField);
        // Flattens multi-line labels, for example "Start\ndate" becomes "Start date".
        return name.replaceAll("\n", " ").replaceAll("  ", " ");
      } catch (InvalidCodeException e) {
        LOG.error("Convert audit column name: " + e.getMessage());
        return fieldName;
      }
    }
  }
}
