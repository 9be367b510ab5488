/*
 * Supplies constraints on portfolio share classes. Defined shares compare the share id strictly
 * with -1, alive shares add the alive flag, and the overload further limits them to one portfolio.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

public class ShareConstraints {

    public static Constraint getAlivePortfolioShares(){
        return Constraints.and(Constraints.equal(PortfolioShareClassType.IS_ALIVE, true), getDefinedPortfolioShares());
    }

    public static Constraint getDefinedPortfolioShares() {
        return Constraints.strictlyGreaterThan(new ValueOperand(-1, PortfolioShareClassType.PORTF_SHARE_ID));
    }

    public static Constraint getAlivePortfolioShares(Integer portfolioId) {
        // Adds portfolio id equality on top of the alive and defined checks; for example, passing
        // 12 keeps only alive, defined shares of portfolio 12.
        return Constraints.and(Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId), getAlivePortfolioShares());
    }

}
