/*
 * Accumulates the figures for one aggregated holding key as holdings are added. Numeric fields sum
 * through one DoubleAggregator per field. Price, accrued interest and unit cost are each recorded
 * with the quantity last passed to setLastQuantity, and are read back against the summed QUANTITY
 * field. The cross rate and free fields are kept only while a single value is given; a second one
 * invalidates the cross rate and blanks the free fields.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund.holdings;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.aggregator.DoubleAggregator;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holding values, including simulation date, price and unit price.
 */
class HoldingValues {
    /**
     * Marks a cross rate that was set more than once. Double.MIN_VALUE is the smallest positive
     * double.
     */
    static final Double INVALID = Double.MIN_VALUE;

    private final HoldingAggregatedKey key;

    private final WeightedAggregator priceAggregator = new WeightedAggregator();
    private final WeightedAggregator unitCostInInstrCCyAggregator = new WeightedAggregator();
    private final WeightedAggregator accruedInterestAggregator = new WeightedAggregator();

    private final Map<DoubleField, DoubleAggregator> aggregatorByField = new HashMap<>();

    private Date simulationDate;
    private Date valuationDate;
    private Double cross = null;
    private FreeFields freeFields = null;
    private ManagedObject holdingMo = null;

    /**
     * Must be set before setPrice, setAccruedInterest or setUnitCostPrices, which record their
     * value with this quantity.
     */
    private Double lastQuantity;

    HoldingValues(final HoldingAggregatedKey key) {
        this.key = key;
    }

    void setLastQuantity(final Double quantity) {
        this.lastQuantity = quantity;
    }

    void setHoldingMo(final ManagedObject holdingMo) {
        this.holdingMo = holdingMo;
    }

    Date getSimulationDate() {
        return simulationDate;
    }

    Integer getInstrId() {
        return key.getInstrId();
    }

    Integer getHoldingTypeId() {
        return key.getHoldingTypeId();
    }

    Integer getPortfId() {
        return key.getPortfId();
    }

    void setSimulationDate(final Date simulationDate) {
        this.simulationDate = simulationDate;
    }

    FundNodeState getFundNodeState() {
        return key.getFundNodeState();
    }

    public ManagedObject getHoldingMo() {
        return this.holdingMo;
    }

    void addToField(final DoubleField key, final Double calculatedValue) {
        // Creates an empty aggregator the first time a field is used.
        final DoubleAggregator aggregator = this.aggregatorByField.computeIfAbsent(key, k -> new DoubleAggregator());
        // Infinity rules apply only when both values are non-null. Example: with 10 aggregated,
        // adding negative infinity leaves 10. With positive infinity aggregated, adding 5 clears
        // it, so the result is 5.
        if (calculatedValue != null && aggregator.getValue() != null) {
            // we don't want to aggregate if the value to add is infinity
            if (Double.POSITIVE_INFINITY == Math.abs(calculatedValue)) {
                return;
                // if the value to add is not infinity but the aggreagted value is, we reset the aggregator
            } else if (Double.POSITIVE_INFINITY == Math.abs(aggregator.getValue())) {
                aggregator.clear();
            }
        }
        aggregator.add(calculatedValue);
    }

    public Double getValue(final DoubleField key) {
        // Reading a field also stores an empty aggregator for it, so an unused field reads as that
        // aggregator's initial value.
        return this.aggregatorByField.computeIfAbsent(key, k -> new DoubleAggregator()).getValue();
    }

    void setPrice(final Double price) {
        priceAggregator.setValue(price, lastQuantity);
    }

    Double getPrice() {
        // The accumulated price is read using the total quantity summed through addToField.
        return priceAggregator.getValue(getValue(ATTRHoldingType.QUANTITY));
    }

    void setAccruedInterest(final Double price) {
        accruedInterestAggregator.setValue(price, lastQuantity);
    }

    Double getAccruedInterest() {
        return accruedInterestAggregator.getValue(getValue(ATTRHoldingType.QUANTITY));
    }


    void setUnitCostPrices(final Double inInstrCcy) {
        unitCostInInstrCCyAggregator.setValue(inInstrCcy, lastQuantity);
    }

    Double getUnitPriceInInstrCcy() {
        return unitCostInInstrCCyAggregator.getValue(getValue(ATTRHoldingType.QUANTITY));
    }

    public void setCross(final Double cross) {
        // The first value is kept. Any second call marks the cross as INVALID, even if it passes
        // the same value.
        if (this.cross == null) {
            this.cross = cross;
        } else {
            this.cross = INVALID;
        }
    }

    Double getCross() {
        if (this.cross != null && !INVALID.equals(this.cross)) {
            return this.cross;
        } else {
            // Without a single stored cross, the rate is derived from the summed values. For
            // example, 110 in instrument currency and 100 in portfolio currency give 1.1.
            return DoubleUtils.divide(getValue(ATTRHoldingType.VALUE_IN_INSTR_CUR), getValue(ATTRHoldingType.VALUE_IN_PORTF_CUR));
        }
    }

    public Date getValuationDate() {
        return valuationDate;
    }

    public void setValuationDate(final Date valuationDate) {
        this.valuationDate = valuationDate;
    }

    void setFreeFields(final ManagedObject holdingMo) {
        // The first call copies the holding's free fields. Every later call clears them all to
        // null instead of copying the new holding.
        if (freeFields == null) {
            this.freeFields = new FreeFields(holdingMo);
        } else {
            this.freeFields.reset();
        }
    }

    FreeFields getFreeFields() {
        return freeFields;
    }

    /**
     * Snapshot of five text, five numeric and five date free fields from one holding record.
     */
    static class FreeFields {
        private String carac1;
        private String carac2;
        private String carac3;
        private String carac4;
        private String carac5;
        private Double value1;
        private Double value2;
        private Double value3;
        private Double value4;
        private Double value5;
        private Date date1;
        private Date date2;
        private Date date3;
        private Date date4;
        private Date date5;

        FreeFields(final ManagedObject holdingMo) {
            carac1 = holdingMo.get(ATTRHoldingType.FREE_CARAC_1);
            carac2 = holdingMo.get(ATTRHoldingType.FREE_CARAC_2);
            carac3 = holdingMo.get(ATTRHoldingType.FREE_CARAC_3);
            carac4 = holdingMo.get(ATTRHoldingType.FREE_CARAC_4);
            carac5 = holdingMo.get(ATTRHoldingType.FREE_CARAC_5);
            value1 = holdingMo.get(ATTRHoldingType.FREE_VALUE_1);
            value2 = holdingMo.get(ATTRHoldingType.FREE_VALUE_2);
            value3 = holdingMo.get(ATTRHoldingType.FREE_VALUE_3);
            value4 = holdingMo.get(ATTRHoldingType.FREE_VALUE_4);
            value5 = holdingMo.get(ATTRHoldingType.FREE_VALUE_5);
            date1 = holdingMo.get(ATTRHoldingType.FREE_DATE_1);
            date2 = holdingMo.get(ATTRHoldingType.FREE_DATE_2);
            date3 = holdingMo.get(ATTRHoldingType.FREE_DATE_3);
            date4 = holdingMo.get(ATTRHoldingType.FREE_DATE_4);
            date5 = holdingMo.get(ATTRHoldingType.FREE_DATE_5);
        }

        /**
         * Clears every field, so all getters then return null.
         */
        void reset() {
            carac1 = null;
            carac2 = null;
            carac3 = null;
            carac4 = null;
            carac5 = null;
            value1 = null;
            value2 = null;
            value3 = null;
            value4 = null;
            value5 = null;
            date1 = null;
            date2 = null;
            date3 = null;
            date4 = null;
            date5 = null;
        }

        String getCarac1() {
            return carac1;
        }

        String getCarac2() {
            return carac2;
        }

        String getCarac3() {
            return carac3;
        }

        String getCarac4() {
            return carac4;
        }

        String getCarac5() {
            return carac5;
        }

        Double getValue1() {
            return value1;
        }

        Double getValue2() {
            return value2;
        }

        Double getValue3() {
            return value3;
        }

        Double getValue4() {
            return value4;
        }

        Double getValue5() {
            return value5;
        }

        Date getDate1() {
            return date1;
        }

        Date getDate2() {
            return date2;
        }

        Date getDate3() {
            return date3;
        }

        Date getDate4() {
            return date4;
        }

        Date getDate5() {
            return date5;
        }

    }

}
