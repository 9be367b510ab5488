/*
 * Factory of SQL constraints that select portfolio rows. Most methods build on
 * getAliveWithoutAllPortfolioConstraint, which keeps alive portfolios and compares the id strictly
 * with ALL_PORTFOLIOS_ID so the all-portfolios row drops out. They then add conditions on
 * portfolio type, attribution use or GIPS use. The class holds no state, so the methods can be
 * combined in any order.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioConstraints {

    public static Constraint getAttribAggregatedConstraint() {
        // Requires attribution use, the aggregated type, and the alive, non-all-portfolios base
        // condition, all together.
        return Constraints.and(Constraints.equal(PortfolioType.ATTRIB_USED, true),
                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED),
                getAliveWithoutAllPortfolioConstraint());
    }

    public static Constraint getAttribStandardConstraint() {
        return Constraints.and(Constraints.equal(PortfolioType.ATTRIB_USED, true),
                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                getAliveWithoutAllPortfolioConstraint());
    }

    public static Constraint getAttribStandardConstraintWithAllPortfolios() {
        // The OR puts the all-portfolios row back by id equality, so that row is selected
        // alongside alive standard attribution portfolios.
        return Constraints.or(getAttribStandardConstraint(),
                Constraints.equal(new ValueOperand((Object) PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID)));
    }

    public static Constraint getStandardConstraint() {
        return Constraints.and(Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                getAliveWithoutAllPortfolioConstraint());
    }

    public static Constraint getLinkedFundConstraint() {
        return Constraints.and(Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND),
                getAliveWithoutAllPortfolioConstraint());
    }

    public static Constraint getWithoutGipsConstraint() {
        // Delegates with withDefault false, so the all-portfolios row stays excluded.
        return getWithoutGipsConstraint(false);
    }

    public static Constraint getWithoutLinkedFundConstraint() {
        // Keeps alive, defined portfolios of every type except linked funds.
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(),
                Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND));
    }

    public static Constraint getWithoutGipsConstraint(boolean withDefault) {
        // With true, the base is getAllAlivePortfolioConstraint, which uses a non-strict id
        // comparison instead of the strict one; with false, the strict exclusion of
        // ALL_PORTFOLIOS_ID applies.
        if (withDefault) {
            return Constraints.and(getAllAlivePortfolioConstraint(),
                    Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
        }
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(),
                Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
    }

    public static Constraint getAttribWithoutGipsConstraint() {
        // The same as getWithoutGipsConstraint(false), with the extra requirement that attribution
        // is used.
        return Constraints.and(Constraints.equal(PortfolioType.ATTRIB_USED, true), getAliveWithoutAllPortfolioConstraint(),
                Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
    }

    public static Constraint getGipsCompositeConstraint(boolean withAllPortfolios) {
        // With true, the id comparison is dropped entirely, so any alive composite matches
        // whatever its id.
        if (withAllPortfolios) {
            return Constraints.and(Constraints.equal(PortfolioType.IS_ALIVE, true),
                    Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
        }
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(),
                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
    }

    public static Constraint getAggregatedConstraint() {
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(), Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED));
    }

    public static Constraint getAttribStandardOrAggregatedConstraint() {
        // Attribution use and the alive base are both mandatory, and the type may be either
        // standard or aggregated; for example, an alive aggregated portfolio with attribution on
        // matches, while a linked fund never does.
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(), Constraints.equal(PortfolioType.ATTRIB_USED, true),
                Constraints.or(Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED)));
    }

    public static Constraint getStandardGipsUsedConstraint() {
        // Composites are left out of the type list, so only standard, linked-fund or aggregated
        // portfolios with GIPS_USED true qualify.
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(),
                Constraints.or(Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.STANDARD),
                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.LINKED_FUND),
                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.AGGREGATED)),
                Constraints.equal(PortfolioType.GIPS_USED, Boolean.TRUE));
    }

    public static Constraint getAttribDefault() {
        return Constraints.and(Constraints.equal(PortfolioType.ATTRIB_USED, true), getAliveWithoutAllPortfolioConstraint());
    }

    public static Constraint getPortfolioInFirmConstraint() {
        // The equalities join portfolio to firm association and association to firm, so the query
        // using this constraint must involve those objects.
        return Constraints.and(getAliveWithoutAllPortfolioConstraint(),
                Constraints.equal(PortfolioType.ID, GipsFirmAssocType.PORTFOLIO_ID),
                Constraints.equal(GipsFirmAssocType.FIRM_ID, GipsFirmType.ID));
    }

    public static Constraint getAliveWithoutAllPortfolioConstraint() {
        return Constraints.and(Constraints.equal(PortfolioType.IS_ALIVE, true),
                Constraints.strictlyGreaterThan(new ValueOperand((Object) PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID)));
    }

    public static Constraint getAllAlivePortfolioConstraint() {
        // The only difference from getAliveWithoutAllPortfolioConstraint is greaterThan in place
        // of strictlyGreaterThan, which changes whether an id equal to ALL_PORTFOLIOS_ID passes.
        return Constraints.and(Constraints.equal(PortfolioType.IS_ALIVE, true),
                Constraints.greaterThan(new ValueOperand((Object) PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID)));
    }

    public static Constraint getAllNonCompositePortfolios() {
        // This has no alive filter, so portfolios that are no longer alive are included as long as
        // their type is not GIPS composite.
        return Constraints.and(Constraints.strictlyGreaterThan(new ValueOperand((Object) PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID)),
                Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
    }

    public static Constraint getAllCompositePortfolios() {
        // Like the previous method, there is no alive filter; only the id comparison and the
        // composite type apply.
        return Constraints.and(Constraints.strictlyGreaterThan(new ValueOperand((Object) PortfolioType.ALL_PORTFOLIOS_ID, PortfolioType.ID)),
                Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE));
    }

    public static Constraint getAliveCompositionsConstraint() {
        // Joins each composition's child to the portfolio table, keeping only compositions whose
        // child portfolio is alive and is not the all-portfolios row.
        return Constraints.and(Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, PortfolioType.ID), getAliveWithoutAllPortfolioConstraint());
    }

}
