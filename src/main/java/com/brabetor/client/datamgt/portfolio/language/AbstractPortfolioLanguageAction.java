/*
 * Base for Swing actions that add portfolio-language records for the selected portfolios. It
 * listens to portfolio selections and, after each one, builds a Container. For each selected
 * portfolio the Container holds the tech module languages not yet used and how many records are
 * still missing. The action is enabled only while some portfolio still misses a record. Subclasses
 * implement process and read the Container through getAvailableLanguagesByPortfId.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechModuleLangType;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

public abstract class AbstractPortfolioLanguageAction extends AbstractAction implements MoSelectionListener {
    final MoSet moSet;
    final MoAccess moAccess;
    final MoSelectionHandler selectionHandler;
    /**
     * Last selection passed to mosSelected; it stays null until the first selection event, while
     * the action is still disabled.
     */
    private ManagedObject[] selectedPortfolios;
    private final List<String> techLanguages;

    protected abstract void process();

    AbstractPortfolioLanguageAction(MoSelectionHandler selectionHandler, MoSet moSet, MoAccess moAccess) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Starts disabled, so the first portfolio selection decides whether the action can run.
        setEnabled(false);
        selectionHandler.addListener(PortfolioType.INSTANCE, this);
        // Codes are read once and sorted, so each PtfLang copies them in sorted order; tech
        // languages added later are not seen by this instance.
        techLanguages = MoUtils.getValues(moSet.getAll(TechModuleLangType.INSTANCE), TechModuleLangType.LANGUAGE_ISO_CODE);
        Collections.sort(techLanguages);
    }

    public final void moSelected(ManagedObject portfolioMo) {
        if (portfolioMo == null) {
            // A null portfolio becomes an empty selection, which yields an empty Container and
            // disables the action.
            mosSelected(new ManagedObject[0]);
        } else {
            mosSelected(new ManagedObject[]{portfolioMo});
        }
    }

    public final void mosSelected(ManagedObject[] mos) {
        selectedPortfolios = mos;
        setEnabled(!getAvailableLanguagesByPortfId().isEmpty());
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        process();
        // process may have selected the new language records, so the stored portfolio selection is
        // handed back to the handler afterwards.
        selectionHandler.forceSelect(selectedPortfolios);
    }

    Container getAvailableLanguagesByPortfId() {
        return new Container(selectedPortfolios, moSet.getAll(PortfolioLanguageType.INSTANCE), techLanguages);
    }

    static class Container {
        private final Map<Integer, PtfLang> ptfLangByPtfId = new HashMap<>();

        /**
         * Each selected portfolio starts with every tech language, and each existing record of it
         * lowers the count by one and takes out its language. Example: tech languages de, en, fr
         * and portfolio 7 with an "en" record and one with no language give count 1 and languages
         * de, fr. A portfolio whose count reaches zero is dropped, so its later records are
         * skipped.
         */
        Container(ManagedObject[] selectedPortfolios, List<ManagedObject> ptfLangMos, List<String> techLanguages) {
            for (ManagedObject selectedPortfolio : selectedPortfolios) {
                Integer ptfId = selectedPortfolio.get(PortfolioType.ID);
                ptfLangByPtfId.put(ptfId, new PtfLang(ptfId, techLanguages));
            }

            for (ManagedObject ptfLangMo : ptfLangMos) {
                Integer ptfId = ptfLangMo.get(PortfolioLanguageType.PORTF_ID);
                String lang = ptfLangMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);
                if (ptfLangByPtfId.containsKey(ptfId)) {
                    boolean isEmpty = ptfLangByPtfId.get(ptfId).removeLang(lang);
                    if (isEmpty) {
                        ptfLangByPtfId.remove(ptfId);
                    }
                }
            }
        }

        boolean isEmpty() {
            return ptfLangByPtfId.isEmpty();
        }

        /**
         * Sum of the missing counts of all remaining portfolios, used to reserve ids.
         */
        int getCount() {
            int count = 0;
            for (PtfLang ptfLang : ptfLangByPtfId.values()) {
                count += ptfLang.getCount();
            }
            return count;
        }

        int getPtfCount() {
            return ptfLangByPtfId.size();
        }

        Collection<PtfLang> getPtfLangs() {
            return ptfLangByPtfId.values();
        }

        static class PtfLang {
            private final Integer ptfId;
            private final List<String> languages = new ArrayList<>();
            /**
             * Records still missing; each existing record lowers it but removes at most one
             * language, so languages is never shorter than count.
             */
            private int count;

            PtfLang(Integer ptfId, List<String> techLanguages) {
                this.ptfId = ptfId;
                languages.addAll(techLanguages);
                count = languages.size();
            }

            boolean removeLang(String lang) {
                count--;
                if (!StringUtils.isEmptyString(lang)) {
                    languages.remove(lang);
                }
                return count == 0;
            }

            List<String> getLanguages() {
                // Sorts the internal list in place and returns it, not a copy.
                Collections.sort(languages);
                return languages;
            }

            Integer getPtfId() {
                return ptfId;
            }

            int getCount() {
                return count;
            }
        }
    }
}
