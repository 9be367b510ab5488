/*
 * Tracks one node of a fund-in-fund tree: the portfolio it stands for, its parent node, and the
 * holding in the parent through which this fund is held. Holdings of the node's portfolio are
 * added to running totals for four portfolio-currency amount fields, and these totals later drive
 * the hedged-share ratios. computeValue scales a holding's amount by one of two factors. One is a
 * coefficient chained up through the parents via the functor. The other, used when hedged shares
 * are involved and the option is on, combines a hedge ratio and a cumulative rebased ratio.
 * computeHedgedShareAmounts reads the parent's ratios, so a parent's must be computed before its
 * children's, or the children see the defaults of 1.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FundNodeState {
    // In order to ignore instruments in a fund, the weight of this instrument must not be defined.
    // However, we cannot define a holding with weight to null because the computation requires it to be a
    // double number. So we define it as +INF
    static final double IGNORED_INSTRUMENT_FLAG_VALUE = Double.POSITIVE_INFINITY;

    private final Integer portfId;
    /**
     * Running totals and ratios per amount field; only the four fields registered in the
     * constructor have an entry.
     */
    private final Map<DoubleField, HoldingAmountInfo> valueAmountByField = new HashMap<>();
    private final DoubleField holdingValuationField;
    /**
     * This portfolio id followed by each ancestor portfolio id up to the root, filled at
     * construction.
     */
    private final ArrayList<Integer> portfolioIds;
    private FundNodeState parent;
    /**
     * Holding in the parent's portfolio through which this fund is held; it stays null on a node
     * built with the public constructor.
     */
    private ManagedObject fundHoldingMo;
    /**
     * First non-null coefficient computed for the holding valuation field; later calls never
     * overwrite it.
     */
    private Double coefOnHoldingValuationField;
    private Integer mutualFundHedgedShareId;
    /**
     * Once any added holding carries a hedged share id, this stays true for all later calls.
     */
    private boolean hasHedgedShareMos = false;
    private final boolean hedgeShareOptionEnabled;
    private Currency currency;

    public FundNodeState(Integer portfId, HoldingLoaderArguments holdingLoaderArguments, Currency currency) {
        this.portfId = portfId;
        this.currency = currency;
        this.holdingValuationField = holdingLoaderArguments.getLookthroughState().getHoldingValuationField();
        this.portfolioIds = new ArrayList<>();
        portfolioIds.add(portfId);
        valueAmountByField.put(ATTRHoldingType.VALUE_IN_PORTF_CUR, new HoldingAmountInfo());
        valueAmountByField.put(ATTRHoldingType.EXP_IN_PORTF_CUR, new HoldingAmountInfo());
        valueAmountByField.put(ATTRHoldingType.PNL_PORTF_CUR, new HoldingAmountInfo());
        valueAmountByField.put(ATTRHoldingType.AVRG_COST_PORTF_CUR, new HoldingAmountInfo());
        this.hedgeShareOptionEnabled = holdingLoaderArguments.isHedgeShareOptionEnabled();
    }

    FundNodeState(ManagedObject fundHoldingMo, FundNodeState parent, Integer portfId,
                  Integer mutualFundHedgedShareId, HoldingLoaderArguments holdingLoaderArguments, Currency currency) {
        this(portfId, holdingLoaderArguments, currency);
        this.parent = parent;
        // This must run after the parent is set, because it walks the parent links and appends
        // each ancestor id; for root R, child A and grandchild B, the list of B becomes [B, A, R].
        getPortfolioAncestorId(portfolioIds, this, false);
        this.mutualFundHedgedShareId = mutualFundHedgedShareId;
        this.fundHoldingMo = fundHoldingMo;
    }

    List<Integer> getPortfolioAncestorIdsWithOnlyFunds() {
        ArrayList<Integer> accumulator = new ArrayList<>();
        // Starts with this id and adds a parent id only when the node below that parent has a fund
        // holding; for R, A, B where A has no fund holding, B gets [B, A].
        accumulator.add(this.portfId);

        return getPortfolioAncestorId(accumulator, this, true);
    }

    List<Integer> getPortfolioAncestorIds() {
        return portfolioIds;
    }

    public Currency getCurrency() {
        return currency;
    }

    private List<Integer> getPortfolioAncestorId(List<Integer> accumulator, FundNodeState currrent,
                                                 boolean onlyFund) {
        // The recursion ends at the root, whose parent is null.
        if (currrent.parent == null) {
            return accumulator;
        }
        if (!onlyFund || currrent.fundHoldingMo != null) {
            accumulator.add(currrent.parent.portfId);
        }
        return getPortfolioAncestorId(accumulator, currrent.parent, onlyFund);
    }

    FundNodeState getParent() {
        return parent;
    }

    private boolean isCurrentFundHeldByItself(Integer underlyingPtfId) {
        return underlyingPtfId != null && Objects.equals(underlyingPtfId, portfId);
    }

    public Double computeCoef(FundInFundTreeState.Functor functor, ManagerProvider managerProvider,
                                     PortfolioManager portfolioManager, ManagedObject childHoldingMo, DoubleField valueField) {
        // Weight of the child holding inside this fund, as the functor defines it.
        Double weight = functor.compute(this, this.fundHoldingMo, childHoldingMo,
                managerProvider, portfolioManager);
        final Double coef;
        // Chains upward: this weight is multiplied by the parent's coefficient for this fund's own
        // holding, e.g. 0.5 × 0.4 gives 0.2. The chain stops when the parent has no fund holding,
        // as the root does.
        if (parent != null && parent.fundHoldingMo != null) {
            coef = DoubleUtils.multiply(weight,
                    parent.computeCoef(functor, managerProvider, portfolioManager, this.fundHoldingMo, valueField));
        } else {
            coef = weight;
        }
        // Keep the first coefficient computed on the holding valuation field
        if (this.holdingValuationField != null && holdingValuationField.equals(valueField)
                && this.fundHoldingMo != null && coef != null) {
            if (coefOnHoldingValuationField == null) {
                coefOnHoldingValuationField = coef;
            }
        }
        return coef;
    }

    Double getCoefOnHoldingValuationField() {
        return coefOnHoldingValuationField;
    }

    public Double computeValue(ManagedObject holdingMo, DoubleField valueField,
                                      ManagerProvider managerProvider, PortfolioManager portfolioManager, Integer underlyingPtf, FundInFundTreeState.Functor functor) {
        // On the root the holding's own amount is returned without any coefficient.
        if (this.getParent() == null) {
            return holdingMo.get(valueField);
        }

        Integer portfolioId = holdingMo.get(ATTRHoldingType.PORTFOLIO_ID);
        // A fund whose underlying portfolio is the fund itself is rejected with an exception
        // naming the holding's portfolio.
        if (isCurrentFundHeldByItself(underlyingPtf)) {
            ManagedObject localPortfolioMo = portfolioManager.getPortfolio(portfolioId);
            throw new InvalidDataException(
                    Message.warning("msg.fif.settings.unexpectedLoop")
                            .set("PTF_NAME", localPortfolioMo.get(PortfolioType.NAME)));
        }

        Double parentCoef = computeCoef(functor, managerProvider, portfolioManager, holdingMo, valueField);
        return this.computeHedgeValueForHolding(holdingMo, valueField, parentCoef);
    }

    public Double getValueAmount(DoubleField holdingValuationField) {
        // Only the four registered fields have an entry, so any other field finds no
        // HoldingAmountInfo and fails here.
        return valueAmountByField.get(holdingValuationField).getTotalAmount();
    }

    /**
     *
     * @return true if any holding added so far has a hedged share
     */
    boolean addHoldings(List<ManagedObject> holdingMos) {
        for (ManagedObject holdingMo : holdingMos) {
            addValuesAmount(holdingMo);
            if (holdingMo.get(ATTRHoldingType.HEDGED_SHARE_ID) != null) {
                this.hasHedgedShareMos = true;
            }
        }
        return hasHedgedShareMos;
    }

    public void addAggregatedNode(FundNodeState fundNodeState, AggregatedPtfHoldingAmountConverter converter) {
        for (DoubleField amountField : valueAmountByField.keySet()) {
            // The other node's totals are converted into this node's currency before being added,
            // one field at a time.
            double amount = DoubleUtils.getDouble(converter.convert(fundNodeState.getValueAmount(amountField)));
            valueAmountByField.get(amountField).addTotalAmount(amount);
        }
    }

    private void addValuesAmount(ManagedObject holdingMo) {
        Integer holdingHedgedShareId = holdingMo.get(ATTRHoldingType.HEDGED_SHARE_ID);
        for (Map.Entry<DoubleField, HoldingAmountInfo> amountFieldEntry : valueAmountByField.entrySet()) {
            HoldingAmountInfo amountInfo = amountFieldEntry.getValue();
            // Every holding adds to the plain total; the hedge totals below grow only when both
            // this node and the holding have a hedged share id.
            double value = DoubleUtils.getDouble(holdingMo.get(amountFieldEntry.getKey()));
            amountInfo.addTotalAmount(value);
            if (mutualFundHedgedShareId != null && holdingHedgedShareId != null) {
                // With node share 7, a holding of share 7 worth 30 adds 30 to both hedge totals,
                // while one of share 9 worth 20 adds 20 to the portfolio hedge total only.
                if (IntegerUtils.equals(mutualFundHedgedShareId, holdingHedgedShareId)) {
                    amountInfo.addTotalHedgedShare(value);
                }
                amountInfo.addTotalHedgePtf(value);
            }
        }
    }

    void computeHedgedShareAmounts(ManagedObject fundHoldingMo, Double navPtfBaseCcy,
                                           Double navShareBaseCcy) {
        // Ownership of the fund holding in the share: its portfolio-currency value divided by the
        // share NAV.
        Double adjustedOwnershipRatio = DoubleUtils
                .divide(fundHoldingMo.get(ATTRHoldingType.VALUE_IN_PORTF_CUR), navShareBaseCcy);

        for (Map.Entry<DoubleField, HoldingAmountInfo> entry :valueAmountByField.entrySet()) {
            HoldingAmountInfo amountInfo = entry.getValue();
            // Each ratio is (share NAV − matching hedged share) / (portfolio NAV − all hedged
            // shares), e.g. (40 − 30) / (100 − 50) = 0.2.
            amountInfo.computeHedgeShareRatio(navShareBaseCcy, navPtfBaseCcy);
        }

        /*
         * For each field, we compute the cumulated ratio for each level ("ratio", for short)
         *
         * This is determined by the previous cumulative ratio multiplied by the ownership ratio of the current level, adjusted against
         * the available portfolio without hedged share.
         *
         * If the current node has no Fund holding because we are in the root node, then we set the ratio at 1 for all levels.
         */
        if (this.parent != null) {
            for (Map.Entry<DoubleField, HoldingAmountInfo> entry :valueAmountByField.entrySet()) {
                double parentCumulativeRebasedRatio =
                        (parent != null ? DoubleUtils.getDouble(parent.valueAmountByField.get(entry.getKey()).cumulativeRebasedRatio) : 1);
                // The parent's hedged share id and hedge ratio are used because the fund holding
                // lives in the parent's portfolio.
                Double mutualFundHedgedRatio = getHedgeRatio(fundHoldingMo.get(ATTRHoldingType.HEDGED_SHARE_ID),
                        parent.mutualFundHedgedShareId, parent.valueAmountByField.get(entry.getKey()).hedgeShareRatio);

                Double valueCumulativeRebasedRatio = DoubleUtils.multiply(parentCumulativeRebasedRatio,
                        adjustedOwnershipRatio, mutualFundHedgedRatio);
                // A null product falls back to 1.
                entry.getValue().cumulativeRebasedRatio = (valueCumulativeRebasedRatio != null ? valueCumulativeRebasedRatio : 1);

            }
        }
    }

    private Double computeHedgeValueForHolding(ManagedObject holdingMo, DoubleField valueField, Double parentCoef) {
        HoldingAmountInfo amountInfo = valueAmountByField.get(valueField);
        // The parent is non-null here because computeValue returns earlier on the root. The hedged
        // path needs a registered field, a hedged share in this node or its parent, and the option
        // enabled; it ignores parentCoef and uses the cumulative rebased ratio instead.
        if (amountInfo != null && (hasHedgedShareMos || parent.hasHedgedShareMos) && this.hedgeShareOptionEnabled) {
            Double hedgeRatio = getHedgeRatio(holdingMo.get(ATTRHoldingType.HEDGED_SHARE_ID), mutualFundHedgedShareId,
                    amountInfo.getHedgeShareRatio());
            Double adjustedValuation = DoubleUtils.multiply(holdingMo.get(valueField), hedgeRatio);
            return DoubleUtils.multiply(adjustedValuation, amountInfo.cumulativeRebasedRatio);
        }
        return DoubleUtils.multiply(holdingMo.get(valueField), parentCoef);
    }

    private static Double getHedgeRatio(Integer holdingHedgedShareId, Integer mutualFundHedgedShareId,
                                        Double hedgeShareRatio) {
        Double hedgeRatio;
        // A holding of the fund's own hedged share counts in full.
        if (IntegerUtils.equals(holdingHedgedShareId, mutualFundHedgedShareId)) {
            hedgeRatio = 1d;
        } else if (holdingHedgedShareId == null) {
            hedgeRatio = hedgeShareRatio;
        } else {
            //we do not take holdings with the same fund hedged portfolios
            hedgeRatio = Double.POSITIVE_INFINITY;
        }
        return hedgeRatio;
    }

    public ManagedObject getFundHoldingMo() {
        return fundHoldingMo;
    }

    /**
     * Per-field accumulator; both ratios start at 1, so without computeHedgeShareRatio or a
     * cumulative update they leave amounts unscaled.
     */
    private static class HoldingAmountInfo {
        private double totalAmount;
        private double totalHedgedShare;
        private double totalHedgePtf;
        private Double hedgeShareRatio = 1d;
        private double cumulativeRebasedRatio = 1d;

        private double getTotalAmount() {
            return totalAmount;
        }

        private Double getHedgeShareRatio() {
            return hedgeShareRatio;
        }

        private void addTotalAmount(double valueAmount) {
            this.totalAmount += valueAmount;
        }

        private void addTotalHedgePtf(double value) {
            this.totalHedgePtf += value;
        }

        private void addTotalHedgedShare(double value) {
            this.totalHedgedShare += value;
        }

        private void computeHedgeShareRatio(Double navShareBaseCCy, Double navPtfBaseCcy) {
            Double navPtfMinusTotalHedgePtf = DoubleUtils.substract(navPtfBaseCcy, this.totalHedgePtf);
            Double navShareMinusTotalHedgedShare = DoubleUtils.substract(navShareBaseCCy, this.totalHedgedShare);
            this.hedgeShareRatio = DoubleUtils.divide(navShareMinusTotalHedgedShare, navPtfMinusTotalHedgePtf);
        }
    }
}
