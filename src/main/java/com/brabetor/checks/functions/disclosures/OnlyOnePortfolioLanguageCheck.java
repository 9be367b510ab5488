/*
 * Reports portfolio language rows that repeat a language ISO code already listed for the same
 * portfolio. process is called for each language row, but each call scans every language row of
 * that row's portfolio in the MO set. Portfolios already reported are recorded in
 * portfolioInErrorIds, so calls for their other rows are skipped. That record persists across
 * calls until resetData clears it.
 */
package com.brabetor.checks.functions.disclosures;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.checks.AbstractMoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OnlyOnePortfolioLanguageCheck extends AbstractMoCheck {

    /**
     * Shared across process calls on this instance; unless resetData is called between runs, a
     * portfolio that was reported once stays skipped.
     */
    private final List<Integer> portfolioInErrorIds = new ArrayList<>();

    public OnlyOnePortfolioLanguageCheck() {
        super(PortfolioLanguageType.INSTANCE);
    }

    @Override
    public void process(ManagedObject portfolioLanguageMo, Date beginDate, Date endDate, ReadOnlyMoSet moSet,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {

        Integer portfId = portfolioLanguageMo.get(PortfolioLanguageType.PORTF_ID);

        if (portfolioInErrorIds.contains(portfId)) {
            return;
        }

        MoList portfolioLanguageMoListForPortfolio = moSet.find(PortfolioLanguageType.INSTANCE,
                PortfolioLanguageType.PORTF_ID, portfId);

        ManagedObject portfolioMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));

        // Rows whose portfolio is not in the MO set are skipped without recording the portfolio,
        // since the message needs the portfolio's name.
        if (portfolioMo == null) {
            return;
        }

        List<String> languageList = new ArrayList<>();

        for (ManagedObject tmpPortfolioLanguageMo : portfolioLanguageMoListForPortfolio) {
            String isoCode = tmpPortfolioLanguageMo.get(PortfolioLanguageType.LANGUAGE_ISO_CODE);

            // The first row with a code is kept and later ones are reported, so with codes FR, EN,
            // FR the third row is flagged. Scanning continues after a hit, so any further copy is
            // reported too and the id is added again.
            if (languageList.contains(isoCode)) {
                report.addMessage(tmpPortfolioLanguageMo.getKey(), PortfolioLanguageType.LANGUAGE_ISO_CODE,
                        Message
                                .error("msg.portfLang.duplicateLanguage")
                                .set("LANGUAGE", isoCode)
                                .set("PORTF_NAME", (Serializable) portfolioMo.get(PortfolioType.NAME)));
                portfolioInErrorIds.add(portfId);
            }
            else {
                languageList.add(isoCode);
            }
        }
    }

    public void resetData() {
        portfolioInErrorIds.clear();
    }

}
