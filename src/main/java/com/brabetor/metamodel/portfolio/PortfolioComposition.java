package com.brabetor.metamodel.portfolio;

import com.brabetor.core.metamodel.KeyInfo;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.utils.TypeKeyInfoGenerator;

/**
 * represent a compositionNode in a composition tree
 * There is no top level node, so the first created nodes might have a null parent
 */
public interface PortfolioComposition {

  /**
   * This is the typed key used to register or find the PortfolioComposition implementation.
   */
  KeyInfo<PortfolioComposition> ID = TypeKeyInfoGenerator.createKey();

  ObjectType getObjectType();

  /** the portfId for which this Node is child <br>link to parent other CompositionNode or nothing*/
  LinkField getParentPtfId();

  /** the ptfId for which this Node is father ie current portfolioId of the Node*/
  LinkField getChildPtfId();

  /** from which date the node is relevant (PTF is in this composition on this period) */
  DateField getBeginDate();

  /** to which date the node is relevant */
  DateField getEndDate();

  /** identifier of the rule that defines what is transparised in the child */
  LinkField getDisclosureIn();

  /** identifier of the rule that defines what is aggregated/hide to the father 
   * (applied to the result of disclosureIn) */
  LinkField getDisclosureOut();

  /**
   * This marks whether the node is locked.
   */
  BooleanField getIsLocked();

  /**
   * This is the link to the holding source used for this node.
   */
  LinkField getSourceHoldingId();

  /**
   * This is the link to the AUM calculation type that applies to this node.
   */
  LinkField getAumCalculationTypeId();
}
