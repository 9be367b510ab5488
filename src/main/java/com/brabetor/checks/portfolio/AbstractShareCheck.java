package com.brabetor.checks.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

/**
 * Abstraction for share checks
 * 
 */
public abstract class AbstractShareCheck extends AbstractMoCheck {

    /**
     * Builds a new share check with a target ObjectType
     * 
     * @param targetType
     *            Type that will be target of the check
     */
    protected AbstractShareCheck(ObjectType targetType) {
        super(targetType);
    }

    /**
     * @see com.brabetor.core.mo.checks.MoCheck#getOtherExpectedTypes()
     */
    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // Portfolios and currencies must be in the set for the share, portfolio and currency
        // lookups done by subclasses.
        return new ObjectType[] { TCurrencyType.INSTANCE, PortfolioType.INSTANCE, PortfolioShareClassType.INSTANCE };
    }

    /**
     * Find the shares related to the mo.
     * 
     * @param mo
     * @param moSet
     * @return the list of shares MOs.
     */
    MoList findShares(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // A share maps to itself. Any other object is treated as a portfolio and its ID is used to
        // find the shares. For other types, PortfolioType.ID is read from an object that is not a
        // portfolio.
        if (PortfolioShareClassType.INSTANCE.equals(mo.getObjectType())) {
            return MoList.singleton(mo);
        }

        return moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, mo.get(PortfolioType.ID));
    }

    /**
     * Find the shares related to the portfolio containing the mo.
     * 
     * @param mo
     * @param moSet
     * @return the list of shares MOs.
     */
    MoList findPortfolioShares(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // getPortfolioId returns null for types other than share and portfolio, and that null is
        // passed on as the search value.
        return moSet.find(PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_ID, getPortfolioId(mo));
    }

    /**
     * @param mo
     * @param moSet
     * @return the portfolio Mo of a given share.
     */
    ManagedObject getPortfolioMo(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        // Look for the portfolio
        final Integer portfId = getPortfolioId(mo);
        // Unsupported object types, and shares without a portfolio, yield null here.
        if (portfId == null) {
            return null;
        }

        final Key ptfKey = KeyBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, portfId).getKey();

        return moSet.findMo(ptfKey);
    }

    /**
     * @param mo
     * @param moSet
     * @return the name of the portfolio.
     */
    String getPorfolioName(final ManagedObject mo, final ReadOnlyMoSet moSet) {
        final ManagedObject portfolioMo = getPortfolioMo(mo, moSet);
        if (portfolioMo == null) {
            // An empty string rather than null, so callers can put it straight into messages.
            return "";
        }

        return portfolioMo.get(PortfolioType.NAME);
    }

    /**
     * Only shares and portfolios carry a portfolio id. Every other type gives null.
     */
    private Integer getPortfolioId(final ManagedObject mo) {
        if (PortfolioShareClassType.INSTANCE.equals(mo.getObjectType())) {
            return mo.get(PortfolioShareClassType.PORTF_ID);
        }

        if (PortfolioType.INSTANCE.equals(mo.getObjectType())) {
            return mo.get(PortfolioType.ID);
        }

        return null;
    }

}
