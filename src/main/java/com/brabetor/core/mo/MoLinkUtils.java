package com.brabetor.core.mo;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.StringLinkField;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoLinkUtils {

  private static final Logger LOG = LogManager.getLogger(MoLinkUtils.class);

  public static Key getTargetKey(LinkField linkField, Object value) {
    // The value goes into the id field of the target type only; other key fields of the target
    // stay unset.
    return KeyBuilder.init(linkField.getTargetType()).set(linkField.getTargetType().getIdField(), value).getKey();
  }

  /**
   * @param sourceMo the mo from which the target link key should be calculated
   * @param linkField the link field
   * @return the key from the target of the mo, this works even when fk is null
   */
  public static Key getTargetKey(ManagedObject sourceMo, LinkField linkField) {
    // A key provider attached to the source type takes precedence over the default single key
    // lookup.
    ManageObjectKeyProvider additionalData = linkField.getObjectType()
            .getAdditionalData(ManageObjectKeyProvider.ID);
    if (additionalData != null)
      return additionalData.getTargetLinkKey(sourceMo, linkField);
    return getTargetKey(sourceMo, linkField, linkField.getTargetType());
  }

  /**
   * @param sourceMo the mo from which the target  key should be calculated
   * @param longLinkField the link field
   * @return the key from the target of the mo, this works even when FK is null
   */
  private static Key getTargetKey(ManagedObject sourceMo, LongLinkField longLinkField) {
    ObjectType targetType = longLinkField.getTargetType();
    return getTargetKey(sourceMo, longLinkField, targetType);
  }

  /**
   * @param sourceMo the mo (containing link field)
   * @param linkField the field pointing on target mo
   * @param moSet the moset containing the target mo (and source perhaps)
   * @return  the found targe mo
   */
  public static ManagedObject findTargetMo(ManagedObject sourceMo, LinkField linkField, ReadOnlyMoSet moSet) {
    if (sourceMo == null)
      return null;
    // A null link means no target, so no lookup is made.
    if (sourceMo.get(linkField) == null)
      return null;
    return moSet.findMo(getTargetKey(sourceMo, linkField));
  }

  /**
   * @param sourceMo the mo (containing link field)
   * @param longLinkField the field pointing on target mo
   * @param moSet the moset containing the target mo (and source perhaps)
   * @return the found targe mo
   */
  public static ManagedObject findTargetMo(ManagedObject sourceMo, LongLinkField longLinkField, ReadOnlyMoSet moSet) {
    if (sourceMo == null)
      return null;
    if (sourceMo.get(longLinkField) == null)
      return null;
    return moSet.findMo(getTargetKey(sourceMo, longLinkField));
  }

  /**
   * find the target mo for the given mo, using its link field value, get the db key field from the target obj
   * type -> then find in db the mo with the same key value
   *
   * @param sourceMo the source mo
   * @param linkField the link field
   * @param db database
   * @return the target mo
   */
  public static ManagedObject findTargetMo(ManagedObject sourceMo, LinkField linkField, Db db) {
    if (sourceMo == null) return null;
    if (sourceMo.get(linkField) == null) return null;

    // Only the first key field of the target is compared with the link value, so this matches on a
    // single key column.
    List<Field> keyFields = linkField.getTargetType().getKeyFields();
    Field linkKeyField = keyFields.get(0);
    MoList list = db.getQueryBuilder(linkField.getTargetType(),
            Constraints.equal(linkKeyField, sourceMo.get(linkField)
            )).selectAll().getQuery().executeAsMoList();

    // With several matching rows only the first in query order is returned.
    return list.getFirstOrNull();
  }

  /**
   * @param sourceMo the mo containing the target mo primary key (non link field)
   * @param field the key field containing the target mo primary key
   * @param targetType the target type
   * @param moSet  @return  the found targe mo
   */
  public static ManagedObject findTargetMo(ManagedObject sourceMo, Field field, ObjectType targetType,
                                           ReadOnlyMoSet moSet) {
    if (sourceMo == null) return null;
    Object targetId = sourceMo.get(field);
    if (targetId == null) return null;
    return moSet.findMo(getTargetKey(sourceMo, field, targetType));
  }

  /**
   * @param sourceMo the mo (containing link field)
   * @param field the field pointing on target mo
   * @param targetType the type of target mo
   * @param db database containing the target mo (and source perhaps)
   * @return the found targe mo
   */
  public static ManagedObject findTargetMo(ManagedObject sourceMo, Field field, ObjectType targetType, Db db) {
    // Unlike the other lookups, a null field value is not checked here and the query still runs
    // with that null key value.
    if (sourceMo == null) return null;

    MoList list = db.getQueryBuilder(targetType,
            Constraints.getConstraintFromKey(getTargetKey(sourceMo, field, targetType))
    ).selectAll().getQuery().executeAsMoList();
    return list.getFirstOrNull();
  }

  /**
   * @param db the db in which we query (source and targets mo)
   * @param mo the mo with the link field
   * @param linkCode the link field of string type, as "foreign key" approximation
   * @return the linked mo, return Null MO if 0 or ++ mos are found not just one.
   */
  public static ManagedObject findTargetMo(Db db, ManagedObject mo, StringLinkField linkCode) {
    if (db == null) {
      LOG.error("No db defined");
      return ManagedObject.NULL;
    }
    MoList targetMos = findTargetMos(db, mo, linkCode);
    // Anything but exactly one match, zero or several, logs an error and yields ManagedObject.NULL
    // rather than null.
    if (targetMos.size() == 1) {
      return targetMos.get(0);
    }
    LOG.error("Unfound unique code for " + linkCode.getName() + " with code " + mo.get(linkCode));

    return ManagedObject.NULL;
  }

  private static MoList findTargetMos(Db db, ManagedObject mo, StringLinkField linkCode) {
    return db.getQueryBuilder(linkCode.getTargetType(),
            /* The unique value of the linked mo is defined using the targetCodeField and value found in source.*/
            Constraints.equal(linkCode.getTargetCodeField(), mo.get(linkCode))
    ).selectAll().getQuery().executeAsMoList();
  }

  /**
   * @param sourceMo the mo (containing link field)
   * @param field the field pointing on target mo
   * @param targetType the objectType of the target mo
   * @return the key from the target of the mo, this works even when fk is null
   */
  private static Key getTargetKey(ManagedObject sourceMo, Field field, ObjectType targetType) {
    // The target type must have a single key field; its value is copied from the source field
    // unchanged, even when null.
    Field result = targetType.getSingleKey();
    return KeyBuilder.init(targetType).set(result, sourceMo.get(field)).getKey();
  }

    /**
     * @param sourceIdField a field is a link with target field
     * @return get the first field of target field for a link
     */
    public static Field getTargetIdField(LinkField sourceIdField) {
        return sourceIdField.getTargetType().getIdField();
    }

}
