/*
 * Tells shared code where the portfolio, instrument, holding-type and period fields sit in a
 * stored object type, so the same query logic can run over holdings or internal performance rows.
 * Callers pick one of the two constants and read field handles from it instead of naming the
 * metamodel types directly.
 */
package com.brabetor.functionaltools.fundinfund.fundinfund;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.functions.perf.PortfolioInternalPerfType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;

public interface DataType {
    /**
     * Holdings carry a single date, so both the begin and end accessors return
     * ATTRHoldingType.DATE, and a period filter on holdings becomes a range on that one date.
     */
    DataType HOLDING = new DataType() {
        @Override
        public LinkField getPortfField() {
            return ATTRHoldingType.PORTFOLIO_ID;
        }

        @Override
        public LinkField getInstrField() {
            return ATTRHoldingType.INSTR_ID;
        }

        @Override
        public LinkField getHoldingTypeField() {
            return ATTRHoldingType.HOLD_TYPE_ID;
        }

        @Override
        public DateField getBeginDateField() {
            return ATTRHoldingType.DATE;
        }

        @Override
        public DateField getEndDateField() {
            return ATTRHoldingType.DATE;
        }

        @Override
        public ObjectType getObjectType() {
            return ATTRHoldingType.INSTANCE;
        }
    };
    /**
     * Internal performance rows carry a real period, with separate BEGIN_DATE and END_DATE fields.
     */
    DataType PTF_INTERNAL_PERF = new DataType() {
        @Override
        public LinkField getPortfField() {
            return PortfolioInternalPerfType.PORTF_ID;
        }

        @Override
        public LinkField getInstrField() {
            return PortfolioInternalPerfType.INSTR_ID;
        }

        @Override
        public LinkField getHoldingTypeField() {
            return PortfolioInternalPerfType.HOLD_TYPE_ID;
        }

        @Override
        public DateField getBeginDateField() {
            return PortfolioInternalPerfType.BEGIN_DATE;
        }

        @Override
        public DateField getEndDateField() {
            return PortfolioInternalPerfType.END_DATE;
        }

        @Override
        public ObjectType getObjectType() {
            return PortfolioInternalPerfType.INSTANCE;
        }
    };

    LinkField getPortfField();

    LinkField getInstrField();

    LinkField getHoldingTypeField();

    /**
     * For single-dated types this returns the same field as getEndDateField.
     */
    DateField getBeginDateField();

    DateField getEndDateField();

    ObjectType getObjectType();
}
