/*
 * Checks the end dates of a portfolio share class against each of its share source holdings. The
 * holdings are the ShareSourceHoldingType MOs in the set whose PORTF_SHARE_ID matches the share's.
 * Each one is passed, together with the share and the report, to
 * ShareSourceHoldingTypeUtils.checkEndDateValidity, which decides what to report.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingTypeUtils;

import java.util.Date;

/**
 * Check on End Date. Verify the validity of the override end dates with the end date of the corresponding source holding (see share
 * source holding panel)
 */
class EndDateCheck
    extends AbstractMoCheck
{
    /**
     * Initialisation
     */
    EndDateCheck()
    {
        super( PortfolioShareClassType.INSTANCE );
    }

    /**
     * {@inheritDoc}
     */
    public void process( final ManagedObject portfolioShareClassMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
            final QueryBuilderFactory queryBuilderFactory, final MoReport report )
    {
        // Matching uses PORTF_SHARE_ID only, and the pass's begin and end dates are not consulted.
        // With no matching holdings nothing is checked and nothing is reported.
        MoList shareSourceHoldingMos = moSet.find( ShareSourceHoldingType.INSTANCE, ShareSourceHoldingType.PORTF_SHARE_ID,
                portfolioShareClassMo.<Integer> get( PortfolioShareClassType.PORTF_SHARE_ID ) );

        for( ManagedObject shareSourceHoldingMo : shareSourceHoldingMos )
        {
            ShareSourceHoldingTypeUtils.checkEndDateValidity( portfolioShareClassMo, shareSourceHoldingMo, report );
        }
    }
}
