/*
 * Supplies a portfolio id, a share id and their FeeEntityAssociation kind.
 */
package com.brabetor.client.framemanager.types;

public interface FeeEntityProvider {

    Integer getPortfolioId();

    Integer getShareId();

    FeeEntityAssociation getFeeEntityAssociation();

}
