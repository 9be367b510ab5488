/*
 * Checks the start date of each source holding row linked to a share class through PORTF_SHARE_ID.
 * The rule and the reporting are delegated to ShareSourceHoldingTypeUtils.checkStartDateValidity.
 * The check keeps no state between calls.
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
 * Check that begin date of shareSourceHoldingMo respect business rule relative
 * to its corresponding portfolio share class.
 *
 */
class StartDateCheck extends AbstractMoCheck {

    StartDateCheck() {
        super(PortfolioShareClassType.INSTANCE);
    }

    @Override
    public void process(ManagedObject portfolioShareClassMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet, QueryBuilderFactory queryBuilderFactory, MoReport report) {
        // When a share class has no linked rows, the loop does nothing and nothing is reported.
        MoList shareSourceHoldingMos = moSet.find(ShareSourceHoldingType.INSTANCE,
                ShareSourceHoldingType.PORTF_SHARE_ID, portfolioShareClassMo.get(PortfolioShareClassType.PORTF_SHARE_ID));
        for (ManagedObject shareSourceHoldingMo : shareSourceHoldingMos) {
            ShareSourceHoldingTypeUtils.checkStartDateValidity(portfolioShareClassMo,shareSourceHoldingMo,report);
        }
    }
}
