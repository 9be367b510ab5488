/*
 * Segmentable over the link field passed as portfField. It matches only the share classification
 * segment type and dispatches visitors to visitExtShare.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TSegmentTypeType;

public class ExtendedShareSegmentable extends ExtendedEntitySegmentable {
  public ExtendedShareSegmentable(Integer typoDescrId, LinkField portfField) {
    super(typoDescrId, portfField);
  }

  @Override
  public boolean matchClassificationType(Integer classificationType) {
    return TSegmentTypeType.SHARE_CLASSIFICATION_ID.equals(classificationType);
  }

  @Override
  public void visitSegmentable(SegmentableVisitor visitor) {
    visitor.visitExtShare(this);
  }

}
