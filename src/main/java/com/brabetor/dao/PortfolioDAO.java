/*
 * Reads portfolios through the Db query builder and turns rows into Portfolio objects.
 * selectPortfolio fixes the columns read, getPortfolio uses it for a lookup by id, and
 * toPortfolioObject wraps an already loaded ManagedObject the same way.
 */
package com.brabetor.dao;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.model.drim.Portfolio;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PortfolioDAO extends AbstractDAO {

    final private static Log log = LogFactory.getLog(PortfolioDAO.class);

    public PortfolioDAO(Db db) {
        super(db);

    }

    /**
     * Get a portfolio reference
     *
     * @param id the portfolio id
     * @return the portfolio, or null if not found
     */
    public Portfolio getPortfolio(Integer id) {
        log.debug("getPortfolio " + id);
        // Only the first matching row is used; when there is none the result is null rather than
        // an exception.
        return selectPortfolio(Constraints.equal(PortfolioType.ID, id), db).getQuery().
                executeAsMoList().stream().map(Portfolio::of).findFirst().orElse(null);
    }

    /**
     * Any constraint can be passed in, and only the columns listed here are read for each
     * portfolio.
     */
    public static QueryBuilder selectPortfolio(Constraint constraint, Db db) {
        return db.getQueryBuilder(PortfolioType.INSTANCE, constraint)
                .select(PortfolioType.ID)
                .select(PortfolioType.NAME)
                .select(PortfolioType.CODE)
                .select(PortfolioType.CURRENCY_ID)
                .select(PortfolioType.FREQUENCY_ID)
                .select(PortfolioType.COB_CATEGORY_TYPE_ID)
                .select(PortfolioType.CUR_DATA_PROVIDER_ID)
                .select(PortfolioType.INSTR_DATA_PROVIDER_ID)
                .select(PortfolioType.JURIDICAL_FORM_TYPE_ID)
                .select(PortfolioType.MANAGEMENT_TYPE_ID)
                .select(PortfolioType.OTC_DATA_PROVIDER_ID);


    }

    /**
     * Applies the same conversion getPortfolio uses for each row it loads.
     */
    public static Portfolio toPortfolioObject(ManagedObject mo) {
        return Portfolio.of(mo);

    }

}
