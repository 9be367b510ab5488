/*
 * Collects the settings for one of four ways of opening the portfolio main panel and then builds a
 * PortfolioMainPanel for it. The four ways are editing an existing portfolio, or creating a
 * composite, a linked fund or a standard portfolio. init creates the selection handler and panel
 * context once from the access object and the read-only flag. Each for… call records its ids and
 * sets a mode flag, and get() turns those flags into a constructor call. The flags do not exclude
 * each other by themselves: get checks composite, then linked fund, then standard, then edition,
 * so the first flag set in that order wins.
 */
package com.brabetor.attrib.client.panels.portfolio.characs;

import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;

public class PortfolioMainPanelBuilder {

    /**
     * Built once in the constructor and shared by the creation modes; the edition panel instead
     * receives the selection handler, access object and read-only flag one by one.
     */
    private final MoPanelContext moPanelContext;

    private final boolean isGipsAlone;
    private Integer firmId;
    private Integer juridicalFormTypeId;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    private final boolean isRightReadOnly;
    private Integer shareNavValuationTypeId;
    private Integer entityGroupId;
    private Integer portfolioManagerId;
    private boolean isAdministrative;
    private Integer portfolioId;
    private boolean isCompositeCreation = false;
    private boolean isStandardPortfolioCreation = false;
    private boolean isLinkedFundCreation = false;

    private boolean isEdition = false;

    private Integer pooledFundTypeId;

    private PortfolioMainPanelBuilder(boolean isGipsAlone, MoAccess moAccess, boolean isRightReadOnly) {

        this.isGipsAlone = isGipsAlone;
        this.selectionHandler = new MoSelectionHandler();
        this.moAccess = moAccess;
        this.isRightReadOnly = isRightReadOnly;

        // Uses the same selection handler that the edition path passes, so every mode works with
        // one handler per builder.
        this.moPanelContext = MoPanelContextBuilder.init().withMoAccess(moAccess).withMoSelectionHandler(selectionHandler).withReadOnly(isRightReadOnly).getPanelContext();

    }

    public static PortfolioMainPanelBuilder init(boolean isGipsAlone, MoAccess moAccess, boolean isRightReadOnly) {
        return new PortfolioMainPanelBuilder(isGipsAlone, moAccess, isRightReadOnly);
    }

    public PortfolioMainPanelBuilder forEdition(Integer portfolioId) {
        this.portfolioId = portfolioId;
        this.isEdition = true;
        return this;
    }

    public PortfolioMainPanelBuilder forStandardPortfolioCreation(Integer juridicalFormTypeId,
                                                                  Integer shareNavValuationTypeId, Integer entityGroupId) {
        this.juridicalFormTypeId = juridicalFormTypeId;
        this.shareNavValuationTypeId = shareNavValuationTypeId;
        this.entityGroupId = entityGroupId;
        this.isStandardPortfolioCreation = true;

        return this;
    }

    public PortfolioMainPanelBuilder forLinkedFundCreation(Integer juridicalFormTypeId,
                                                                  Integer shareNavValuationTypeId, Integer entityGroupId) {
        this.juridicalFormTypeId = juridicalFormTypeId;
        this.shareNavValuationTypeId = shareNavValuationTypeId;
        this.entityGroupId = entityGroupId;
        this.isLinkedFundCreation = true;

        return this;
    }
	
    /**
     * Sets only the firm and manager, so entity group, administrative flag and pooled fund type
     * keep whatever earlier calls gave them (null or false on a fresh builder); unlike the public
     * overload it leaves the standard and edition flags as they were.
     */
    PortfolioMainPanelBuilder forCompositeCreation(Integer firmId, Integer portfolioManagerId) { 

		this.firmId = firmId;
		this.portfolioManagerId = portfolioManagerId;

        this.isCompositeCreation = true;
		
		return this;
	}
	
    /**
     * Clears the standard and edition flags but not the linked-fund flag; that flag has no effect
     * here because get tests the composite flag first.
     */
    public PortfolioMainPanelBuilder forCompositeCreation(Integer firmId, Integer entityGroupId,
            Integer portfolioManagerId, boolean isAdministrative, Integer pooledFundTypeId) {

        this.firmId = firmId;
        this.entityGroupId = entityGroupId;
        this.portfolioManagerId = portfolioManagerId;
        this.isAdministrative = isAdministrative;

        this.isCompositeCreation = true;

        this.isStandardPortfolioCreation = false;
        this.isEdition = false;

        this.pooledFundTypeId = pooledFundTypeId;

        return this;
    }

    public PortfolioMainPanel get() {

        // The composite branch also passes shareNavValuationTypeId, which stays null unless a
        // linked-fund or standard call came first; unlike the other branches, it does not load
        // currencies.
        if (isCompositeCreation) {
            // portfolio type 2: composite
            return new PortfolioMainPanel(isGipsAlone, moPanelContext, firmId, portfolioManagerId,
					isAdministrative, shareNavValuationTypeId, entityGroupId, 2,
					pooledFundTypeId);

		} else if (isLinkedFundCreation) {

			// portfolio type 3: linked fund
			return  createPortfolioMainPanel(3);
		} else if (isStandardPortfolioCreation) {

			// portfolio type 0: standard portfolio
			return  createPortfolioMainPanel(0);
		} else if (isEdition){
    		// Currencies with a valuation point are loaded before the panel is constructed, as in
    		// createPortfolioMainPanel.
    		moAccess.loadCurrenciesWithValuationPoint();
			return new PortfolioMainPanel(isGipsAlone, portfolioId, selectionHandler, moAccess, isRightReadOnly);
		} else {
    	    // Reached only when no for… method was called after init.
    	    throw new InvalidCodeException("This error should never happen");
    	}
    }

    /**
     * Shared by the linked-fund and standard branches; only the portfolio type id differs (3 or
     * 0).
     */
    private PortfolioMainPanel createPortfolioMainPanel(int portfolioTypeId) {

        moAccess.loadCurrenciesWithValuationPoint();
        return new PortfolioMainPanel(isGipsAlone, moPanelContext, juridicalFormTypeId, shareNavValuationTypeId,
                    entityGroupId, portfolioTypeId);
    }

}
