/*
 * Describes a free typology whose values are typogen values by default, or rows of another object
 * type when a characteristic value type is given. Each value-related method first resolves the
 * value type and branches on whether it is the typogen value type. Typogen values get composite
 * keys built with this object's typogen type id, and their names come from typogen language rows
 * in the supplied set. Other value types use their single key and the shared segmentable lookup.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.typology.TSegmentTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.util.Optional;

/**
 * Free typology with link to TypogenValueType or other ObjectType
 */
public class FreeSegmentable implements Segmentable {
  private final Integer typoDescrId;
  private final Integer entityTypeId;
  private final boolean isFreeIndicator;
  private final ObjectType typogenCharacteristicValueObjectType;
  private final Integer typogenTypeId;

  /**
   * The typogen type id comes second among the arguments but is only used when building typogen
   * value keys.
   */
  public FreeSegmentable(Integer typoDescrId, Integer typogenTypeId, Integer entityTypeId,
      boolean isFreeIndicator, ObjectType typogenCharacteristicValueObjectType) {
    this.typogenTypeId = typogenTypeId;
    this.typoDescrId = typoDescrId;
    this.entityTypeId = entityTypeId;
    this.isFreeIndicator = isFreeIndicator;
    this.typogenCharacteristicValueObjectType = typogenCharacteristicValueObjectType;
  }

  public boolean isFreeIndicator() {
    return isFreeIndicator;
  }

  public Integer getTypogenTypeId() {
    return typogenTypeId;
  }

  @Override
  public Integer getTypoDescrId() {
    return typoDescrId;
  }

  /**
   * The entity type id is unboxed, so it must not be null.
   */
  @Override
  public boolean matchClassificationType(Integer classificationType) {
    // entity type 1: portfolio
    if (1 == entityTypeId.intValue()) {
      return TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(classificationType)
          || TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(classificationType);
    }
    // Any entity type other than 1 matches the instrument-side classifications; for example,
    // entity type 2 with GROUP_ID returns true, while entity type 1 with GROUP_ID returns false.
    return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(classificationType)
        || TSegmentTypeType.GROUP_ID.equals(classificationType)
        || TSegmentTypeType.FILTERING_AXIS_ID.equals(classificationType);
  }

  /**
   * Typogen values use their own language type; other value types go through the generic lookup.
   */
  @Override
  public ObjectType getValueLgType() {
    ObjectType valueType = this.getValueType();
    if (TTypogenValueType.INSTANCE.equals(valueType)) {
      return TTypogenValueLgType.INSTANCE;
    }
    return TypeStringifiers.getLgType(valueType);
  }

  /**
   * When no characteristic value type is given, values are typogen values.
   */
  @Override
  public ObjectType getValueType() {
    return Optional.ofNullable(typogenCharacteristicValueObjectType)
        .orElse(TTypogenValueType.INSTANCE);
  }

  /**
   * For typogen values only the ID part of the composite key is returned, not the typogen type id.
   */
  @Override
  public Field getValueIdField() {
    ObjectType valueType = this.getValueType();
    if (TTypogenValueType.INSTANCE.equals(valueType)) {
      return TTypogenValueType.ID;
    }
    return valueType.getSingleKey();
  }

  /**
   * Typogen values need a composite key of typogen type id and value id; other types use their
   * single key.
   */
  @Override
  public Key createKey(Integer typoId, ReadOnlyMoSet moSet) {
    ObjectType valueType = this.getValueType();
    if (TTypogenValueType.INSTANCE.equals(valueType)) {
      // Pairing the typo id with this object's typogen type id means the same typo id under two
      // typogen types yields two different keys.
      return KeyBuilder.init(TTypogenValueType.INSTANCE)
          .set(TTypogenValueType.TYPOGEN_TYPE_ID, this.typogenTypeId)
          .set(TTypogenValueType.ID, typoId).getKey();
    }
    return KeyBuilder.createSingle(valueType, typoId);
  }

  /**
   * The key is expected to hold both the ID and TYPOGEN_TYPE_ID parts, as createKey builds them
   * for typogen values.
   */
  @Override
  public String getLgValue(Key key, String isoCode, ReadOnlyMoSet moSet) {
    ObjectType valueType = this.getValueType();
    if (TTypogenValueType.INSTANCE.equals(valueType)) {
      // Builds the language row key from the value key's two parts plus the requested iso code.
      Key lgKey = KeyBuilder.init(getValueLgType())
          .set(TTypogenValueLgType.TYPOGEN_VALUE_ID, key.getValue(TTypogenValueType.ID))
          .set(TTypogenValueLgType.TYPOGEN_TYPE_ID,
              key.getValue(TTypogenValueType.TYPOGEN_TYPE_ID))
          .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, isoCode).getKey();
      ManagedObject lgMo = moSet.findMo(lgKey);
      // A missing translation returns an empty string instead of null.
      if (lgMo == null) {
        return "";
      }
      return lgMo.get(TTypogenValueLgType.NAME);
    }
    // Non-typogen types resolve their language row through their own value type and its language
    // type.
    return SegmentableUtils.getLgValueForUniqueKeyValueType(valueType, this.getValueLgType(), key,
        isoCode, moSet);
  }

  /**
   * Double dispatch lets the visitor handle free typologies without type checks.
   */
  @Override
  public void visitSegmentable(SegmentableVisitor visitor) {
    visitor.visitFreeTypo(this);
  }
}
