/*
 * Orders sibling nodes of a portfolio hierarchy in place. The "all portfolios" entry goes first or
 * last depending on allPortfolioFirst, and every other node is ordered by the text the portfolio
 * stringifier produces, compared with String.compareTo. The parent node is not consulted, and
 * nothing is cached, so clearCache has nothing to reset.
 */
package com.brabetor.client.components.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyManager.Node;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder.Sorter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Arrays;
import java.util.Comparator;

public class PortfolioTreeSorter implements Sorter {

    private final MoStringifier portfolioMoStringifier;
    private final MoSet moSet;

    private final boolean allPortfolioFirst;

    public PortfolioTreeSorter(final MoSet moSet, final boolean allPortfolioFirst) {
        this.moSet = moSet;
        this.allPortfolioFirst = allPortfolioFirst;
        // The stringifier is looked up once per sorter and then reused for every comparison.
        portfolioMoStringifier = TypeStringifiers.getStringifier(PortfolioType.INSTANCE);
    }

    @Override
    public void clearCache() {
        // Nothing to do
    }

    @Override
    public void sort(final Node parent, final Node[] children) {
        // Arrays.sort on objects is stable, so nodes whose names compare equal keep their incoming
        // order.
        Arrays.sort(children, new Comparator<Node>() {
            @Override
            public int compare(final Node o1, final Node o2) {
                final ManagedObject ptf1Mo = o1.getMo();
                final ManagedObject ptf2Mo = o2.getMo();

                final Integer firstPortfolioId = ptf1Mo.get(PortfolioType.ID);
                final Integer secondPortfolioId = ptf2Mo.get(PortfolioType.ID);

                // For example, with allPortfolioFirst true, comparing the all-portfolios node with
                // one named "Alpha" returns -1, so the all-portfolios node comes first. With the
                // flag false it returns 1 and the node goes last.
                if (allPortfolioFirst) {
                    if (PortfolioType.ALL_PORTFOLIOS_ID.equals(firstPortfolioId)) {
                        return -1;
                    } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(secondPortfolioId)) {
                        return 1;
                    }
                } else {
                    if (PortfolioType.ALL_PORTFOLIOS_ID.equals(firstPortfolioId)) {
                        return 1;
                    } else if (PortfolioType.ALL_PORTFOLIOS_ID.equals(secondPortfolioId)) {
                        return -1;
                    }
                }
                // Names are rebuilt on every comparison, using moSet for context. name1 must not
                // be null, because compareTo is called on it. compareTo is case-sensitive and
                // ordinal: "Beta" sorts before "alpha" because 'B' (66) is below 'a' (97).
                final String name1 = portfolioMoStringifier.toString(ptf1Mo, moSet);
                final String name2 = portfolioMoStringifier.toString(ptf2Mo, moSet);
                return name1.compareTo(name2);
            }
        });
    }
}
