package com.brabetor.client.datamgt.portfolio.lifeperiod;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.DateOverlapCheck;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

/**
 * Checks the overlap on portfolio life period dates.
 * 
 * 
 */
class PortfolioLifePeriodDateOverlapCheck extends DateOverlapCheck
{
    /** Constructor. */
    PortfolioLifePeriodDateOverlapCheck()
    {
        // Life periods are checked for overlap through their begin and end dates.
        super(PortfolioLifePeriodType.INSTANCE, PortfolioLifePeriodType.BEGIN_DATE, PortfolioLifePeriodType.END_DATE);
    }
    
    /** {@inheritDoc} */
    @Override
    public ObjectType[] getOtherExpectedTypes()
    {
        // PTF creation required
        return new ObjectType[]
            {
                PortfolioType.INSTANCE
            };
    }
    
    /** {@inheritDoc} */
    @Override
    protected MoFilter getUnicityMoFilter(ManagedObject currentMo)
    {
        // Only life periods of the same portfolio are compared with each other.
        return new MoFieldFilter(PortfolioLifePeriodType.PORTFOLIO_ID, currentMo.get(PortfolioLifePeriodType.PORTFOLIO_ID));
    }
    
    /** {@inheritDoc} */
    @Override
    protected Message getErrorMessage(ManagedObject currentMo, ManagedObject comparedMo, ReadOnlyMoSet readOnlyMoSet)
    {

        // The message shows the dates of the compared period, not of the current one, to point at
        // the conflicting row.
        return Message.error("msg.portfolio.lifePeriod.check.overlap")
            .set("PTF_CODE", getPortfolioCode(currentMo, readOnlyMoSet))
            .set("BEGIN_DATE", comparedMo.get(beginDateField))
            .set("END_DATE", comparedMo.get(endDateField));
    }
    
    /**
     * Gets the portfolio code from the portfoli id from the given life period.
     * 
     * @param lifePeriodMo the portfolio life period Mo
     * @param readOnlyMoSet the portfolio readonly MoSet
     * @return the portfolio code (empty if not found).
     */
    private String getPortfolioCode(ManagedObject lifePeriodMo, ReadOnlyMoSet readOnlyMoSet)
    {
        final Integer portfolioId = lifePeriodMo.get(PortfolioLifePeriodType.PORTFOLIO_ID);
        final Key ptfKey = KeyBuilder.init(PortfolioType.INSTANCE).set(PortfolioType.ID, portfolioId).getKey();
        final ManagedObject portfolioMo = readOnlyMoSet.findMo(ptfKey);
        if (portfolioMo == null)
        {
            // An unknown portfolio gives an empty code, so building the message does not fail.
            return "";
        }
        return portfolioMo.get(PortfolioType.CODE);
    }
    
}
