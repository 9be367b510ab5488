/*
 * Base for instrument-level segmentables. It holds the typology description id, the category type
 * returned as the value type, and two instrument fields. It accepts the instrument classification,
 * group and filtering axis segment types.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.typology.TSegmentTypeType;

public abstract class AbstractInstrumentSegmentable implements Segmentable {

  private final Field attrInstrField;
  private final Integer typoDescrId;
  //is drim field
  private final Field instrumentField;
  private final ObjectType categoryType;

  protected AbstractInstrumentSegmentable(Integer typoDescrId, Field attrInstrField,
      Field instrumentField, ObjectType categoryType) {
    this.typoDescrId = typoDescrId;
    this.instrumentField = instrumentField;
    this.attrInstrField = attrInstrField;
    this.categoryType = categoryType;
  }

    
  
  @Override
  public boolean matchClassificationType(Integer classificationType) {
    return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(classificationType) || TSegmentTypeType.GROUP_ID.equals(classificationType) || TSegmentTypeType.FILTERING_AXIS_ID.equals(classificationType);

  }

  @Override
  public ObjectType getValueType() {
    return categoryType;
  }

  @Override
  public Integer getTypoDescrId() {
    return this.typoDescrId;
  }
  
   /**
    * Prefers the attribute instrument field and falls back to instrumentField only when the
    * attribute field is null.
    */
   public Field getInstrumentField() {
    if (attrInstrField == null) {
      return instrumentField;
    }
    return attrInstrField;
  }
   
   /**
    * Unlike getInstrumentField, this returns the attribute field even when it is null.
    */
   public Field getAttribInstrumentField() {
    return attrInstrField ;
  }
     
   public Field getDrimInstrumentField(){
     return instrumentField ;
   }
  
  
}
