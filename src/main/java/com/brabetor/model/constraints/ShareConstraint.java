/*
 * Reuses PortfolioConstraint for share classes by joining each share class to its portfolio and
 * applying the portfolio constraints to that row.
 */
package com.brabetor.model.constraints;

import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class ShareConstraint extends PortfolioConstraint {

    @Override
    public Constraint[] getConstraints(int userId, Db db) {
        // The array returned by the parent is overwritten in place. The counter i supplies the
        // index that the for-each loop lacks, and the array keeps its length.
        Constraint[] constraints = super.getConstraints(userId, db);
        int i = 0;
        for (Constraint constraint : constraints) {
            // Each entry becomes the join PORTF_ID = Portfolio ID ANDed with the corresponding
            // portfolio constraint.
            constraints[i++] = Constraints
                    .and(
                            Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
                            constraint);
        }
        return constraints;
    }

    public static void register() {
        PortfolioShareClassType.INSTANCE.registerAdditionalData(ID, new ShareConstraint());
    }

}
