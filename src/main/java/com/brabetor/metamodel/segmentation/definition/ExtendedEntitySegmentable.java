/*
 * Base for segmentables whose values are the entities targeted by a link field. The value type is
 * that field's target type, and keys are single keys of it built from the typology id. Localized
 * labels come from SegmentableUtils using the type's lg type. Subclasses supply the classification
 * match and the visitor dispatch.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;

public abstract class ExtendedEntitySegmentable implements Segmentable {

  protected final Integer typoDescrId;
  protected final LinkField entityField;
  protected final ObjectType typologyType;

  protected ExtendedEntitySegmentable(Integer typoDescrId, LinkField entityField) {
    // The target type is read here, so entityField is dereferenced and cannot be null.
    this.typologyType = entityField.getTargetType();
    this.typoDescrId = typoDescrId;
    this.entityField = entityField;
  }

  @Override
  public Integer getTypoDescrId() {
    return this.typoDescrId;
  }

  @Override
  public ObjectType getValueType() {
    return this.typologyType;
  }
  
  @Override
  public ObjectType getValueLgType() {
    return TypeStringifiers.getLgType(this.typologyType);
  }
  
  @Override
  public Key createKey(Integer typoId, ReadOnlyMoSet moSet) {
      // The key pairs the value type with typoId as its single key value.
      return KeyBuilder.createSingle(getValueType(), typoId);
  }
  
  @Override
   public String getLgValue(Key typoKey, String isocode, ReadOnlyMoSet moSet) {
    return SegmentableUtils.getLgValueForUniqueKeyValueType(getValueType(), getValueLgType(), typoKey, isocode, moSet);
   }

  @Override
  public Field getValueIdField() {
    return getValueType().getSingleKey();
  }

  public Field getEntityField() {
    return entityField;
  }
  
}
