/*
 * Commits the association of a portfolio with the composite of the given id and reports success.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.panel;

public interface CommitPortfolioCompositeAssociationFunctor {
  boolean commit(Integer compositeId);
}
