/*
 * Swing action that opens the portfolio composition view for a GIPS composite. When fired, it asks
 * the CompositionProvider for the portfolio managed object and a composition key and reads the
 * portfolio id from the object. It then passes the id and the key to the composition view frame
 * type. The constructor uses one label key for the name and another for both descriptions, and
 * gates access on the composite composition right.
 */
package com.brabetor.client.actions.composite;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.PortfCompositionViewFrameType;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;

/**
 * Shows compositions for the selected gips composite.
 */
public class ShowCompositionsForGipsCompositeAction extends MoOpenFrameAction {

    /**
     * Queried on every firing, so the action reflects the provider's current portfolio and key.
     */
    private final CompositionProvider compositionProvider;

    /**
     * Creates {@link ShowCompositionsForGipsCompositeAction}.
     * 
     * @param moAccess  {@link MoAccess}
     * @param compositionProvider provider of the composite portfolio and its composition key
     */
    public ShowCompositionsForGipsCompositeAction(MoAccess moAccess, CompositionProvider compositionProvider) {
         this.compositionProvider = compositionProvider;

       // The name and the descriptions use different keys, so the button text can differ from its
       // tooltip.
       putValue(NAME, ATRResource.getStringWithEllipse("Portfolio.Edit.Composition"));
        putValue(LONG_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.composition"));
        putValue(SMALL_ICON, IconRepository.MEMBERSHIP_COMPOSITE_ICON);

        changeAccess(AccessFactory.init(moAccess, moAccess.getLocale()).accessible(TechUnitRightType.GIPS_COMPOSITE_COMPOSITION));
    }

    @Override
    public void actionPerformed() {
        ManagedObject portfolioMo = compositionProvider.getPortfMo();
        // A null portfolio gives a null id instead of a NullPointerException. The cast assumes the
        // ID attribute holds an Integer, so a portfolio whose ID is 42 yields 42.
        Integer portfId = portfolioMo == null ? null : (Integer) portfolioMo.get(PortfolioType.ID);
        // The key is read separately from the portfolio, so it may be non-null even when the id is
        // null.
        Key key = compositionProvider.getPortfCompoKey();

        ManagedObject frameMo = PortfCompositionViewFrameType.frameMo(portfId, key);
        FrameManager.open(frameMo);
    }

    /**
     * Unlike the other actions in this package, this one is built through a public constructor
     * that takes the provider, with no static factory.
     */
    public interface CompositionProvider {
        ManagedObject getPortfMo();
        Key getPortfCompoKey();
    }
}
