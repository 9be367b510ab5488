/*
 * Supplies rows to the look-through walk: it loads a portfolio's rows for a period, given the
 * stack of portfolios entered, the current element and a residual. It also exposes the instrument
 * link field and a depth-based replacement rule.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.period.Period;
import com.brabetor.functionaltools.fundinfund.fundinfund.residual.MutualFundResidual;

import java.util.List;
import java.util.Stack;

public interface FundInFundDataProvider {
    List<ManagedObject> loadDataMos(Integer ptfId, Period period, boolean isFirstLevel, Stack<Integer> ptfStack, Integer portfIdElement, MutualFundResidual residual);

    void leave();

    LinkField getInstrIdField();

    boolean allowsReplacement(int depth);
}
