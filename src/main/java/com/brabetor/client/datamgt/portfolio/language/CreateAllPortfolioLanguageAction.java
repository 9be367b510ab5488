/*
 * Adds, for each selected portfolio, one record for each tech language it still lacks. The
 * Container gives each portfolio's missing count and its unused languages in sorted order. The
 * first count languages go into new records, whose ids come from a block reserved up front.
 * Languages left over are written into that portfolio's existing records that have no language.
 * All created or filled records are then selected.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.resources.IconsResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateAllPortfolioLanguageAction extends AbstractPortfolioLanguageAction {

    public CreateAllPortfolioLanguageAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler) {
        super(selectionHandler, moSet, moAccess);

        putValue(SMALL_ICON, IconsResource.getImageIcon("button.new.all"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("ptflanguage.create.all"));
    }

    @Override
    protected void process() {
        AbstractPortfolioLanguageAction.Container availableLanguagesByPortfId = getAvailableLanguagesByPortfId();

        // Creation for each portfolio stops at its own count, so the reserved block is used up
        // exactly.
        int missingLangages = availableLanguagesByPortfId.getCount();
        int portfolioLanguageId = moAccess.getNextId(PortfolioLanguageType.INSTANCE, missingLangages);

        PtfLangCreator ptfLangCreator = new PtfLangCreator(portfolioLanguageId, moSet);

        List<Container.PtfLang> ptfLangs = new ArrayList<>(availableLanguagesByPortfId.getPtfLangs());
        // The Container's map has no defined order, so sorting makes ids follow portfolio ids.
        ptfLangs.sort((ptfLang1, ptfLang2) -> Utils.compare(ptfLang1.getPtfId(), ptfLang2.getPtfId()));

        // also fills empty language rows; portfolios are processed in id order
        for (Container.PtfLang ptfLang : ptfLangs) {
            ptfLangCreator.processPtfLang(ptfLang);
        }

        List<ManagedObject> processedPtfLanguageMos = ptfLangCreator.getProcessedPtfLanguageMos();
        if (!processedPtfLanguageMos.isEmpty()) {
            selectionHandler.select(processedPtfLanguageMos.toArray(new ManagedObject[processedPtfLanguageMos.size()]));
        }
    }

    private static class PtfLangCreator {
        private final List<ManagedObject> processedPtfLanguageMos = new ArrayList<>();
        /**
         * Next id from the reserved block; it advances with each create across all portfolios.
         */
        private int portfolioLanguageId;
        private final MoSet moSet;

        PtfLangCreator(int portfolioLanguageId, MoSet moSet) {
            this.portfolioLanguageId = portfolioLanguageId;
            this.moSet = moSet;
        }

        public List<ManagedObject> getProcessedPtfLanguageMos() {
            return processedPtfLanguageMos;
        }

        void processPtfLang(Container.PtfLang ptfLang) {
            Iterator<ManagedObject> iterator = findExistingEmptyPtfLangMos(ptfLang);
            int langCountToAdd = ptfLang.getCount();
            // Example: tech languages de, en, fr; portfolio 7 has an "en" record and one with no
            // language. Count is 1 and languages are de, fr, so a new record gets de and the empty
            // record gets fr.
            for (String language : ptfLang.getLanguages()) {
                ManagedObject newPtfLangMo = null;
                if (langCountToAdd > 0) {
                    Key portfolioLanguageKey = KeyBuilder.createSingle(PortfolioLanguageType.INSTANCE, portfolioLanguageId++);
                    newPtfLangMo = moSet.create(portfolioLanguageKey);
                    langCountToAdd--;
                } else {
                    // When a portfolio has more leftover languages than empty records, the extra
                    // languages get no record.
                    if (iterator.hasNext()) {
                        newPtfLangMo = iterator.next();
                    }
                }

                if (newPtfLangMo != null) {
                    // Reused records are collected too, so they are selected along with the new
                    // ones.
                    processedPtfLanguageMos.add(newPtfLangMo);
                    moSet.update(newPtfLangMo.getKey(), PortfolioLanguageType.PORTF_ID, ptfLang.getPtfId());
                    moSet.update(newPtfLangMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE, language);
                }
            }
        }

        private Iterator<ManagedObject> findExistingEmptyPtfLangMos(Container.PtfLang ptfLang) {
            AndFilter filter = new AndFilter(
                    new MoFieldFilter(PortfolioLanguageType.PORTF_ID, ptfLang.getPtfId()),
                    new IsNullFilter(PortfolioLanguageType.LANGUAGE_ISO_CODE)
            );
            // Records of this portfolio with no language, in the order moSet returns them.
            List<ManagedObject> existingEmptyPtfLangMos = moSet.getAll(PortfolioLanguageType.INSTANCE, filter);
            return existingEmptyPtfLangMos.iterator();
        }
    }
}
