/*
 * Adds one record with no language for each selected portfolio that still lacks records. The ids
 * are reserved as one block, only the portfolio id is set, and the new records are then selected.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.List;

class CreatePortfolioLanguageAction extends AbstractPortfolioLanguageAction {

    public CreatePortfolioLanguageAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        super(selectionHandler, moSet, moAccess);

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
        putValue(SHORT_DESCRIPTION,
                ATRResource.getString("button.New") + " " + moAccess.getDescriptionHandler().getName(PortfolioLanguageType.INSTANCE));
    }

    @Override
    protected void process() {
        AbstractPortfolioLanguageAction.Container availableLanguagesByPortfId = getAvailableLanguagesByPortfId();

        // Only portfolios left in the Container count. Example: three portfolios are selected and
        // one already has a record for every tech language, so two records with consecutive ids
        // are made.
        int ptfLangCountToCreate = availableLanguagesByPortfId.getPtfCount();
        int portfolioLanguageId = moAccess.getNextId(PortfolioLanguageType.INSTANCE, ptfLangCountToCreate);
        List<ManagedObject> createdPtfLanguageMos = new ArrayList<>();

        // Follows the map's iteration order, so which portfolio gets which id is not tied to the
        // portfolio id.
        for (Container.PtfLang ptfLang : availableLanguagesByPortfId.getPtfLangs()) {
            Key portfolioLanguageKey = KeyBuilder.createSingle(PortfolioLanguageType.INSTANCE, portfolioLanguageId++);
            createdPtfLanguageMos.add(moSet.create(portfolioLanguageKey));
            moSet.update(portfolioLanguageKey, PortfolioLanguageType.PORTF_ID, ptfLang.getPtfId());
        }

        if (!createdPtfLanguageMos.isEmpty()) {
            selectionHandler.select(createdPtfLanguageMos.toArray(new ManagedObject[createdPtfLanguageMos.size()]));
        }
    }
}
