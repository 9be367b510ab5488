package com.brabetor.attrib.client.panels.portfolio.compositions;

/**
 * Detect errors in composition table.
 */
public interface PortfolioCompositionErrorDetector
{

    /**
     * Check if the strategy match the composite/leaf strategy.
     * Null means not filled or compo/leaf, true : match, false : don't match
     */
    Boolean isCompositionMatchStrategy(Integer childPtfId);
}
