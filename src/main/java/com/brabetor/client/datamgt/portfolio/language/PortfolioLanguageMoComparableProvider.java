/*
 * Builds sort keys for portfolio-language records: the displayed portfolio text first, then the
 * displayed language text. Both stringifiers are fetched once in the constructor, so the
 * description handler passed to get is not used.
 */
package com.brabetor.client.datamgt.portfolio.language;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.portfolio.PortfolioLanguageType;

class PortfolioLanguageMoComparableProvider implements MoComparableProvider {
    private final MoStringifier portfStringifier;
    private final MoStringifier languageStringifier;

    PortfolioLanguageMoComparableProvider(MoDescriptionHandler moDescriptionHandler) {
        this.portfStringifier = moDescriptionHandler.getStringifier(PortfolioLanguageType.PORTF_ID);
        this.languageStringifier = moDescriptionHandler.getStringifier(PortfolioLanguageType.LANGUAGE_ISO_CODE);
    }

    @Override
    public Comparable get(ManagedObject portfolioLanguageMo, ReadOnlyMoSet moSet, MoDescriptionHandler moDescriptionHandler) {
        // Both texts are taken when the key is built, so a later change to the record does not
        // change an existing key.
        String portfName = portfStringifier.toString(portfolioLanguageMo, moSet);
        String language = languageStringifier.toString(portfolioLanguageMo, moSet);
        return new PortfolioLanguageMoComparable(portfName, language);
    }

    private static class PortfolioLanguageMoComparable implements Comparable<PortfolioLanguageMoComparable> {

        private final String portfName;
        private final String language;

        private PortfolioLanguageMoComparable(String portfName, String language) {
            this.portfName = portfName;
            this.language = language;
        }

        @Override
        public int compareTo(PortfolioLanguageMoComparable comparable) {
            // Example: ("Alpha", "fr") sorts before ("Beta", "de"); when the portfolio texts are
            // equal, the language text decides.
            int compare = StringUtils.compare(portfName, comparable.portfName);
            if (compare == 0) {
                return StringUtils.compare(language, comparable.language);
            }
            return compare;
        }
    }
}
