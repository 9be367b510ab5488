/*
 * Holds an immutable set of IRR result filter values and turns them into a query constraint over
 * the stored result rows.
 */
package com.brabetor.client.eqafia.irr;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.results.IrrResultType;

import java.util.Date;

public class FilterCriteria {

    private final Integer portfolioId;
    private final Integer portfolioConfigId;
    private final Date endDate;
    private final Boolean vintage;

    public FilterCriteria(Integer portfolioId, Integer portfolioConfigId, Date endDate, Boolean vintage) {
        this.portfolioId = portfolioId;
        this.portfolioConfigId = portfolioConfigId;
        this.endDate = endDate;
        this.vintage = vintage;
    }

    public Integer getPortfolioConfigId() {
        return portfolioConfigId;
    }

    public Constraint toQueryConstraints() {
        // The four conditions are ANDed, so a row matches only when its portfolio id,
        // configuration id, calculation date and vintage flag all equal the held values.
        return Constraints.and(Constraints.equal(IrrResultType.PORTFOLIO_ID, portfolioId),
                Constraints.equal(IrrResultType.PORTF_CONFIG_ID, portfolioConfigId),
                Constraints.equal(IrrResultType.CALCUL_DATE, endDate),
                Constraints.equal(IrrResultType.IS_VINTAGE, vintage));

    }
}
