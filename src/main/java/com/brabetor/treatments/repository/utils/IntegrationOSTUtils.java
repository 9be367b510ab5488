/*
 * Checks a treatment's end date against a portfolio's locking date and throws
 * BsmApplicationException when they conflict. The portfolio is found either by its own id or
 * through a share class id. Each path opens a Db, loads only the portfolio's locking date and name
 * as a single managed object, and commits and closes the Db in a finally block. The shared
 * checkLockingDate then runs on the loaded object.
 */
package com.brabetor.treatments.repository.utils;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;

public class IntegrationOSTUtils {

    public static void checkLockingDateForPortfolio(int ptfId, boolean isLot, Date endDate) throws BsmApplicationException {
        // Lots and the all-portfolios id skip the check entirely, and no query is run for them.
        if ((!isLot) && (PortfolioType.ALL_PORTFOLIOS_ID.intValue() != ptfId)) {
            final Db db = DbFactory.getDb();
            final Key ptfKey = KeyBuilder.createSingle(PortfolioType.INSTANCE, ptfId);
            final ManagedObject portfolioMo;
            try {
                portfolioMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.getConstraintFromKey(ptfKey))
                        .select((Field) PortfolioType.LOCKING_DATE).select((Field) PortfolioType.NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
            } finally {
                // The Db is closed even when the query throws. The check afterwards needs only the
                // two fields already selected.
                db.commitAndClose();
            }
            checkLockingDate(endDate, portfolioMo);
        }
    }

    public static void checkPortfolioLockingDateForShare(int shareId, Date endDate) throws BsmApplicationException {
        final Db db = DbFactory.getDb();
        final ManagedObject portfolioMo;
        try {
        // Portfolio ids are matched to the share class's portfolio id and filtered by the given
        // share id. executeAsUniqueMo therefore expects this to resolve to one portfolio.
        portfolioMo = db.getQueryBuilder(PortfolioType.INSTANCE, 
        		Constraints.and(Constraints.equal((Field) PortfolioType.ID, (Field) PortfolioShareClassType.PORTF_ID), 
        				Constraints.equal((Field) PortfolioShareClassType.PORTF_SHARE_ID, Integer.valueOf(shareId)))) 
                .select((Field) PortfolioType.LOCKING_DATE).select((Field) PortfolioType.NAME).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        } finally {
            db.commitAndClose();
        }
        checkLockingDate(endDate, portfolioMo);
    }

	private static void checkLockingDate(Date endDate, final ManagedObject portfolioMo) throws BsmApplicationException {
		Date portfolioLockingDate = (Date) portfolioMo.get((Field) PortfolioType.LOCKING_DATE);
        // When either date is null, no comparison is made and the method returns normally.
        if (portfolioLockingDate != null && endDate != null) {
            // The method throws when DateUtils.compare(lockingDate, endDate) returns zero or a
            // negative value, so an end date equal to the locking date is rejected.
            if (DateUtils.compare(portfolioLockingDate, endDate) <= 0) {
                // The message carries the portfolio name, the end date and the locking date as the
                // parameters PTF, END_DATE and LOCKING_DATE.
                throw new BsmApplicationException(Message.error("msg.generic.locking.date")
                        .set("PTF", (Serializable) portfolioMo.get((Field) PortfolioType.NAME))
                        .set("END_DATE", endDate).set("LOCKING_DATE", portfolioLockingDate));
            }
        }
	}

}
