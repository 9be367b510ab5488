/*
 * Visits a frequency kind, marks it as accepted and installs a rule that derives a period's begin
 * date from its end date. Every visit method here sets isAccepted, and most replace
 * beginDateProvider; getBeginDate then delegates to the last provider installed, so a visit must
 * come first. The no-arg constructor suits acceptance checks only. The two-argument form supplies
 * the comment association and the MoSet that the creation-date and reference-date cases need.
 * Visits not overridden here leave both fields untouched.
 */
package com.brabetor.metamodel.typology;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.comments.CommentAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;

import java.util.Date;

public class CommentPeriodVisitor extends AbstractEmptyPeriodVisitor {
    /**
     * Comment association whose ENTITY_TYPE_ID and ENTITY_ID pick the portfolio or share class
     * whose date is read.
     */
    private ManagedObject assocMo;
    /**
     * Lookup source for the entity type and entity. When null, as with the no-arg constructor, the
     * creation and reference-date visits still accept but keep the current provider.
     */
    private MoSet moSet;
    /**
     * Stays false unless one of the visit methods below runs.
     */
    private boolean isAccepted;
    /**
     * Starts as NULL, so getBeginDate returns null before any visit and after visitAdHoc alone.
     */
    private BeginDateProvider beginDateProvider = BeginDateProvider.NULL;

    public CommentPeriodVisitor(ManagedObject assocMo, MoSet moSet) {
        this.assocMo = assocMo;
        this.moSet = moSet;
    }

    public CommentPeriodVisitor() {
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    /**
     * Strategy mapping an end date to a begin date; NULL returns null for every input.
     */
    private interface BeginDateProvider {
        BeginDateProvider NULL = endDate -> null;

        Date getBeginDate(Date endDate);
    }

    /**
     * The result depends only on the provider the latest visit installed. After visitThreeMonths,
     * for example, it returns DateUtils.removeMonthsFromDate(endDate, 3).
     */
    public Date getBeginDate(Date endDate) {
        return beginDateProvider.getBeginDate(endDate);
    }

    /**
     * The begin date is the entity's stored creation date and ignores endDate. Type id 1 reads the
     * portfolio date, 11 the share-class date, and any other id yields null.
     */
    @Override
    public void visitFromCreation() {
        isAccepted = true;
        if (moSet != null) {
            ManagedObject entityTypeMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.ENTITY_TYPE_ID, moSet);

            // entity type 1: portfolio, entity type 11: share class
            Date creationDate;
            // The ids are boxed and compared through IntegerUtils.equals rather than with ==.
            if (IntegerUtils.equals(Integer.valueOf(1), entityTypeMo.get(TEntityTypeType.ID))) {
                Integer portfolioId = assocMo.get(CommentAssocType.ENTITY_ID);
                // The entity is found by a single-column key of the portfolio type built from the
                // association's ENTITY_ID.
                ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfolioId));
                creationDate = entityMo.get(PortfolioType.PORTF_CREATION_DATE);
            } else if (IntegerUtils.equals(Integer.valueOf(11), entityTypeMo.get(TEntityTypeType.ID))) {
                Integer shareId = assocMo.get(CommentAssocType.ENTITY_ID);
                ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
                creationDate = entityMo.get(PortfolioShareClassType.PSH_CREATION_DATE);
            } else {
                creationDate = null;
            }
            // The date is read once, during the visit. Each later getBeginDate call returns that
            // same value whatever end date it is given.
            beginDateProvider = new BeginDateProvider() {
                @Override
                public Date getBeginDate(Date endDate) {
                    return creationDate;
                }
            };
        }
    }

    /**
     * Only share classes (type 11) have a reference date, PSH_REF_NAV_DATE. Portfolios and every
     * other type get null here, unlike visitFromCreation.
     */
    @Override
    public void visitFromReferenceDate() {
        isAccepted = true;
        if (moSet != null) {
            ManagedObject entityTypeMo = MoLinkUtils.findTargetMo(assocMo, CommentAssocType.ENTITY_TYPE_ID, moSet);

            Date creationDate;
            if (IntegerUtils.equals(Integer.valueOf(11), entityTypeMo.get(TEntityTypeType.ID))) {
                Integer shareId = assocMo.get(CommentAssocType.ENTITY_ID);
                ManagedObject entityMo = moSet.findMo(KeyBuilder.createSingle(PortfolioShareClassType.INSTANCE, shareId));
                creationDate = entityMo.get(PortfolioShareClassType.PSH_REF_NAV_DATE);
            } else {
                creationDate = null;
            }
            beginDateProvider = new BeginDateProvider() {
                @Override
                public Date getBeginDate(Date endDate) {
                    return creationDate;
                }
            };
        }
    }

    /**
     * Begin date is the first day of the month containing endDate.
     */
    @Override
    public void visitBeginOfMonth() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.getFirstDayOfMonth(endDate);
            }
        };
    }

    /**
     * The one-, two-, three-, six- and nine-month visits differ only in the count passed to
     * removeMonthsFromDate, here 1.
     */
    @Override
    public void visitOneMonth() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.removeMonthsFromDate(endDate, 1);
            }
        };
    }

    @Override
    public void visitTwoMonths() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.removeMonthsFromDate(endDate, 2);
            }
        };
    }

    @Override
    public void visitThreeMonths() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.removeMonthsFromDate(endDate, 3);
            }
        };
    }

    @Override
    public void visitSixMonths() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.removeMonthsFromDate(endDate, 6);
            }
        };
    }

    @Override
    public void visitNineMonths() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.removeMonthsFromDate(endDate, 9);
            }
        };
    }

    /**
     * Begin date is the first day of the year containing endDate.
     */
    @Override
    public void visitBeginOfYear() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.getFirstDayOfCurrentYear(endDate);
            }
        };
    }

    /**
     * Begin date is the first day of the quarter containing endDate.
     */
    @Override
    public void visitQuarterToDate() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.getFirstDayOfCurrentQuarter(endDate);
            }
        };
    }

    /**
     * The one-, two-, three- and five-year visits call addYears with a negative count, here -1.
     */
    @Override
    public void visitOneYear() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.addYears(endDate, -1);
            }
        };
    }

    @Override
    public void visitTwoYears() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.addYears(endDate, -2);
            }
        };
    }

    @Override
    public void visitThreeYears() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.addYears(endDate, -3);
            }
        };
    }

    @Override
    public void visitFiveYears() {
        isAccepted = true;
        beginDateProvider = new BeginDateProvider() {
            @Override
            public Date getBeginDate(Date endDate) {
                return DateUtils.addYears(endDate, -5);
            }
        };
    }

    /**
     * Accepts without installing a provider. A fresh visitor therefore still returns null from
     * getBeginDate after this visit.
     */
    @Override
    public void visitAdHoc() {
        isAccepted = true;
    }


}
