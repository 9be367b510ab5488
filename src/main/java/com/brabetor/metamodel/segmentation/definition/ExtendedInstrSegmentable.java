/*
 * Segmentable over an instrument link field. It matches the same instrument classification, group
 * and filtering axis segment types as AbstractInstrumentSegmentable and dispatches visitors to
 * visitExtInstrument.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TSegmentTypeType;

public class ExtendedInstrSegmentable extends ExtendedEntitySegmentable {
  public ExtendedInstrSegmentable(Integer typoDescrId, LinkField instrField) {
    super(typoDescrId, instrField);
  }

  @Override
  public boolean matchClassificationType(Integer classificationType) {
    return TSegmentTypeType.INSTRUMENT_CLASSIFICATION_ID.equals(classificationType) || TSegmentTypeType.GROUP_ID.equals(classificationType) || TSegmentTypeType.FILTERING_AXIS_ID.equals(classificationType);
  }

  @Override
  public void visitSegmentable(SegmentableVisitor visitor) {
    visitor.visitExtInstrument(this);
  }

}
