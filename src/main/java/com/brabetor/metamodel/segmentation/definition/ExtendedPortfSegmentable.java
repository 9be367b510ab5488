/*
 * Segmentable over the given link field. It matches only the portfolio classification segment type
 * and dispatches visitors to visitExtPortfolio.
 */
package com.brabetor.metamodel.segmentation.definition;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.typology.TSegmentTypeType;

public class ExtendedPortfSegmentable extends ExtendedEntitySegmentable {

  public ExtendedPortfSegmentable(Integer typoDescrId, LinkField portfField) {
    super(typoDescrId, portfField);
  }

  @Override
  public boolean matchClassificationType(Integer classificationType) {
    return TSegmentTypeType.PORTFOLIO_CLASSIFICATION_ID.equals(classificationType);
  }

  @Override
  public void visitSegmentable(SegmentableVisitor visitor) {
    visitor.visitExtPortfolio(this);
  }

}
