/*
 * Looks up the portfolio id that owns an instrument share class.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.services.StatelessService;

public interface PortfShareManager extends StatelessService<PortfShareManager> {
    Integer findPortfolioId(Integer idInstrument);
}
