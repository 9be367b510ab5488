/*
 * Loads and holds the set of language ISO codes used for portfolio commentaries. load() first
 * queries portfolio-language records that match the constraint given at construction. If that
 * query returns nothing, it falls back to the records stored under
 * PortfolioType.ALL_PORTFOLIOS_ID. The codes found then replace the cached set, which getIsoCodes
 * exposes directly.
 */
package com.brabetor.client.reporting.commentaries.utils;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PortfolioLanguageCache {

    /**
     * Filled only by load(), so it stays empty until load() has run at least once.
     */
    private final Set<String> portfolioLanguageIsoCodes = new HashSet<>();
    private final MoAccess moAccess;
    private final Constraint compositeLanguagesConstraint;

    public PortfolioLanguageCache(final MoAccess moAccess, final Constraint compositeLanguagesConstraint) {
        this.moAccess = moAccess;
        this.compositeLanguagesConstraint = compositeLanguagesConstraint;
    }

    /**
     * Returns the field itself rather than a copy, so callers see the result of later load()
     * calls, and any change a caller makes alters the cache.
     */
    public Set<String> getIsoCodes() {
        return portfolioLanguageIsoCodes;
    }

    public void load() {
        List<ManagedObject> portfolioLanguageMos = moAccess.startQuery(PortfolioLanguageType.INSTANCE, compositeLanguagesConstraint)
                .select(PortfolioLanguageType.LANGUAGE_ISO_CODE)
                .execute();
        // The fallback runs only when the specific query finds no rows, so a single matching
        // record is enough to suppress the all-portfolios defaults.
        if (portfolioLanguageMos.isEmpty()) {
            portfolioLanguageMos = moAccess.startQuery(PortfolioLanguageType.INSTANCE, Constraints.equal(PortfolioLanguageType.PORTF_ID, PortfolioType.ALL_PORTFOLIOS_ID))
                    .select(PortfolioLanguageType.LANGUAGE_ISO_CODE)
                    .execute();
        }
        // Clearing first makes each load() replace the previous codes instead of accumulating
        // them; because the target is a HashSet, duplicate codes from several records collapse
        // into one entry.
        portfolioLanguageIsoCodes.clear();
        portfolioLanguageIsoCodes.addAll(MoUtils.getValues(portfolioLanguageMos, PortfolioLanguageType.LANGUAGE_ISO_CODE));
    }
}
