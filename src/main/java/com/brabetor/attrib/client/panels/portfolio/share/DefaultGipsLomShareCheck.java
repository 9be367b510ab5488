/*
 * Warns when a portfolio share class has its GIPS, LOM or default flag changed to false. For each
 * of the three flags, process checks that the field is marked updated in the MO set and now reads
 * false, then adds a warning on that field. Three instance flags let each warning fire once per
 * check instance until reset clears them. Because of this, the flags are shared across every share
 * class processed between resets.
 */
package com.brabetor.attrib.client.panels.portfolio.share;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

/**
 * Validation check on PORTFOLIO_SHARE_CLASS.IS_GIPS ,LOM and IS_DEFAULT fields.
 * <p>
 * Check is activated :
 * <ul>
 * <li>on specified fields change</li>
 * </ul>
 * In the scenario :
 * <ul>
 * <li>All scenario</li>
 * </ul>
 * 
 */
class DefaultGipsLomShareCheck extends AbstractMoCheck
{
    /**
     * Set after the first IS_GIPS warning, so later share classes with the same change get no
     * further IS_GIPS warning until reset; the next two flags do the same for IS_LOM and
     * IS_DEFAULT.
     */
    private boolean checkedGips = false;
    private boolean checkedLom = false;
    private boolean checkedDefault = false;

    /**
     * Initialisation
     */
    DefaultGipsLomShareCheck()
    {
        super( PortfolioShareClassType.INSTANCE );
    }

    /**
     * {@inheritDoc}
     */
    public void process( final ManagedObject portfolioShareClassMo, final Date beginDate, final Date endDate, final ReadOnlyMoSet moSet,
            final QueryBuilderFactory queryBuilderFactory, final MoReport report )
    {
        // All three conditions must hold: the field is marked updated for this key, its new value
        // is false, and no warning for it has been issued yet. Changing a flag to true raises
        // nothing.
        if( moSet.isUpdated( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_GIPS )
                && !portfolioShareClassMo.<Boolean> get( PortfolioShareClassType.IS_GIPS ) && !checkedGips )
        {
            report.addMessage( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_GIPS, Message
                    .warning( "msg.update.default.gips.share" ) );
            checkedGips = true;
        }

        if( moSet.isUpdated( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_LOM )
                && !portfolioShareClassMo.<Boolean> get( PortfolioShareClassType.IS_LOM ) && !checkedLom )
        {
            report.addMessage( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_LOM, Message
                    .warning( "msg.update.default.lom.share" ) );
            checkedLom = true;
        }

        if( moSet.isUpdated( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_DEFAULT )
                && !portfolioShareClassMo.<Boolean> get( PortfolioShareClassType.IS_DEFAULT ) && !checkedDefault )
        {
            report.addMessage( portfolioShareClassMo.getKey(), PortfolioShareClassType.IS_DEFAULT, Message
                    .warning( "msg.update.default.default.share" ) );
            checkedDefault = true;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // Clears all three flags so the next pass can warn again for each field.
        checkedGips = false;
        checkedLom = false;
        checkedDefault = false;
    }
}
